package com.valbevan.all.about;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valbevan.all.about.utils.BaseUrl;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * What the tests share: the server stand-in started on a free loopback port with the default seed
 * and the app pointed at it, waiting for replies that arrive on APIHandler's threads, and a user
 * made through the app's own sign-up screen.
 */
public class TestSupport {

    /**
     * Port 0 takes any free port. Each call starts a fresh store from the seed, so state never
     * carries over between servers.
     */
    public static StubServer startServer() throws Exception {
        StubServer server = StubServer.start(0, "stubs/seed.json");
        BaseUrl.BASE_URL = server.baseUrl();
        return server;
    }

    /** An address on this machine where no server answers any more, so every request fails. */
    public static String closedUrl() throws Exception {
        // The port was just free and had a listener, so once stopped nothing answers there.
        StubServer closed = StubServer.start(0, "stubs/seed.json");
        String url = closed.baseUrl();
        closed.stop();
        return url;
    }

    /** Idles the main looper until the condition holds; replies come back through it. */
    public static void waitFor(Callable<Boolean> condition) {
        // Gives up after 15 seconds of wall-clock time.
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                // the clock moves on as it waits, so delayed work (Picasso's batches) comes due
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                if (condition.call()) {
                    return;
                }
                // Real time for APIHandler's threads to finish; idleFor only advances the looper's
                // clock.
                Thread.sleep(10);
            }
        } catch (Exception ex) {
            // An exception from the condition fails the test, not just this attempt.
            throw new AssertionError(ex);
        }
        fail("condition not met in time");
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A list's row as its adapter makes it. */
    public static View row(ListView list, int position) {
        // A null convertView makes a fresh row on every call.
        return list.getAdapter().getView(position, null, list);
    }

    public static void waitForCount(final ListView list, final int count) {
        // Needs the exact count. A list that passes it never matches and times out.
        waitFor(() -> list.getAdapter().getCount() == count);
    }

    public static void waitForToast(final String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Presses "Yes" in the confirm dialog shown last. */
    public static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the activity to start another one and returns that intent. */
    public static Intent nextStarted(final Activity activity) {
        final Intent[] next = new Intent[1];
        waitFor(() -> {
            // getNextStartedActivity removes the intent it returns, so each started activity is
            // seen once.
            next[0] = shadowOf(activity).getNextStartedActivity();
            return next[0] != null;
        });
        return next[0];
    }

    /** Signs up through SignupAcitvity, which logs in and opens home; returns the intent for home. */
    public static Intent signUp(String name, String email, String password, String voucher) {
        // setup() runs create, start and resume, so the fields exist before typing.
        SignupAcitvity signup = Robolectric.buildActivity(SignupAcitvity.class).setup().get();
        type(signup, R.id.edittextusername, name);
        type(signup, R.id.edittext_EMAIL, email);
        type(signup, R.id.edittext_PASSWORD, password);
        type(signup, R.id.edit_VOUCHER, voucher);
        click(signup, R.id.btn_LOGIN);
        return nextStarted(signup);
    }

    /** The fragment of that class that the activity shows now, or null. */
    public static <T extends Fragment> T findFragment(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Fragments that are added but hidden or detached are not visible and are skipped.
            if (type.isInstance(fragment) && fragment.isVisible()) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    public static boolean shown(View view) {
        return view != null && view.isShown();
    }
}
