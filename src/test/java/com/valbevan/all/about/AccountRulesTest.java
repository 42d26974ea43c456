/*
 * Runs under Robolectric without a server. The form tests type into fields, click the submit
 * button and read the latest toast; each step keeps the earlier fields valid, so only the field
 * under test can fail. The other two tests call ValidateEmail and PersistentUser directly.
 */
package com.valbevan.all.about;

import static com.valbevan.all.about.TestSupport.click;
import static com.valbevan.all.about.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import com.valbevan.all.about.utils.PersistentUser;
import com.valbevan.all.about.utils.ValidateEmail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules the account screens rest on: the checks' order, the email pattern, what log-out keeps. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    /**
     * Clicks and expects this text as the newest toast; consecutive steps expect different texts,
     * so a toast left over from the previous step cannot pass.
     */
    private static void assertRefused(Activity activity, int button, String toast) {
        click(activity, button);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void firstFailingCheckWinsAndBlankInputCountsAsEmpty() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Input made only of spaces must be refused as if empty.
        type(login, R.id.edit_EMAIL, "   ");
        assertRefused(login, R.id.btn_LOGIN, "Please Enter Email Address");
        type(login, R.id.edit_EMAIL, "bo@example");
        assertRefused(login, R.id.btn_LOGIN, "Please Enter Valid Email Address");
        type(login, R.id.edit_EMAIL, "bo@example.com");
        type(login, R.id.edit_PASSWORD, "   ");
        assertRefused(login, R.id.btn_LOGIN, "Please Enter Password");

        SignupAcitvity signup = Robolectric.buildActivity(SignupAcitvity.class).setup().get();
        // A blank name and an invalid email are entered together, and the name refusal must win,
        // so the name is checked before the email.
        type(signup, R.id.edittextusername, "  ");
        type(signup, R.id.edittext_EMAIL, "bad");
        assertRefused(signup, R.id.btn_LOGIN, "Please Enter Full Name");
        type(signup, R.id.edittextusername, "Bo Ray");
        type(signup, R.id.edittext_EMAIL, "  ");
        assertRefused(signup, R.id.btn_LOGIN, "Please Enter Email Address");
        type(signup, R.id.edittext_EMAIL, "bad");
        assertRefused(signup, R.id.btn_LOGIN, "Please Enter Valid Email Address");
        type(signup, R.id.edittext_EMAIL, "bo@example.com");
        type(signup, R.id.edittext_PASSWORD, "   ");
        assertRefused(signup, R.id.btn_LOGIN, "Please Enter Password");

        // No request went out: no busy dialog, nothing started.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(shadowOf(signup).getNextStartedActivity());
    }

    @Test
    public void validateEmailAcceptsOnlyWholeAddresses() {
        // Plus tags and subdomains pass; a domain with no dot, an inner space or trailing text
        // fails, so the whole string must match. Null must return false rather than throw.
        assertTrue(ValidateEmail.validateEmail("ann.lee+x@mail.example.com"));
        assertFalse(ValidateEmail.validateEmail(null));
        assertFalse(ValidateEmail.validateEmail(""));
        assertFalse(ValidateEmail.validateEmail("ann@example"));
        assertFalse(ValidateEmail.validateEmail("ann lee@example.com"));
        assertFalse(ValidateEmail.validateEmail("ann@example.com extra"));
    }

    @Test
    public void resetAllDataKeepsCredentialsAndRemindersAndClearsTheSession() {
        Context c = RuntimeEnvironment.getApplication();
        // Every value is set, the login flag included, so the reset's effect on each one can be
        // checked.
        PersistentUser.setUserToken(c, "token1");
        PersistentUser.setPassword(c, "secret1");
        PersistentUser.setUseremail(c, "bo@example.com");
        PersistentUser.setPushkey(c, "push1");
        PersistentUser.setMorningTime(c, "07:15 AM");
        PersistentUser.setBadTime(c, "11:30 PM");
        PersistentUser.setMorning(c, true);
        PersistentUser.setBad(c, true);
        PersistentUser.setUserdetails(c, "{\"status\":200}");
        PersistentUser.setUserName(c, "Bo Ray");
        PersistentUser.setUserID(c, "7");
        PersistentUser.setLogin(c);

        PersistentUser.resetAllData(c);

        // Token, email, push key, both reminder times and both reminder flags survive the reset.
        assertEquals("token1", PersistentUser.getUserToken(c));
        // The password is cleared along with the session.
        assertEquals("", PersistentUser.getPassword(c));
        assertEquals("bo@example.com", PersistentUser.getUseremail(c));
        assertEquals("push1", PersistentUser.getPushkey(c));
        assertEquals("07:15 AM", PersistentUser.getMorningTime(c));
        assertEquals("11:30 PM", PersistentUser.getBadtime(c));
        assertTrue(PersistentUser.isMorning(c));
        assertTrue(PersistentUser.isBad(c));
        // Cleared values read back as empty strings, not null.
        assertEquals("", PersistentUser.getUserdetails(c));
        assertEquals("", PersistentUser.getUserName(c));
        assertEquals("", PersistentUser.getUserID(c));
        assertFalse(PersistentUser.isLogged(c));
    }
}
