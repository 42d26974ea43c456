/*
 * Each test signs up a fresh account on a StubServer whose clock the test fixes, and opens home
 * once its first page has loaded. It then drives the screens with clicks, typed text and waits on
 * server replies. Static helpers fetch the audio page's list, lay it out so rows exist, and read
 * lock icons, started intents and drawable resources. The player test moves the main looper's
 * clock forward. It hands each intent the player starts to a MyMediaPlayerService it built itself,
 * so the service runs on the test's timeline, and it reads a private field by reflection to count
 * receiver registrations.
 */
package com.valbevan.all.about;

import static com.valbevan.all.about.TestSupport.text;
import static com.valbevan.all.about.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valbevan.all.about.Myapplication.Myapplication;
import com.valbevan.all.about.adapter.AudioAdapter;
import com.valbevan.all.about.adapter.AudioListAdapter;
import com.valbevan.all.about.fragment.Audiofragment;
import com.valbevan.all.about.fragment.Couponcodefragment;
import com.valbevan.all.about.model.AudioList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** Course list, audio search, player, subscription and coupon code. */
@RunWith(RobolectricTestRunner.class)
public class AudioJobsTest {

    /**
     * Start instant for the server clock; moving it one day later changes which audios are
     * unlocked.
     */
    static final Instant DAY_ONE = Instant.parse("2024-03-01T10:00:00Z");
    /**
     * Data source the media player shadow is told about, so the first audio reports a known
     * length.
     */
    static final String FIRST_AUDIO = "http://127.0.0.1/audio/1.mp3";

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        server.setClock(Clock.fixed(DAY_ONE, ZoneOffset.UTC));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Signs up and opens home once its discussion page has loaded (a page left loading answers into nothing). */
    static HomeActivity home(String email, String voucher) {
        Intent intent = TestSupport.signUp("Ann Lee", email, "secret1", voucher);
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        // Waits until the latest dialog belongs to home and has been dismissed; the dialog's
        // context wraps the activity, so its base context is compared.
        TestSupport.waitFor(() -> {
            Dialog busy = ShadowDialog.getLatestDialog();
            return busy != null && ((ContextWrapper) busy.getContext()).getBaseContext() == home && !busy.isShowing();
        });
        return home;
    }

    /** Opens the side menu's audio page and waits for its four audios. */
    static RecyclerView courseList(final HomeActivity home) {
        TestSupport.click(home, R.id.menu_audio);
        final RecyclerView[] list = new RecyclerView[1];
        // Waits until the audio page exists and its list holds four audios; the one-element array
        // carries the list out of the lambda.
        TestSupport.waitFor(() -> {
            Audiofragment page = TestSupport.findFragment(home, Audiofragment.class);
            list[0] = page == null ? null : (RecyclerView) page.getView().findViewById(R.id.product_list);
            return list[0] != null && list[0].getAdapter().getItemCount() == 4;
        });
        return list[0];
    }

    static View row(RecyclerView list, int position) {
        // RecyclerView only creates row holders during layout, so the list is measured and laid
        // out at 1080 by 1920 before the row is looked up.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static boolean locked(RecyclerView list, int position) {
        // A visible lock icon marks a locked audio.
        return row(list, position).findViewById(R.id.audio_image_unlock).getVisibility() == View.VISIBLE;
    }

    static String opened(Intent intent) {
        return intent.getComponent().getClassName();
    }

    private static int picture(Activity activity, int id) {
        // Reads which drawable resource the ImageView's current image was created from.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static void idleFor(long millis) {
        // Runs main-looper tasks due within this span and moves Robolectric's clock forward, so
        // timed player updates fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void courseListUnlocksOneAudioADayAndRoutesByLock() {
        HomeActivity home = home("ann@example.com", "");
        RecyclerView list = courseList(home);
        // On the first day, only the first audio is unlocked.
        assertFalse(locked(list, 0));
        assertTrue(locked(list, 1));

        // An unlocked row opens the player with the audio stored in Myapplication; a locked row
        // opens subscription with that audio's id.
        row(list, 0).performClick();
        assertEquals(PlayingActivity.class.getName(), opened(TestSupport.nextStarted(home)));
        assertEquals("Welcome", Myapplication.mAudioList.getName());
        row(list, 1).performClick();
        Intent subscribe = TestSupport.nextStarted(home);
        assertEquals(SubscriptionActivity.class.getName(), opened(subscribe));
        assertEquals("2", subscribe.getStringExtra("audio_id"));

        // One day later the second audio opens and the third stays locked.
        server.setClock(Clock.fixed(DAY_ONE.plus(Duration.ofDays(1)), ZoneOffset.UTC));
        list = courseList(home);
        assertFalse(locked(list, 1));
        assertTrue(locked(list, 2));

        // the page's reply comes after the user has gone to another page
        Audiofragment page = TestSupport.findFragment(home, Audiofragment.class);
        TestSupport.click(home, R.id.menu_discussion);
        // Delivering a reply to a page the user has left must not throw.
        page.responseData("{\"status\":200,\"data\":[]}", "0");
    }

