/*
 * Checks that the package's launch intent targets HomeActivity and that HomeActivity routes by
 * stored state. With nothing stored, it finishes and starts TutorialActivity. After
 * PersistentUser.setSlider it finishes and starts LoginActivity, and after a sign-up it stays open
 * with DiscussionFragment. The three launches share one app state, so they only pass in this
 * order.
 */
package com.valbevan.all.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.valbevan.all.about.fragment.DiscussionFragment;
import com.valbevan.all.about.utils.PersistentUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The launcher's three routes. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private HomeActivity launch() {
        // The intent comes from the package manager, so the test also fails if the manifest's
        // launcher entry stops naming HomeActivity.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(HomeActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
    }

    @Test
    public void launcherRoutesByTutorialAndLoginState() {
        HomeActivity first = launch();
        assertTrue(first.isFinishing());
        assertEquals(TutorialActivity.class.getName(),
                shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        PersistentUser.setSlider(RuntimeEnvironment.getApplication());
        HomeActivity second = launch();
        assertTrue(second.isFinishing());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(second).getNextStartedActivity().getComponent().getClassName());

        // A sign-up stores the user, so the third launch finds both the tutorial flag and a login.
        TestSupport.signUp("Ann Lee", "ann@example.com", "secret1", "");
        HomeActivity home = launch();
        assertTrue(!home.isFinishing());
        assertNotNull(TestSupport.findFragment(home, DiscussionFragment.class));
    }
}
