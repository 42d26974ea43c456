/*
 * Robolectric tests for screens reached from home's side menu: notes, FAQ, settings and user
 * blocking, each against a stub server started per test. openFromMenu signs up a user, builds
 * HomeActivity from the returned intent, clicks a menu entry and builds the screen it started. The
 * tests then type, click and poll through TestSupport until server replies show. Settings values
 * are read back from PersistentUser, so a second SettingsActivity built without an intent shows
 * what the first one saved. Blocking needs two users: otherUser signs up the target and clears
 * stored data before the searching user signs up.
 */
package com.valbevan.all.about;

import static com.valbevan.all.about.TestSupport.confirm;
import static com.valbevan.all.about.TestSupport.row;
import static com.valbevan.all.about.TestSupport.text;
import static com.valbevan.all.about.TestSupport.waitForCount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.valbevan.all.about.adapter.NoteListAdapter;
import com.valbevan.all.about.utils.BaseUrl;
import com.valbevan.all.about.utils.PersistentUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import stubserver.StubServer;

/** My notes, FAQ, settings and blocking, from home's side menu. */
@RunWith(RobolectricTestRunner.class)
public class NotesFaqSettingsBlockingJobsTest {

    /**
     * A new server for each test, stopped in tearDown.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Signs up a user, builds home from the returned intent and opens a side-menu entry. */
    private static <T extends Activity> T openFromMenu(String name, int menuId, Class<T> type) {
        Intent home = TestSupport.signUp(name, name.replace(' ', '.').toLowerCase() + "@example.com", "secret1", "");
        HomeActivity homeActivity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        TestSupport.click(homeActivity, menuId);
        // nextStarted reads the intent home started for the clicked menu entry.
        return Robolectric.buildActivity(type, TestSupport.nextStarted(homeActivity)).setup().get();
    }

    /**
     * Joins the first two spinner entries with a space, giving for example "Meals Exercise"; the
     * spinner needs at least two entries.
     */
    private static String names(Spinner spinner) {
        return ((TextView) spinner.getAdapter().getView(0, null, spinner)).getText() + " "
                + ((TextView) spinner.getAdapter().getView(1, null, spinner)).getText();
    }

    private static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        // Idles 100 ms so the spinner's selection listener and any reload it starts can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void myNotesAddEditDeleteByCategory() {
        final NoteActivity notes = openFromMenu("Nora Note", R.id.menu_notes, NoteActivity.class);
        final Spinner top = (Spinner) notes.findViewById(R.id.spinner_top);
        final Spinner lower = (Spinner) notes.findViewById(R.id.spinner);
        ListView list = (ListView) notes.findViewById(R.id.listviewcomment);
        // Polls until both spinners hold the two categories and the empty-category toast has
        // shown.
        TestSupport.waitFor(() -> top.getCount() == 2 && lower.getCount() == 2 && "No notes in this category".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Meals Exercise", names(top));
        assertEquals("Meals Exercise", names(lower));

        TestSupport.type(notes, R.id.add_note, "Salad for lunch");
        TestSupport.click(notes, R.id.btn_send);
        waitForCount(list, 1);
        assertEquals("Salad for lunch", text(row(list, 0), R.id.wallpost_text));

        TestSupport.type(notes, R.id.add_note, "Soup for lunch");
        // The edit takes its new text from the add_note field, which is why the field is filled
        // just before the row's edit button is clicked.
        row(list, 0).findViewById(R.id.tv_edit).performClick();
        final NoteListAdapter adapter = (NoteListAdapter) list.getAdapter();
        TestSupport.waitFor(() -> adapter.getCount() == 1 && adapter.getItemList(0).getComment().equals("Soup for lunch"));
        assertEquals("Soup for lunch", text(row(list, 0), R.id.wallpost_text));

        select(top, 1);
        TestSupport.type(notes, R.id.add_note, "Morning run");
        TestSupport.click(notes, R.id.btn_send);
        select(lower, 1);
        TestSupport.waitFor(() -> adapter.getCount() == 1 && adapter.getItemList(0).getComment().equals("Morning run"));

        row(list, 0).findViewById(R.id.tv_delete).performClick();
        confirm();
        waitForCount(list, 0);
        select(lower, 0);
        TestSupport.waitFor(() -> adapter.getCount() == 1 && adapter.getItemList(0).getComment().equals("Soup for lunch"));
    }