    /** How many times the player's receiver is registered for the service's broadcasts. */
    @SuppressWarnings("unchecked")
    private static int registrations(PlayingActivity player) throws Exception {
        // Reads the player's private receiver and LocalBroadcastManager's private receiver map,
        // and counts the filters registered for that receiver; no entry gives 0.
        Field receiver = PlayingActivity.class.getDeclaredField("mMessageReceiver");
        receiver.setAccessible(true);
        Field receivers = LocalBroadcastManager.class.getDeclaredField("mReceivers");
        receivers.setAccessible(true);
        List<?> filters = ((Map<BroadcastReceiver, List<?>>) receivers.get(LocalBroadcastManager.getInstance(player)))
                .get(receiver.get(player));
        return filters == null ? 0 : filters.size();
    }

    @Test
    public void audioSearchFiltersByNameAsOneTypes() {
        HomeActivity home = home("ann@example.com", "");
        TestSupport.click(home, R.id.menu_audio_search);
        AudioActivity search = Robolectric.buildActivity(AudioActivity.class, TestSupport.nextStarted(home)).setup().get();
        ListView list = (ListView) search.findViewById(R.id.listview);
        final AudioListAdapter adapter = (AudioListAdapter) list.getAdapter();
        waitForRows(adapter, 4);

        // Mixed-case input must still find the audio, so the filter ignores case.
        TestSupport.type(search, R.id.Search_edit, "cALm");
        waitForRows(adapter, 1);
        View calm = adapter.getView(0, null, list);
        assertEquals("Calm evenings", ((TextView) calm.findViewById(R.id.audio_name)).getText().toString());
        assertEquals(View.VISIBLE, calm.findViewById(R.id.audio_image_unlock).getVisibility());
        list.performItemClick(calm, 0, 0);
        Intent subscribe = TestSupport.nextStarted(search);
        assertEquals(SubscriptionActivity.class.getName(), opened(subscribe));
        assertEquals("3", subscribe.getStringExtra("audio_id"));

        // Clearing the search brings back all four rows; the first is unlocked and opens the
        // player.
        TestSupport.type(search, R.id.Search_edit, "");
        waitForRows(adapter, 4);
        list.performItemClick(adapter.getView(0, null, list), 0, 0);
        assertEquals(PlayingActivity.class.getName(), opened(TestSupport.nextStarted(search)));
        assertEquals("Welcome", Myapplication.mAudioList.getName());
    }

    static void waitForRows(final AudioListAdapter adapter, final int rows) {
        TestSupport.waitFor(() -> adapter.getCount() == rows);
    }

    @Test
    public void playerTracksPlaysPausesSeeksAndResetsAtTheEnd() throws Exception {
        // Gives the first audio a length of 125000 ms and a 100 ms preparation delay, so the
        // player's times can be predicted.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FIRST_AUDIO), new ShadowMediaPlayer.MediaInfo(125000, 100));
        HomeActivity home = home("ann@example.com", "");
        RecyclerView list = courseList(home);
        AudioList lockedAudio = ((AudioAdapter) list.getAdapter()).getItemList(1);
        row(list, 0).performClick();
        ActivityController<PlayingActivity> playing = Robolectric.buildActivity(PlayingActivity.class, TestSupport.nextStarted(home)).setup();
        PlayingActivity player = playing.get();
        // Opening the player records exactly one listen for audio 1 on the server.
        TestSupport.waitFor(() -> server.listens("1") == 1);
        // A pause and resume must not register the receiver a second time.
        playing.pause().resume();
        assertEquals(1, registrations(player));
        assertEquals("Welcome", text(player, R.id.songs_title));
        // The service is built from the intent the player started; each later startCommand takes
        // the next started intent, with the start id counting up.
        ServiceController<MyMediaPlayerService> service = Robolectric.buildService(MyMediaPlayerService.class,
                shadowOf(player).getNextStartedService()).create().startCommand(0, 1);

        TestSupport.click(player, R.id.play_paush);
        service.withIntent(shadowOf(player).getNextStartedService()).startCommand(0, 2);
        // After 30.5 s of play, progress reads 0:30. The 125 s total shows as 2:5 because seconds
        // are not zero-padded, and the bar sits at 24, since 30.5 / 125 of 100 is 24.4.
        idleFor(30500);
        assertEquals("0:30", text(player, R.id.duration_progress));
        assertEquals("2:5", text(player, R.id.duration_total));
        SeekBar bar = (SeekBar) player.findViewById(R.id.songProgressBar);
        assertEquals(24, bar.getProgress());
        assertEquals(R.drawable.puse, picture(player, R.id.play_paush));

        // While paused, ten more seconds leave progress at 0:30 and the button shows play.
        TestSupport.click(player, R.id.play_paush);
        service.withIntent(shadowOf(player).getNextStartedService()).startCommand(0, 3);
        idleFor(10000);
        assertEquals(R.drawable.play_btn, picture(player, R.id.play_paush));
        assertEquals("0:30", text(player, R.id.duration_progress));
        TestSupport.click(player, R.id.play_paush);
        service.withIntent(shadowOf(player).getNextStartedService()).startCommand(0, 4);
        idleFor(0);
        assertEquals(R.drawable.puse, picture(player, R.id.play_paush));

        // Seeking to 80 on the bar moves playback to 80% of 125 s, which is 100 s, shown as 1:40.
        player.onStartTrackingTouch(bar);
        service.withIntent(shadowOf(player).getNextStartedService()).startCommand(0, 5);
        bar.setProgress(80);
        player.onStopTrackingTouch(bar);
        service.withIntent(shadowOf(player).getNextStartedService()).startCommand(0, 6);
        idleFor(0);
        assertEquals("1:40", text(player, R.id.duration_progress));
        assertEquals(80, bar.getProgress());

        // 26 more seconds run past the 125 s end, after which times, bar and button reset.
        idleFor(26000);
        assertEquals("0:0", text(player, R.id.duration_progress));
        assertEquals("0:0", text(player, R.id.duration_total));
        assertEquals(0, bar.getProgress());
        assertEquals(R.drawable.play_btn, picture(player, R.id.play_paush));
        // Destroying the player must unregister its receiver.
        playing.pause().stop().destroy();
        assertEquals(0, registrations(player));

        // A locked audio opened in the player is refused with a toast and records no listen.
        Myapplication.mAudioList = lockedAudio;
        Robolectric.buildActivity(PlayingActivity.class).setup();
        TestSupport.waitFor(() -> "This audio is locked for today".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, server.listens("2"));
    }

