/*
 * Runs Robolectric tests of the blog screens against a stub server that is started and stopped
 * around each test. Each test signs a user up, builds home from the sign-up intent and goes
 * through the side menu to the blog list. Each next screen is built from the intent the previous
 * one started, which TestSupport.nextStarted returns. Blog and comment loads are asynchronous, so
 * the checks wait on list counts or view state rather than reading them straight away.
 */
package com.valbevan.all.about;

import static com.valbevan.all.about.TestSupport.row;
import static com.valbevan.all.about.TestSupport.text;
import static com.valbevan.all.about.TestSupport.waitForCount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Clock;
import java.time.Duration;

import stubserver.StubServer;

/** The blog list from home's side menu, a blog's details and its comments. */
@RunWith(RobolectricTestRunner.class)
public class BlogJobsTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Builds home from the sign-up's intent, opens the blog list from the side menu, waits for the seed's two blogs. */
    private BlogActivity openBlogs(Intent home) {
        // Built from the sign-up intent, so home opens as that user.
        HomeActivity homeActivity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        TestSupport.click(homeActivity, R.id.menu_blog);
        BlogActivity blogs = Robolectric.buildActivity(BlogActivity.class,
                TestSupport.nextStarted(homeActivity)).setup().get();
        // The seed holds two blogs, and the tests rely on their order: "Small steps every day",
        // then "Eating slowly".
        waitForCount(list(blogs, R.id.listview), 2);
        return blogs;
    }

    private static ListView list(Activity activity, int id) {
        return (ListView) activity.findViewById(id);
    }

    /** Opens the first blog's comments from its row's comment view. */
    private BlogcommentActivity openComments(Intent home) {
        BlogActivity blogs = openBlogs(home);
        // The comment icon on the first row starts BlogcommentActivity, which is built from that
        // started intent.
        row(list(blogs, R.id.listview), 0).findViewById(R.id.image_comment).performClick();
        return Robolectric.buildActivity(BlogcommentActivity.class, TestSupport.nextStarted(blogs)).setup().get();
    }

    @Test
    public void blogListShowsSeededBlogsAndPullReloads() throws Exception {
        BlogActivity blogs = openBlogs(TestSupport.signUp("Bea Reader", "bea@example.com", "secret1", ""));
        ListView list = list(blogs, R.id.listview);
        assertEquals("Small steps every day", text(row(list, 0), R.id.list_title));
        assertEquals("Why little changes add up.", text(row(list, 0), R.id.list_details));
        assertEquals("Eating slowly", text(row(list, 1), R.id.list_title));
        assertEquals("Give your body time to notice it is full.", text(row(list, 1), R.id.list_details));

        SwipeRefreshLayout swipe = (SwipeRefreshLayout) blogs.findViewById(R.id.activity_main_swipe_refresh_layout);
        // Fakes a pull-down gesture: down at y 10, moves to 40 and then 400, then up. The swipe
        // layout must report that it is refreshing afterwards.
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 40, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 400, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 400, 0));
        assertTrue(swipe.isRefreshing());
        // The spinner calls the listener when its settle animation ends; Robolectric runs no view animation.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        // mListener is a private field, so reflection is needed to reach the refresh listener the
        // screen installed.
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // A reload empties the adapter first and then refills it with both blogs. Refreshing is
        // false again once the list is full.
        assertEquals(0, list.getAdapter().getCount());
        waitForCount(list, 2);
        assertFalse(swipe.isRefreshing());
        assertEquals("Eating slowly", text(row(list, 1), R.id.list_title));
    }

    @Test
    public void readMoreOpensTheWholeBlog() {
        BlogActivity blogs = openBlogs(TestSupport.signUp("Bea Reader", "bea@example.com", "secret1", ""));
        // "Read more" on the second row opens the full details of "Eating slowly": body, author
        // and date.
        row(list(blogs, R.id.listview), 1).findViewById(R.id.image_readmore).performClick();
        BlogdetailsActivity details = Robolectric.buildActivity(BlogdetailsActivity.class,
                TestSupport.nextStarted(blogs)).setup().get();
        View page = details.getWindow().getDecorView();
        assertEquals("Eating slowly", text(page, R.id.list_title));
        assertEquals("Put the fork down between bites, drink water with the meal and stop when you feel "
                + "comfortably satisfied.", text(page, R.id.list_details));
        assertEquals("Coach", text(page, R.id.tv_author));
        assertEquals("2024-02-08 08:00:00", text(page, R.id.tv_date));
        final ImageView banner = (ImageView) details.findViewById(R.id.image_banner);
        // The banner image loads asynchronously, so the test waits until the ImageView has a
        // drawable.
        TestSupport.waitFor(() -> banner.getDrawable() != null);
    }

    @Test
    public void commentsListAddEditAndDeleteOnlyOnesOwn() {
        // The server clock runs three hours behind while Cal comments, so his comment carries a
        // time three hours in the past. Dee later sees it as "3h".
        server.setClock(Clock.offset(Clock.systemUTC(), Duration.ofHours(-3)));
        BlogcommentActivity other = openComments(TestSupport.signUp("Cal Other", "cal@example.com", "secret1", ""));
        TestSupport.type(other, R.id.edit_comment, "Nice read");
        TestSupport.click(other, R.id.btn_send);
        waitForCount(list(other, R.id.listviewcomment), 1);
        // The clock goes back to real time, so Dee's own comment is stamped now and shows "just
        // now".
        server.setClock(Clock.systemUTC());

        final BlogcommentActivity mine = openComments(TestSupport.signUp("Dee Own", "dee@example.com", "secret1", ""));
        final ListView list = list(mine, R.id.listviewcomment);
        waitForCount(list, 1);
        View theirs = row(list, 0);
        // On another user's comment the sliding edit and delete view is hidden, and the "_dem"
        // text views hold the name, text and age.
        assertEquals(View.GONE, theirs.findViewById(R.id.view_sliding).getVisibility());
        assertEquals("Cal Other", text(theirs, R.id.list_username_dem));
        assertEquals("Nice read", text(theirs, R.id.wallpost_text_dem));
        assertEquals("3h", text(theirs, R.id.timeago_dem));

        TestSupport.type(mine, R.id.edit_comment, "Thanks");
        TestSupport.click(mine, R.id.btn_send);
        waitForCount(list, 2);
        View own = row(list, 1);
        // On the user's own comment the not-my-account layout is hidden, and the text sits in
        // wallpost_text.
        assertEquals(View.GONE, own.findViewById(R.id.layout_not_my_account).getVisibility());
        assertEquals("Thanks", text(own, R.id.wallpost_text));
        assertEquals("just now", text(own, R.id.timeago));

        // Edit copies the comment into the input field. Sending again changes that row in place,
        // keeps the count at 2 and clears the input.
        own.findViewById(R.id.tv_edit).performClick();
        assertEquals("Thanks", ((TextView) mine.findViewById(R.id.edit_comment)).getText().toString());
        TestSupport.type(mine, R.id.edit_comment, "Thanks a lot");
        TestSupport.click(mine, R.id.btn_send);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 2 && text(row(list, 1), R.id.wallpost_text).equals("Thanks a lot"));
        assertEquals("", ((TextView) mine.findViewById(R.id.edit_comment)).getText().toString());

        row(list, 1).findViewById(R.id.tv_delete).performClick();
        // Runs the main looper so the delete confirmation dialog is showing before it is read as
        // the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the dialog removes the comment, shows the "Comment deleted" toast and leaves
        // only Cal's comment.
        waitForCount(list, 1);
        assertEquals("Comment deleted", ShadowToast.getTextOfLatestToast());
        assertEquals("Nice read", text(row(list, 0), R.id.wallpost_text_dem));
    }
}
