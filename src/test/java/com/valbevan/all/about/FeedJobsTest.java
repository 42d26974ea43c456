/*
 * Robolectric tests that drive home's discussion feed against a stub server that each test starts
 * and stops. Posts are seeded with addPost as whichever user signed up last. openHome then builds
 * HomeActivity from the sign-up intent, finds DiscussionFragment and its list, and waitRows polls
 * the PostdatalistAdapter until it holds the expected number of rows. Post and edit screens are
 * built from the intent home started, and send hands their RESULT_OK back to home so the feed
 * reloads. The fields home, feed and list stay null until openHome runs, so every row, paging and
 * refresh helper must be called after it.
 */
package com.valbevan.all.about;

import static com.valbevan.all.about.TestSupport.confirm;
import static com.valbevan.all.about.TestSupport.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.valbevan.all.about.adapter.PostdatalistAdapter;
import com.valbevan.all.about.adapter.UserpostdatalistAdapter;
import com.valbevan.all.about.fragment.DiscussionFragment;
import com.valbevan.all.about.model.Postdatalist;
import com.valbevan.all.about.utils.BaseUrl;
import com.valbevan.all.about.utils.MultipartUtility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.Base64;
import java.util.Vector;

import stubserver.StubServer;

/**
 * What home's discussion page does (feed, new post, edit, delete, like, share), then the
 * rules they rest on: paging, the row's date, and posts of another user.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedJobsTest {

    /** A 4×4 PNG. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAAEElEQVR4nGP476AARwzEcQBIohXx/ioFxgAAAABJRU5ErkJggg==");

    /**
     * A new server for each test, from setUp; tearDown stops it.
     */
    private StubServer server;
    /**
     * Set by openHome and read by send, refresh and the tests; null before openHome runs.
     */
    private HomeActivity home;
    private DiscussionFragment feed;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        // Posts and users live on this server, so each test seeds its own data after this line.
        server = TestSupport.startServer();
        // granted once, as the post screens ask on opening
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Makes a post as the signed-in user through the server's post/add. */
    private static void addPost(String text, String category, File image) throws IOException {
        // BASE_URL is read at call time, so addPost must run while it points at the stub server;
        // the failed-categories test seeds before it points BASE_URL at a closed address.
        MultipartUtility request = new MultipartUtility(BaseUrl.BASE_URL + "post/add", RuntimeEnvironment.getApplication());
        request.addFormField("post", text);
        // Seeded posts are sent with is_private "0"; the form tests expect "1" only after clicking
        // layout_Public.
        request.addFormField("is_private", "0");
        request.addFormField("category", category);
        // With a null image no file part is added, which gives a text-only post.
        if (image != null) {
            request.addFilePart("image", image.getPath());
        }
        // finish() returns the reply body, so a failed seed stops the test here rather than later
        // as a wrong row count.
        assertTrue(request.finish().contains("\"success\":1"));
    }

    /**
     * Writes the PNG bytes into the app's files directory under the given name, overwriting any
     * file of that name, and returns the file for upload or a gallery result.
     */
    private static File picture(String name) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(PNG);
        // Closed before returning so all bytes are on disk when the file is uploaded or handed
        // back as a picked picture.
        out.close();
        return file;
    }

    /**
     * setup() takes the activity through create, start and resume; the wait then needs exactly the
     * given row count, so openHome(intent, 0) expects an empty feed.
     */
    private void openHome(Intent intent, int rows) {
        home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        feed = TestSupport.findFragment(home, DiscussionFragment.class);
        list = (ListView) feed.getView().findViewById(R.id.listviewpost);
        waitRows(rows);
    }

    private PostdatalistAdapter rows() {
        return (PostdatalistAdapter) list.getAdapter();
    }

    /**
     * Equality, not at-least: a wait for 10 rows is not met while 12 are shown.
     */
    private void waitRows(final int count) {
        TestSupport.waitFor(() -> rows().getCount() == count);
    }

    /**
     * Reads from the adapter's data, not from a drawn view, so it reflects the latest reply even
     * before layout.
     */
    private String post(int position) {
        return rows().getPostdatalist(position).getPost();
    }

    /**
     * Builds a fresh row view with no convert view, so tests call it again after every change
     * instead of keeping an old view.
     */
    private View row(int position) {
        return rows().getView(position, null, list);
    }

    private static void frames() {
        // Advances the main looper by 100 ms so posted callbacks, layout and selection listeners
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Scrolls the list to its last row and lets it lay out. */
    private void scrollToEnd() {
        // The feed asks for the next page once its last row is shown; the paging tests count the
        // busy dialog this opens.
        list.setSelection(rows().getCount() - 1);
        frames();
    }

    /** Pull to refresh; the gesture ends in an animation Robolectric does not draw, so call its listener. */
    private void refresh() throws Exception {
        // Scrolls back to the first row first, where a pull would start.
        list.setSelection(0);
        frames();
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) home.findViewById(R.id.activity_main_swipe_refresh_layout);
        // Reads the private listener field by reflection because the pull gesture would only call
        // it after its settle animation ends.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /** Waits for the next toast and returns its text. */
    private static String nextToast(final int shown) {
        // Callers pass the toast count taken before the action, so an earlier toast with the same
        // text does not satisfy the wait.
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Picks the picture through the gallery that the screen's picture dialog opens. */
    private static void pickFromGallery(Activity screen, File image) {
        // The picture dialog's negative button leads to the gallery; the asserts check that the
        // started intent is a pick from MediaStore's external images.
        TestSupport.click(screen, R.id.wallpostimage_galrry);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the click's queued work so the started pick intent is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        // Returns a file Uri as the gallery's choice; the screen reads the picture from that Uri.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
    }

    /** Takes a photo through the picture dialog's camera; the screen is recreated while the camera is open. */
    private static <T extends Activity> T photoAcrossRecreate(ActivityController<T> screen) throws IOException {
        // The dialog's positive button leads to the camera; the test writes the PNG itself to the
        // EXTRA_OUTPUT path, standing in for the camera app.
        TestSupport.click(screen.get(), R.id.wallpostimage_galrry);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent camera = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        out.write(PNG);
        out.close();
        // Recreating destroys the first instance, so the output path must be restored from the
        // saved state for the photo to be found.
        T recreated = screen.recreate().get();
        // The result carries no data intent, so the recreated screen has only its restored output
        // path to find the photo.
        shadowOf(recreated).receiveResult(camera, Activity.RESULT_OK, null);
        return recreated;
    }

    /** Sends the form and hands its RESULT_OK back to the feed that started it. */
    private void send(Activity screen, Intent started) {
        // Clicks POST, waits for the screen to finish after the server replies, and checks
        // RESULT_OK before forwarding the result.
        TestSupport.click(screen, R.id.POST);
        TestSupport.waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Passing the intent home started lets Robolectric match the result to home's original
        // request, which triggers the feed reload.
        shadowOf(home).receiveResult(started, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        frames();
    }

    /**
     * Reads the whole response into memory in 4096-byte chunks so the served image can be compared
     * byte for byte with PNG.
     */
    private static byte[] download(String url) throws IOException {
        InputStream in = new URL(url).openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int read; (read = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, read);
        }
        in.close();
        return out.toByteArray();
    }

    /**
     * Twelve General posts and one Recipes post give two categories; the first page holds 10 rows
     * newest first, so post 12 is at 0 and post 3 at 9. Scrolling loads the 2 remaining rows, a
     * second scroll at the end opens no dialog, refresh returns to one 10-row page topped by post
     * 13, and spinner entry 1 shows the one Recipes post.
     */
    @Test
    public void feedPagesRefreshesAndSwitchesCategory() throws Exception {
        Intent intent = TestSupport.signUp("Ann Lee", "ann@example.com", "secret1", "");
        for (int i = 1; i <= 12; i++) {
            addPost("General post " + i, "General", null);
        }
        addPost("Soup without cream", "Recipes", null);
        openHome(intent, 10);
        Spinner spinner = (Spinner) home.findViewById(R.id.spinner);
        assertEquals(2, spinner.getAdapter().getCount());
        assertEquals("General post 12", post(0));
        assertEquals("General post 3", post(9));

        scrollToEnd();
        waitRows(12);
        assertEquals("General post 1", post(11));
        // An unchanged dialog count means no busy dialog opened, so no page was requested after
        // the short 2-row page.
        int dialogs = ShadowDialog.getShownDialogs().size();
        scrollToEnd();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        addPost("General post 13", "General", null);
        refresh();
        // Refresh drops the loaded pages: 13 posts give a first page of 10 rows, not the 12 shown
        // before.
        TestSupport.waitFor(() -> rows().getCount() == 10 && post(0).equals("General post 13"));

        spinner.setSelection(1);
        frames();
        waitRows(1);
        assertEquals("Soup without cream", post(0));
    }

    /**
     * The form checks the message before the category, so each toast follows one missing field. A
     * second post with a new category adds a third spinner entry, and its image must come back
     * from the server unchanged.
     */
    @Test
    public void newTextAndPicturePostsShowInTheFeed() throws Exception {
        openHome(TestSupport.signUp("Ann Lee", "ann@example.com", "secret1", ""), 0);
        // The action_search menu item is what starts the post form here.
        shadowOf(home).clickMenuItem(R.id.action_search);
        Intent started = TestSupport.nextStarted(home);
        PostActivity form = Robolectric.buildActivity(PostActivity.class, started).setup().get();
        TestSupport.click(form, R.id.POST);
        assertEquals("Please write your message", ShadowToast.getTextOfLatestToast());
        TestSupport.type(form, R.id.title_of_post, "Walked five kilometres today");
        TestSupport.click(form, R.id.POST);
        assertEquals("Please write category", ShadowToast.getTextOfLatestToast());
        TestSupport.type(form, R.id.category_of_post, "General");
        TestSupport.click(form, R.id.layout_Public);
        send(form, started);
        waitRows(1);
        assertEquals("Walked five kilometres today", post(0));
        // After layout_Public was clicked the stored value is "1", unlike addPost's "0".
        assertEquals("1", rows().getPostdatalist(0).getIs_private());

        shadowOf(home).clickMenuItem(R.id.action_search);
        started = TestSupport.nextStarted(home);
        form = Robolectric.buildActivity(PostActivity.class, started).setup().get();
        TestSupport.type(form, R.id.title_of_post, "Week one");
        TestSupport.type(form, R.id.category_of_post, "Before and after");
        pickFromGallery(form, picture("week1.png"));
        send(form, started);
        Spinner spinner = (Spinner) home.findViewById(R.id.spinner);
        // The new category reaches the spinner only when home reloads categories after the result,
        // so the test polls until there are 3 entries.
        TestSupport.waitFor(() -> spinner.getAdapter().getCount() == 3);
        assertEquals("Before and after", ((TextView) spinner.getAdapter().getView(2, null, spinner)).getText().toString());
        spinner.setSelection(2);
        frames();
        TestSupport.waitFor(() -> rows().getCount() == 1 && post(0).equals("Week one"));
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.layout_wallpostimage).getVisibility());
        assertArrayEquals(PNG, download(rows().getPostdatalist(0).getImage()));
    }

    /**
     * Edits a post that has a picture, then reopens the edit screen to check that the public
     * choice was kept.
     */
    @Test
    public void editOwnPostSavesTextAndNewPicture() throws Exception {
        Intent intent = TestSupport.signUp("Ann Lee", "ann@example.com", "secret1", "");
        addPost("Week one", "General", picture("week1.png"));
        openHome(intent, 1);
        String oldImage = rows().getPostdatalist(0).getImage();
        row(0).findViewById(R.id.tv_edit).performClick();
        Intent started = TestSupport.nextStarted(home);
        final EditpostActivity edit = Robolectric.buildActivity(EditpostActivity.class, started).setup().get();
        assertEquals("Week one", ((TextView) edit.findViewById(R.id.title_of_post)).getText().toString());
        // The old picture arrives after setup returns, so the test polls until the ImageView holds
        // a bitmap.
        TestSupport.waitFor(() -> ((ImageView) edit.findViewById(R.id.wallpostimage_other)).getDrawable() instanceof BitmapDrawable);

        TestSupport.type(edit, R.id.title_of_post, "Week one, edited");
        TestSupport.type(edit, R.id.category_of_post, "General");
        pickFromGallery(edit, picture("week2.png"));
        TestSupport.click(edit, R.id.layout_Public);
        send(edit, started);
        TestSupport.waitFor(() -> rows().getCount() == 1 && post(0).equals("Week one, edited"));
        String newImage = rows().getPostdatalist(0).getImage();
        // Both pictures hold the same PNG bytes, so only the changed URL shows that the new upload
        // replaced the old one.
        assertNotEquals(oldImage, newImage);
        assertArrayEquals(PNG, download(newImage));
        assertEquals("1", rows().getPostdatalist(0).getIs_private());

        row(0).findViewById(R.id.tv_edit).performClick();
        EditpostActivity again = Robolectric.buildActivity(EditpostActivity.class, TestSupport.nextStarted(home)).setup().get();
        assertTrue(again.findViewById(R.id.layout_Public).isSelected());
    }

    /**
     * Runs the camera path through a recreated screen for a new post and again for an edit,
     * checking that the server holds the photo each time.
     */
    @Test
    public void cameraPhotoIsKeptWhenTheScreenIsRecreated() throws Exception {
        openHome(TestSupport.signUp("Ann Lee", "ann@example.com", "secret1", ""), 0);
        shadowOf(home).clickMenuItem(R.id.action_search);
        Intent started = TestSupport.nextStarted(home);
        PostActivity form = photoAcrossRecreate(Robolectric.buildActivity(PostActivity.class, started).setup());
        TestSupport.type(form, R.id.title_of_post, "Week one");
        TestSupport.type(form, R.id.category_of_post, "General");
        send(form, started);
        waitRows(1);
        final String image = rows().getPostdatalist(0).getImage();
        assertArrayEquals(PNG, download(image));

        row(0).findViewById(R.id.tv_edit).performClick();
        started = TestSupport.nextStarted(home);
        EditpostActivity edit = photoAcrossRecreate(Robolectric.buildActivity(EditpostActivity.class, started).setup());
        TestSupport.type(edit, R.id.category_of_post, "General");
        send(edit, started);
        // Polls until the row's image URL differs from the first post's, which shows the edit's
        // photo was saved.
        TestSupport.waitFor(() -> rows().getCount() == 1 && !rows().getPostdatalist(0).getImage().equals(image));
        assertArrayEquals(PNG, download(rows().getPostdatalist(0).getImage()));
    }

    /**
     * With BASE_URL pointing at a closed address, home's first loads fail and show a toast. After
     * BASE_URL is restored, one refresh must load both categories and posts. Replies handed to the
     * fragment after the user has moved to the audio page must not throw.
     */
    @Test
    public void refreshAfterCategoriesFailedLoadsThemAndLateRepliesAreDropped() throws Exception {
        Intent intent = TestSupport.signUp("Ann Lee", "ann@example.com", "secret1", "");
        addPost("Walked five kilometres today", "General", null);
        // Seeded first because addPost reads BASE_URL, which the next line points at a closed
        // address.
        BaseUrl.BASE_URL = TestSupport.closedUrl();
        // The toast count is taken before home opens so nextToast waits for the failure toast.
        final int shown = ShadowToast.shownToastCount();
        openHome(intent, 0);
        nextToast(shown);
        BaseUrl.BASE_URL = server.baseUrl();
        refresh();
        waitRows(1);
        assertEquals("Walked five kilometres today", post(0));

        // the feed's replies come after the user has gone to another page
        TestSupport.click(home, R.id.menu_audio);
        String reply = "{\"status\":200,\"empty\":1,\"data\":{\"msg\":\"No posts\"}}";
        feed.responseDataForCategory(reply);
        // There is no assertion after these calls; the test fails only if either call throws.
        feed.responseData(reply);
    }

    /**
     * The newest post, "Delete me", is row 0; after confirming, one row is left with the toast
     * "Post deleted". The same user's profile list then shows that remaining post, and deleting it
     * there leaves none.
     */
    @Test
    public void deleteOwnPostFromFeedAndProfile() throws Exception {
        Intent intent = TestSupport.signUp("Ann Lee", "ann@example.com", "secret1", "");
        addPost("Keep me a while", "General", null);
        addPost("Delete me", "General", null);
        openHome(intent, 2);
        row(0).findViewById(R.id.tv_delete).performClick();
        confirm();
        waitRows(1);
        assertEquals("Keep me a while", post(0));
        assertEquals("Post deleted", ShadowToast.getTextOfLatestToast());

        TestSupport.click(home, R.id.menu_profile);
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, TestSupport.nextStarted(home)).setup().get();
        final ListView posts = (ListView) profile.findViewById(R.id.listviewpost);
        TestSupport.waitFor(() -> posts.getAdapter().getCount() == 1);
        posts.getAdapter().getView(0, null, posts).findViewById(R.id.tv_delete).performClick();
        confirm();
        TestSupport.waitFor(() -> posts.getAdapter().getCount() == 0);
        assertEquals("Post deleted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void likeTogglesAndShowsServerCount() throws Exception {
        Intent intent = TestSupport.signUp("Ann Lee", "ann@example.com", "secret1", "");
        addPost("Like me", "General", null);
        openHome(intent, 1);
        row(0).findViewById(R.id.tb_like).performClick();
        TestSupport.waitFor(() -> text(row(0), R.id.total_like).equals("1"));
        row(0).findViewById(R.id.tb_like).performClick();
        TestSupport.waitFor(() -> text(row(0), R.id.total_like).equals("0"));
    }

    @Test
    public void shareSendsPostText() throws Exception {
        Intent intent = TestSupport.signUp("Ann Lee", "ann@example.com", "secret1", "");
        addPost("Share me", "General", null);
        openHome(intent, 1);
        row(0).findViewById(R.id.tb_location).performClick();
        Intent send = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Share me", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shortOrEmptyPageStopsPagingFullPageAllowsNext() throws Exception {
        Intent intent = TestSupport.signUp("Ann Lee", "ann@example.com", "secret1", "");
        for (int i = 1; i <= 12; i++) {
            addPost("General post " + i, "General", null);
        }
        openHome(intent, 10);
        int dialogs = ShadowDialog.getShownDialogs().size();
        scrollToEnd();
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        waitRows(12);
        // two rows fewer leave a whole page of rows, yet the last page came short
        dialogs = ShadowDialog.getShownDialogs().size();
        // Calls the adapter's delete dialog for row 0 directly, which is the same confirmation the
        // delete button opens.
        rows().alertDialog(0);
        confirm();
        waitRows(11);
        rows().alertDialog(0);
        confirm();
        waitRows(10);
        scrollToEnd();
        // two confirmations and their busy dialogs, no page request
        assertEquals(dialogs + 4, ShadowDialog.getShownDialogs().size());

        // ten posts left: a full first page asks for page 2, which is empty and ends paging
        refresh();
        TestSupport.waitFor(() -> rows().getCount() == 10 && post(0).equals("General post 10"));
        dialogs = ShadowDialog.getShownDialogs().size();
        scrollToEnd();
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        // Waits for the page-2 busy dialog to close so the empty reply has arrived before the next
        // scroll.
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        scrollToEnd();
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        assertEquals(10, rows().getCount());
    }

    @Test
    public void changeDateformateKeepsTheDayOrGivesEmpty() {
        PostdatalistAdapter adapter = new PostdatalistAdapter(RuntimeEnvironment.getApplication(), 0,
                new Vector<Postdatalist>(), null);
        assertEquals("05-03-2024", adapter.changeDateformate("2024-03-05 23:59:59"));
        assertEquals("", adapter.changeDateformate("05/03/2024"));
        assertEquals("", adapter.changeDateformate(null));
    }

    @Test
    public void anotherUsersPostIsNotEditedOrDeleted() throws Exception {
        TestSupport.signUp("Bea Ray", "bea@example.com", "secret1", "");
        addPost("Bea's post", "General", null);
        openHome(TestSupport.signUp("Ann Lee", "ann@example.com", "secret1", ""), 1);
        assertEquals(View.GONE, row(0).findViewById(R.id.layout_my).getVisibility());

        int toasts = ShadowToast.shownToastCount();
        rows().alertDialog(0);
        confirm();
        assertEquals("Only the author can delete this post", nextToast(toasts));
        assertEquals(1, rows().getCount());

        // Tapping the profile area of Bea's row opens Bea's profile, whose list shows her one
        // post.
        row(0).findViewById(R.id.rel_profile_demo).performClick();
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, TestSupport.nextStarted(home)).setup().get();
        final ListView posts = (ListView) profile.findViewById(R.id.listviewpost);
        TestSupport.waitFor(() -> posts.getAdapter().getCount() == 1);
        toasts = ShadowToast.shownToastCount();
        ((UserpostdatalistAdapter) posts.getAdapter()).alertDialog(0);
        confirm();
        assertEquals("Only the author can delete this post", nextToast(toasts));
        assertEquals(1, posts.getAdapter().getCount());

        // Calls the feed's adapter callback directly, which starts the edit screen read on the
        // next line.
        feed.mAdapterCallback.onMethodCallback(0, 0);
        EditpostActivity edit = Robolectric.buildActivity(EditpostActivity.class, TestSupport.nextStarted(home)).setup().get();
        TestSupport.type(edit, R.id.category_of_post, "General");
        toasts = ShadowToast.shownToastCount();
        TestSupport.click(edit, R.id.POST);
        assertEquals("Only the author can edit this post", nextToast(toasts));
        assertFalse(edit.isFinishing());
    }
}
