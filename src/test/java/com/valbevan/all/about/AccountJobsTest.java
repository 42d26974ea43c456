/*
 * Drives the account screens end to end under Robolectric against a StubServer that setUp starts
 * and tearDown stops. Each test taps views and types text through TestSupport helpers. It waits on
 * server replies with waitFor or waitForToast, and follows each started intent by opening the
 * activity that intent names. Outcomes are read from on-screen text and toasts, from the session
 * PersistentUser stores, and from what the stub server recorded.
 */
package com.valbevan.all.about;

import static com.valbevan.all.about.TestSupport.waitForToast;
import static com.valbevan.all.about.TestSupport.click;
import static com.valbevan.all.about.TestSupport.nextStarted;
import static com.valbevan.all.about.TestSupport.type;
import static com.valbevan.all.about.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.valbevan.all.about.pageIndicator.CirclePageIndicator;
import com.valbevan.all.about.utils.PersistentUser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** Tutorial, log in, sign up, forgot password, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * A new server is started for each test in setUp and stopped in tearDown.
     */
    private StubServer server;
    private Context app;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Fails here if the intent targets another activity; otherwise builds that activity from the
     * intent and runs it through setup.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Parses the stored user-details JSON and returns its data object; missing or non-JSON details
     * throw.
     */
    private JSONObject storedDetails() throws Exception {
        return new JSONObject(PersistentUser.getUserdetails(app)).getJSONObject("data");
    }

    /** The index of the filled dot the indicator draws. */
    private static int filledDot(CirclePageIndicator indicator) {
        // Collects one paint style per drawCircle call; the Canvas subclass records instead of
        // painting, and the bitmap only gives it a target.
        final List<Paint.Style> styles = new ArrayList<>();
        indicator.draw(new Canvas(Bitmap.createBitmap(200, 40, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                styles.add(paint.getStyle());
            }
        });
        // Five circles means one per tutorial page; indexOf gives -1 if no dot is filled.
        assertEquals(5, styles.size());
        return styles.indexOf(Paint.Style.FILL);
    }

    @Test
    public void tutorialShowsFivePagesThenStartOpensLogin() {
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        ViewPager pager = (ViewPager) tutorial.findViewById(R.id.pager);
        CirclePageIndicator indicator = (CirclePageIndicator) tutorial.findViewById(R.id.viewpager_indicator);
        TextView title = (TextView) tutorial.findViewById(R.id.title_text);
        TextView details = (TextView) tutorial.findViewById(R.id.details_text);
        assertEquals(5, pager.getAdapter().getCount());
        String[][] pages = {{"Sign up", "signup with valid information"}, {"Login", "login with valid information"},
                {"Home", "side menu"}, {"Track Audios", "One audio will unlock"}, {"Play", "change your life"}};
        // Visits every page and then steps back to page 2, so the title, details and filled dot
        // must also follow a backward move; idle lets the page callbacks run.
        for (int n : new int[]{0, 1, 2, 3, 4, 2}) {
            pager.setCurrentItem(n);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(pages[n][0], title.getText().toString());
            assertTrue(details.getText().toString().contains(pages[n][1]));
            assertEquals(n, filledDot(indicator));
        }

        // Start must open login, finish the tutorial and record that the tutorial was seen.
        click(tutorial, R.id.btn_start);
        open(LoginActivity.class, nextStarted(tutorial));
        assertTrue(tutorial.isFinishing());
        assertTrue(PersistentUser.isSlider(app));
    }

    @Test
    public void logInChecksRefusesThenStoresTheSessionThatLaterRequestsCarry() throws Exception {
        // The account exists on the server, but resetAllData drops the session so the login screen
        // starts logged out.
        TestSupport.signUp("Bo Ray", "bo@example.com", "secret1", "");
        PersistentUser.resetAllData(app);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The checks fire in order, first empty email, then invalid email, then missing password,
        // each with its own toast.
        click(login, R.id.btn_LOGIN);
        assertEquals("Please Enter Email Address", ShadowToast.getTextOfLatestToast());
        type(login, R.id.edit_EMAIL, "bo@example");
        click(login, R.id.btn_LOGIN);
        assertEquals("Please Enter Valid Email Address", ShadowToast.getTextOfLatestToast());
        type(login, R.id.edit_EMAIL, "bo@example.com");
        click(login, R.id.btn_LOGIN);
        assertEquals("Please Enter Password", ShadowToast.getTextOfLatestToast());
        type(login, R.id.edit_PASSWORD, "wrong1");
        click(login, R.id.btn_LOGIN);
        // A wrong password reaches the server and is refused without storing a session.
        waitForToast("Wrong email or password");
        assertFalse(PersistentUser.isLogged(app));

        type(login, R.id.edit_PASSWORD, "secret1");
        click(login, R.id.btn_LOGIN);
        HomeActivity home = open(HomeActivity.class, nextStarted(login));
        assertTrue(login.isFinishing());
        assertTrue(PersistentUser.isLogged(app));
        // The stored details must hold the typed email, and the separately stored id and token
        // must equal those inside the details.
        JSONObject data = storedDetails();
        assertEquals("bo@example.com", data.getString("email"));
        assertEquals(data.getString("id"), PersistentUser.getUserID(app));
        assertEquals(data.getString("token"), PersistentUser.getUserToken(app));
        // categoryList answers only a request that carries the stored Id and User-Token.
        final Spinner categories = (Spinner) home.findViewById(R.id.spinner);
        waitFor(() -> categories.getAdapter() != null && categories.getAdapter().getCount() == 2);
    }

    @Test
    public void signUpFromLoginRefusesTakenEmailAndUnknownVoucherThenAppliesVoucher() throws Exception {
        // A sign-up without a voucher leaves coupon_status at "0", the baseline the voucher later
        // changes to "1".
        TestSupport.signUp("Cy Dee", "cy@example.com", "secret1", "");
        assertEquals("0", storedDetails().getString("coupon_status"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.new_ACCOUNT);
        SignupAcitvity signup = open(SignupAcitvity.class, nextStarted(login));
        // An empty form is refused on the name first.
        click(signup, R.id.btn_LOGIN);
        assertEquals("Please Enter Full Name", ShadowToast.getTextOfLatestToast());
        type(signup, R.id.edittextusername, "Di Eve");
        type(signup, R.id.edittext_EMAIL, "cy@example.com");
        type(signup, R.id.edittext_PASSWORD, "secret2");
        click(signup, R.id.btn_LOGIN);
        // The email already used by the first account is refused by the server.
        waitForToast("This email is already registered");
        type(signup, R.id.edittext_EMAIL, "di@example.com");
        type(signup, R.id.edit_VOUCHER, "NOPE");
        click(signup, R.id.btn_LOGIN);
        waitForToast("Unknown voucher");

        // A known voucher completes sign-up, logs the user in and sets coupon_status to "1".
        type(signup, R.id.edit_VOUCHER, "HALFPRICE");
        click(signup, R.id.btn_LOGIN);
        open(HomeActivity.class, nextStarted(signup));
        assertTrue(signup.isFinishing());
        assertTrue(PersistentUser.isLogged(app));
        JSONObject data = storedDetails();
        assertEquals("di@example.com", data.getString("email"));
        assertEquals("1", data.getString("coupon_status"));
        assertEquals(data.getString("id"), PersistentUser.getUserID(app));
    }

    @Test
    public void forgotPasswordMailsANewPasswordThatReplacesTheOld() {
        TestSupport.signUp("Ed Fox", "ed@example.com", "oldpass1", "");
        PersistentUser.resetAllData(app);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The forgot-password screen is opened from the login screen, which stays open underneath
        // for the second half of the test.
        click(login, R.id.tv_forgot);
        final ForgotpasswrdActivity forgot = open(ForgotpasswrdActivity.class, nextStarted(login));
        // The same empty-then-invalid email checks as on the login screen run before any request.
        click(forgot, R.id.btn_send);
        assertEquals("Please Enter Email Address", ShadowToast.getTextOfLatestToast());
        type(forgot, R.id.edit_EMAIL, "ed@");
        click(forgot, R.id.btn_send);
        assertEquals("Please Enter Valid Email Address", ShadowToast.getTextOfLatestToast());
        type(forgot, R.id.edit_EMAIL, "nobody@example.com");
        click(forgot, R.id.btn_send);
        // An unknown email is refused and the screen stays open.
        waitForToast("No account uses this email");
        assertFalse(forgot.isFinishing());
        type(forgot, R.id.edit_EMAIL, "ed@example.com");
        click(forgot, R.id.btn_send);
        // A known email finishes the screen and toasts that the password was sent.
        waitFor(() -> forgot.isFinishing());
        assertEquals("A new password has been sent to your email", ShadowToast.getTextOfLatestToast());

        // On the login screen, the old password now fails and only the password the stub server
        // recorded as mailed logs in.
        type(login, R.id.edit_EMAIL, "ed@example.com");
        type(login, R.id.edit_PASSWORD, "oldpass1");
        click(login, R.id.btn_LOGIN);
        waitForToast("Wrong email or password");
        type(login, R.id.edit_PASSWORD, server.mailedPassword("ed@example.com"));
        click(login, R.id.btn_LOGIN);
        open(HomeActivity.class, nextStarted(login));
        assertTrue(PersistentUser.isLogged(app));
    }

    @Test
    public void logOutFromSideMenuReturnsToLoginAndLauncherRoutesThere() {
        PersistentUser.setSlider(app);
        HomeActivity home = open(HomeActivity.class, TestSupport.signUp("Fay Gil", "fay@example.com", "secret1", ""));
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        View logout = home.findViewById(R.id.menu_logout);
        // Scrolls the logout item into view inside the drawer; the height check that follows
        // requires it to be fully visible, as tall as another menu item.
        logout.requestRectangleOnScreen(new Rect(0, 0, logout.getWidth(), logout.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        Rect seen = new Rect();
        assertTrue(logout.isShown() && logout.getGlobalVisibleRect(seen));
        assertEquals(home.findViewById(R.id.menu_discussion).getHeight(), seen.height());
        click(home, R.id.menu_logout);
        open(LoginActivity.class, nextStarted(home));
        assertTrue(home.isFinishing());
        // Logout clears the login flag and empties the stored user id.
        assertFalse(PersistentUser.isLogged(app));
        assertEquals("", PersistentUser.getUserID(app));

        // Launching the app while logged out opens HomeActivity, which must finish at once and
        // start LoginActivity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        HomeActivity launcher = open(HomeActivity.class, launch);
        assertTrue(launcher.isFinishing());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }
}