    @Test
    public void emptyNoteIsRefusedWithToast() {
        NoteActivity notes = openFromMenu("Nora Note", R.id.menu_notes, NoteActivity.class);
        TestSupport.waitForToast("No notes in this category");
        TestSupport.type(notes, R.id.add_note, "   ");
        TestSupport.click(notes, R.id.btn_send);
        assertEquals("Please write your comment", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noteSentWithoutLoadedCategoriesIsRefusedWithToast() throws Exception {
        Intent home = TestSupport.signUp("Nora Note", "nora.note@example.com", "secret1", "");
        HomeActivity homeActivity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        TestSupport.click(homeActivity, R.id.menu_notes);
        Intent open = TestSupport.nextStarted(homeActivity);
        // BASE_URL points at a closed address after home opens but before the notes screen loads,
        // so its category list stays empty.
        BaseUrl.BASE_URL = TestSupport.closedUrl();
        NoteActivity notes = Robolectric.buildActivity(NoteActivity.class, open).setup().get();
        TestSupport.type(notes, R.id.add_note, "Salad for lunch");
        TestSupport.click(notes, R.id.btn_send);
        // showedToast checks every toast shown, not only the latest.
        assertTrue(ShadowToast.showedToast("Please select category"));
    }

    @Test
    public void faqShowsQuestionsWithAnswersAndPullReloads() throws Exception {
        FaqActivity faq = openFromMenu("Fay Asker", R.id.menu_faq, FaqActivity.class);
        final ExpandableListView list = (ExpandableListView) faq.findViewById(R.id.listview);
        TestSupport.waitFor(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 3);
        final ExpandableListAdapter first = list.getExpandableListAdapter();
        String[] questions = {"How do I unlock the next audio?", "Can I change my post after sharing it?",
                "How do I stop seeing someone's posts?"};
        String[] answers = {"One audio unlocks each day", "Yes. Swipe your own post", "Open Settings, choose manage blocking"};
        for (int i = 0; i < 3; i++) {
            assertEquals(questions[i], text(first.getGroupView(i, false, null, list), android.R.id.text1));
            assertTrue(list.expandGroup(i));
            assertEquals(1, first.getChildrenCount(i));
            assertTrue(text(first.getChildView(i, 0, true, null, list), android.R.id.text1).startsWith(answers[i]));
        }

        SwipeRefreshLayout swipe = (SwipeRefreshLayout) faq.findViewById(R.id.activity_main_swipe_refresh_layout);
        long t = SystemClock.uptimeMillis();
        // Touch down near the top, then drag 390 pixels down and lift: a pull long enough to start
        // a refresh.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 40, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 400, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 400, 0));
        assertTrue(swipe.isRefreshing());
        // The spinner calls the listener when its settle animation ends; Robolectric runs no view animation.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // Refreshing is already off when onRefresh returns, even though the reload has not
        // finished.
        assertFalse(swipe.isRefreshing());
        // The identity check shows the reload set a new adapter rather than keeping the old one.
        TestSupport.waitFor(() -> list.getExpandableListAdapter() != first && list.getExpandableListAdapter().getGroupCount() == 3);
    }

    /** Opens the picker behind the given edit icon, sets the time and presses OK. */
    private static void pickTime(Activity settings, int editId, int hour, int minute) {
        TestSupport.click(settings, editId);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the picker's callback so the label and stored value are updated before the caller
        // reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsKeepTimesAndSwitchesAndOpenBlocking() {
        SettingsActivity settings = openFromMenu("Sam Sleeper", R.id.menu_settings, SettingsActivity.class);
        assertEquals("06:00 AM", text(settings, R.id.Morning_time));
        pickTime(settings, R.id.edit_Morning_time, 7, 5);
        pickTime(settings, R.id.edit_bad_time, 21, 30);
        assertEquals("07:05 AM", text(settings, R.id.Morning_time));
        assertEquals("09:30 PM", text(settings, R.id.bad_time));
        settings.findViewById(R.id.switch1).performClick();
        settings.findViewById(R.id.switch_Slient).performClick();

        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("07:05 AM", text(again, R.id.Morning_time));
        assertEquals("09:30 PM", text(again, R.id.bad_time));
        assertTrue(((SwitchCompat) again.findViewById(R.id.switch1)).isChecked());
        assertTrue(((SwitchCompat) again.findViewById(R.id.switch_Slient)).isChecked());

        TestSupport.click(again, R.id.layout_Manage);
        assertEquals(BlockuserActivity.class.getName(), TestSupport.nextStarted(again).getComponent().getClassName());
    }

    @Test
    public void timePickerGivesTwelveHourText() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        int[][] cases = {{0, 5}, {12, 30}, {13, 7}};
        String[] expected = {"12:05 AM", "12:30 PM", "01:07 PM"};
        for (int i = 0; i < cases.length; i++) {
            pickTime(settings, R.id.edit_bad_time, cases[i][0], cases[i][1]);
            assertEquals(expected[i], text(settings, R.id.bad_time));
            assertEquals(expected[i], PersistentUser.getBadtime(settings));
        }
    }

    /** Signs up the user to be found, then logs out so the next sign-up is the one searching. */
    private static void otherUser(String name) {
        TestSupport.signUp(name, name.replace(' ', '.').toLowerCase() + "@example.com", "secret1", "");
        // Clears the stored login so the next sign-up is a separate signed-in user.
        PersistentUser.resetAllData(RuntimeEnvironment.getApplication());
    }

    private static BlockuserActivity openBlocking(String name) {
        SettingsActivity settings = openFromMenu(name, R.id.menu_settings, SettingsActivity.class);
        TestSupport.click(settings, R.id.layout_Manage);
        return Robolectric.buildActivity(BlockuserActivity.class, TestSupport.nextStarted(settings)).setup().get();
    }

    @Test
    public void blockFromSearchThenUnblock() {
        otherUser("Bob Stone");
        final BlockuserActivity blocking = openBlocking("Ann Lee");
        ListView list = (ListView) blocking.findViewById(R.id.listviewcomment);
        TestSupport.type(blocking, R.id.edit_comment, "bob");
        TestSupport.click(blocking, R.id.btn_send);
        // the earlier screens' starts are still recorded before it, so wait for the search's own
        TestSupport.waitFor(() -> {
            // peekNextStartedActivity does not remove the entry, so the loop can wait until the
            // search screen's start is the next one.
            Intent next = shadowOf(blocking).peekNextStartedActivity();
            return next != null && SearchblockuserPoActivity.class.getName().equals(next.getComponent().getClassName());
        });
        ShadowActivity.IntentForResult started = shadowOf(blocking).getNextStartedActivityForResult();
        // The result is forwarded below with the same intent, so it reaches this request code's
        // handler.
        assertEquals(1000, started.requestCode);
        Intent searchIntent = started.intent;

        final SearchblockuserPoActivity search = Robolectric.buildActivity(SearchblockuserPoActivity.class, searchIntent).setup().get();
        ListView results = (ListView) search.findViewById(R.id.listview);
        assertEquals(1, results.getAdapter().getCount());
        View found = row(results, 0);
        assertEquals("Bob Stone", text(found, R.id.list_username));
        found.findViewById(R.id.ubblock_unblokc).performClick();
        TestSupport.waitFor(() -> search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());

        // Once the result reaches the blocking screen, it reloads its list from the server.
        shadowOf(blocking).receiveResult(searchIntent, Activity.RESULT_OK, null);
        waitForCount(list, 1);
        assertEquals("Bob Stone", text(row(list, 0), R.id.list_username));

        row(list, 0).findViewById(R.id.ubblock).performClick();
        confirm();
        waitForCount(list, 0);
    }

    @Test
    public void searchRefusesBlankAndReportsNoMatch() {
        final BlockuserActivity blocking = openBlocking("Ann Lee");
        TestSupport.type(blocking, R.id.edit_comment, "  ");
        TestSupport.click(blocking, R.id.btn_send);
        assertEquals("Please  your user name", ShadowToast.getTextOfLatestToast());

        TestSupport.type(blocking, R.id.edit_comment, "nobody");
        TestSupport.click(blocking, R.id.btn_send);
        TestSupport.waitFor(() -> "Don't match any user".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(blocking).getNextStartedActivity());
    }
}
