/*
 * Tests the post comments, profile and push screens, plus the effect of blocking, against a stub
 * server started and stopped around each test. Users sign up through the app; afterwards
 * PersistentUser holds that user's id and token, which me() reads. Posts, comments and blocks are
 * made straight on the server through api(), which sends the Id and User-Token headers, so no
 * screen is needed to set up data. Screens are built from the intents the previous screen started,
 * and lists are polled until they reach an exact row count. push() runs the FCM service on a data
 * map and returns the intent its single notification opens.
 */
package com.valbevan.all.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.valbevan.all.about.Myapplication.Myapplication;
import com.valbevan.all.about.adapter.CommentListAdapter;
import com.valbevan.all.about.utils.PersistentUser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import stubserver.StubServer;

/**
 * Post comments, a user's profile, push messages; blocking's effect on the feed and
 * comments; a push message missing a key.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentsProfilePushJobsTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void commentsListAddEditDeleteAndOpenAuthor() throws Exception {
        // Bob signs up through the app. His post and comment then go straight to the server as
        // him.
        String[] bob = signUp("Bob Ray", "bob@example.com");
        String postId = addPost(bob, "Walked five miles today");
        api(bob, "comments/add", "post_id", postId, "comment", "Felt great");
        // Ann signs up last, so she is the logged-in user who sees Bob's one post in the feed.
        HomeActivity home = home("Ann Lee", "ann@example.com");
        ListView feed = list(home, R.id.listviewpost, 1);
        row(feed, 0).findViewById(R.id.row_im_comment_demo).performClick();
        Intent open = TestSupport.nextStarted(home);
        assertEquals(postId, open.getStringExtra("post_id"));
        CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, open).setup().get();
        ListView list = list(comments, R.id.listviewcomment, 1);
        View bobsRow = row(list, 0);
        assertEquals("Felt great", ((TextView) bobsRow.findViewById(R.id.wallpost_text_dem)).getText().toString());
        // Ann sees neither edit nor delete on Bob's comment.
        assertTrue(!TestSupport.shown(bobsRow.findViewById(R.id.tv_edit)));
        assertTrue(!TestSupport.shown(bobsRow.findViewById(R.id.tv_delete)));

        // an author's picture shows in the row's visible avatar, and a row without one shows none
        CommentListAdapter adapter = (CommentListAdapter) list.getAdapter();
        // Points the author's image at a file the stub server serves. The test waits until the
        // avatar has a drawable that is not the prifile placeholder.
        adapter.getItemList(0).setImage(server.baseUrl() + "uploads/banner1.png");
        adapter.notifyDataSetChanged();
        final ImageView avatar = (ImageView) row(list, 0).findViewById(R.id.profile_avail_dem);
        TestSupport.waitFor(() -> avatar.getDrawable() != null && shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.drawable.prifile);
        // assertSame shows the row view was reused. Setting an empty image must therefore replace
        // the earlier picture with the placeholder.
        adapter.getItemList(0).setImage("");
        adapter.notifyDataSetChanged();
        assertSame(avatar, row(list, 0).findViewById(R.id.profile_avail_dem));
        assertEquals(R.drawable.prifile, shadowOf(avatar.getDrawable()).getCreatedFromResId());

        send(comments, "Well done");
        waitText(list, 1, R.id.wallpost_text, "Well done");
        // A new comment raises the count to "2" both on the feed row and in the static
        // Myapplication.fromhomemPostdatalist, so the two screens share that state.
        assertEquals("2", ((TextView) row(feed, 0).findViewById(R.id.total_comment_demo)).getText().toString());
        assertEquals("2", Myapplication.fromhomemPostdatalist.getCount_comment());

        // Editing changes the second row's text in place, and the count stays at 2.
        row(list, 1).findViewById(R.id.tv_edit).performClick();
        assertEquals("Well done", ((EditText) comments.findViewById(R.id.edit_comment)).getText().toString());
        send(comments, "Very well done");
        waitText(list, 1, R.id.wallpost_text, "Very well done");
        assertEquals(2, list.getAdapter().getCount());

        row(list, 1).findViewById(R.id.tv_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Once the delete is confirmed, the list waits until only Bob's comment is left.
        list(comments, R.id.listviewcomment, 1);

        // Tapping the profile area of Bob's row opens his profile with his user_id. His post then
        // shows "1" because Ann's comment was deleted.
        row(list, 0).findViewById(R.id.rel_profile_demo).performClick();
        Intent profile = TestSupport.nextStarted(comments);
        assertEquals(bob[0], profile.getStringExtra("user_id"));
        UserProfileActivity bobs = Robolectric.buildActivity(UserProfileActivity.class, profile).setup().get();
        ListView posts = list(bobs, R.id.listviewpost, 1);
        assertEquals("1", ((TextView) row(posts, 0).findViewById(R.id.total_comment_demo)).getText().toString());
    }

    @Test
    public void profileShowsHeaderAndPagesPosts() throws Exception {
        HomeActivity home = home("Ann Lee", "ann@example.com");
        // Twelve posts are made as Ann. The profile's first load shows 10 of them, newest first,
        // so "Post 12" is at the top.
        for (int i = 1; i <= 12; i++) {
            addPost(me(), "Post " + i);
        }
        TestSupport.click(home, R.id.menu_profile);
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class,
                TestSupport.nextStarted(home)).setup().get();
        ListView posts = list(profile, R.id.listviewpost, 10);
        assertEquals("Ann Lee", ((TextView) profile.findViewById(R.id.name_user)).getText().toString());
        assertEquals("Ann Lee", ((TextView) profile.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals("Post 12", ((TextView) row(posts, 0).findViewById(R.id.wallpost_text)).getText().toString());

        // Reaching row 9, the last of the first page, scrolls the list there. The list then grows
        // to 12, with the oldest post, "Post 1", at the bottom.
        row(posts, 9);
        list(profile, R.id.listviewpost, 12);
        assertEquals("Post 1", ((TextView) row(posts, 11).findViewById(R.id.wallpost_text)).getText().toString());
    }

    @Test
    public void pushMessageOpensCommentsOrHome() throws Exception {
        signUp("Ann Lee", "ann@example.com");
        String earlier = addPost(me(), "Day one done");
        String postId = addPost(me(), "Day two done");
        // Clears these statics, so the push path runs with no home-screen state in memory.
        Myapplication.row_im_comment = null;
        Myapplication.fromhomemPostdatalist = null;

        // Each call to push requires exactly one notification. After three pushes that means each
        // new notification replaces the one before. is_like_comment "1" opens CommentActivity for
        // the given post_id; "0" opens HomeActivity.
        assertEquals(earlier, push("1", earlier).getStringExtra("post_id"));
        Intent opens = push("1", postId);
        assertEquals(postId, opens.getStringExtra("post_id"));
        assertEquals(CommentActivity.class.getName(), opens.getComponent().getClassName());
        CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, opens).setup().get();
        send(comments, "Keep going");
        waitText(list(comments, R.id.listviewcomment, 1), 0, R.id.wallpost_text, "Keep going");

        assertEquals(HomeActivity.class.getName(), push("0", postId).getComponent().getClassName());
    }

    @Test
    public void pushMessageMissingAKeyShowsNothing() {
        Map<String, String> data = new HashMap<>();
        data.put("title", "New comment");
        data.put("text", "Bob commented");
        data.put("is_like_comment", "1");
        Robolectric.buildService(FCMMessageReceiverService.class).create().get()
                .onMessageReceived(new RemoteMessage(data));
        assertEquals(0, shadowOf(notifications()).getAllNotifications().size());
    }

    @Test
    public void blockedAuthorLeftOutOfFeedAndComments() throws Exception {
        // Bob posts, Ann posts, Bob comments on Ann's post, and then Ann blocks Bob.
        String[] bob = signUp("Bob Ray", "bob@example.com");
        addPost(bob, "Bob's walk");
        String[] ann = signUp("Ann Lee", "ann@example.com");
        String postId = addPost(ann, "Ann's swim");
        api(bob, "comments/add", "post_id", postId, "comment", "Nice swim");
        api(ann, "blockUser", "user_id", bob[0]);

        // A null name keeps Ann, the last to sign up, as the user. Her feed leaves out Bob's post,
        // and her post's comments come back empty with a "No comments yet" toast.
        HomeActivity home = home(null, null);
        ListView feed = list(home, R.id.listviewpost, 1);
        assertEquals("Ann's swim", ((TextView) row(feed, 0).findViewById(R.id.wallpost_text)).getText().toString());
        row(feed, 0).findViewById(R.id.row_im_comment).performClick();
        CommentActivity comments = Robolectric.buildActivity(CommentActivity.class,
                TestSupport.nextStarted(home)).setup().get();
        TestSupport.waitFor(() -> "No comments yet".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((ListView) comments.findViewById(R.id.listviewcomment)).getAdapter().getCount());
    }

    // ---- helpers ----

    /** Signs up through the app; returns the new user's id and token. */
    private String[] signUp(String name, String email) {
        // Every app sign-up uses password "secret1" and an empty fourth argument.
        TestSupport.signUp(name, email, "secret1", "");
        return me();
    }

    private String[] me() {
        Context app = RuntimeEnvironment.getApplication();
        return new String[]{PersistentUser.getUserID(app), PersistentUser.getUserToken(app)};
    }

    /** Home for a new user signed up through the app, or for the one logged in when name is null. */
    private HomeActivity home(String name, String email) {
        // A blank intent opens home as whoever PersistentUser already holds.
        Intent intent = name == null ? new Intent() : TestSupport.signUp(name, email, "secret1", "");
        return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    }

    /** Posts straight to the server as that user; returns the new post's id (the user's newest). */
    private String addPost(String[] user, String text) throws Exception {
        // Fetches page 1 of the user's posts and takes item 0, the newest. That is only the new
        // post if nothing else is posted between the two calls.
        api(user, "post/add", "post", text, "is_private", "0", "category", "General");
        return api(user, "userposts", "page", "1", "user_id", user[0])
                .getJSONArray("data").getJSONObject(0).getString("id");
    }

    private JSONObject api(String[] user, String path, String... fields) throws Exception {
        StringBuilder body = new StringBuilder();
        // fields holds name and value pairs. Only values are URL-encoded, for example "post",
        // "Bob's walk" becomes post=Bob%27s+walk. An odd count throws
        // ArrayIndexOutOfBoundsException on the missing value.
        for (int i = 0; i < fields.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(fields[i]).append('=')
                    .append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        // Turning output on makes HttpURLConnection send the request as a POST.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // The server identifies the caller from these two headers.
        c.setRequestProperty("Id", user[0]);
        c.setRequestProperty("User-Token", user[1]);
        OutputStream out = c.getOutputStream();
        out.write(body.toString().getBytes("UTF-8"));
        out.close();
        // With the \A delimiter, Scanner reads the whole body as one token, which is parsed as a
        // JSON object. An error status throws IOException from getInputStream, and an empty body
        // throws NoSuchElementException.
        return new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
    }

    /** Waits until the activity's list holds that many rows. */
    private static ListView list(Activity activity, int id, final int rows) {
        final ListView list = (ListView) activity.findViewById(id);
        // The wait stops only when the count matches exactly, so a list that grows past rows keeps
        // it waiting.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list;
    }

    /** The list's row at that position, laid out as the list shows it. */
    private static View row(ListView list, int position) {
        // Measuring and laying out at a fixed 480×800 makes the ListView create its visible child
        // views, which getChildAt reads.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // For a row off screen, setSelection scrolls to it and a second layout builds it. The
        // child index is the position minus the first visible position; for example, position 9
        // with first visible 5 gives child 4.
        if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
            list.setSelection(position);
            list.layout(0, 0, 480, 800);
        }
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static void waitText(final ListView list, final int position, final int id, final String text) {
        // Rows are fetched again on each poll because the list reuses its views.
        TestSupport.waitFor(() -> list.getAdapter().getCount() > position && text.equals(((TextView) row(list, position).findViewById(id)).getText().toString()));
    }

    private static void send(CommentActivity comments, String text) {
        TestSupport.type(comments, R.id.edit_comment, text);
        TestSupport.click(comments, R.id.btn_send);
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Hands a data message to the push service; returns what its one notification opens. */
    private static Intent push(String isLikeComment, String postId) {
        Map<String, String> data = new HashMap<>();
        data.put("title", "New comment");
        data.put("text", "Someone commented on your post");
        data.put("is_like_comment", isLikeComment);
        data.put("post_id", postId);
        Robolectric.buildService(FCMMessageReceiverService.class).create().get()
                .onMessageReceived(new RemoteMessage(data));
        // Exactly one notification must exist, and its content PendingIntent gives back the saved
        // intent it would launch.
        assertEquals(1, shadowOf(notifications()).getAllNotifications().size());
        Notification shown = shadowOf(notifications()).getAllNotifications().get(0);
        return shadowOf(shown.contentIntent).getSavedIntent();
    }
}