    @Test
    public void subscriptionStaysUnpaidUntilAPurchaseCompletesThenTheCourseUnlocks() {
        HomeActivity home = home("ann@example.com", "");
        final RecyclerView list = courseList(home);
        row(list, 3).performClick();
        Intent open = TestSupport.nextStarted(home);
        final SubscriptionActivity subscription = Robolectric.buildActivity(SubscriptionActivity.class, open).setup().get();
        assertEquals("90 days package:\nFor 90 days £44.49", text(subscription, R.id.btn_3_month));

        // Choosing a package and tapping buy does not finish the screen by itself.
        TestSupport.click(subscription, R.id.btn_3_month);
        TestSupport.click(subscription, R.id.btn_Daily);
        idleFor(1000);
        assertFalse(subscription.isFinishing());

        // Called directly, as a completed purchase would, it must finish the screen with
        // RESULT_OK.
        subscription.AddComment(90, "90");
        TestSupport.waitFor(() -> subscription.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(subscription).getResultCode());
        // The result is handed back to home by hand, after which every audio in the list unlocks.
        shadowOf(home).receiveResult(open, Activity.RESULT_OK, shadowOf(subscription).getResultIntent());
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 4 && !locked(list, 1) && !locked(list, 2) && !locked(list, 3));
    }

    @Test
    public void couponCodeAppliesASeededCouponAndRefusesOthers() {
        HomeActivity home = home("ann@example.com", "");
        Couponcodefragment page = couponPage(home);
        EditText field = (EditText) page.getView().findViewById(R.id.edit_comment);
        View apply = page.getView().findViewById(R.id.btn_send);
        // Colour of the apply button before any coupon is used, compared after it locks.
        int open = shade(apply);

        apply.performClick();
        assertEquals("Please Input Coupon Code", ShadowToast.getTextOfLatestToast());
        field.setText("NOSUCH");
        apply.performClick();
        waitForToast("Unknown coupon");

        // A lowercase code is accepted and shown uppercased, and then the field and button are
        // disabled.
        field.setText("halfprice");
        apply.performClick();
        waitForLockedCoupon(field, apply);
        assertNotEquals(open, shade(apply));

        // Reopening the page must show the coupon already applied and locked.
        page = couponPage(home);
        waitForLockedCoupon((EditText) page.getView().findViewById(R.id.edit_comment), page.getView().findViewById(R.id.btn_send));
    }

    private static Couponcodefragment couponPage(HomeActivity home) {
        TestSupport.click(home, R.id.menu_coupon);
        // Waits for the page's loading dialog to close before returning the fragment.
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return TestSupport.findFragment(home, Couponcodefragment.class);
    }

    private static int shade(View view) {
        // Colour of the button's current background state, read as a GradientDrawable.
        return ((GradientDrawable) view.getBackground().getCurrent()).getColor().getDefaultColor();
    }

    private static void waitForLockedCoupon(final EditText field, final View apply) {
        TestSupport.waitFor(() -> field.getText().toString().equals("HALFPRICE") && !field.isEnabled() && !apply.isEnabled());
    }
}
