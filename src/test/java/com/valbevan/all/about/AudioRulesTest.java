/*
 * Runs under Robolectric against a stub server that is started before each test, stopped after it,
 * and held to a fixed UTC instant. Three rules are checked: the audio adapter's name filter, the
 * broadcasts the media player service sends while it plays, and how a coupon changes the course
 * list and the subscription price. Shared helpers from AudioJobsTest and TestSupport drive the
 * screens and wait for asynchronous work to finish.
 */
package com.valbevan.all.about;

import static com.valbevan.all.about.AudioJobsTest.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.valbevan.all.about.adapter.AudioListAdapter;
import com.valbevan.all.about.model.AudioList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Clock;
import java.time.ZoneOffset;
import java.util.ArrayList;

import stubserver.StubServer;

/** The rules under the audio screens: the name filter, the player's time text, the coupon status branches. */
@RunWith(RobolectricTestRunner.class)
public class AudioRulesTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        // Sets the server's clock to AudioJobsTest.DAY_ONE in UTC, so every time the server reads
        // is the same on each run.
        server.setClock(Clock.fixed(AudioJobsTest.DAY_ONE, ZoneOffset.UTC));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void nameFilterIgnoresCaseAndAClearedFilterKeepsOneListOnReload() {
        AudioListAdapter adapter = new AudioListAdapter(RuntimeEnvironment.getApplication(), R.layout.row_audiolist,
                new ArrayList<AudioList>());
        String[] names = {"Welcome", "Calm evenings", "Keeping going"};
        for (String name : names) {
            adapter.addAudioList(audio(name));
        }
        // Matching ignores case, so "EVEN" keeps only "Calm evenings". Filtering finishes
        // asynchronously, so the helper waits for the row count instead of reading it straight
        // away.
        filter(adapter, "EVEN", 1);
        assertEquals("Calm evenings", adapter.getItemList(0).getName());
        // An empty filter brings back all three rows.
        filter(adapter, "", 3);

        // Clears the list and adds the same three names again. A count of 3 rather than 6 shows
        // that the earlier filtering left no second copy of the list behind.
        adapter.removeList();
        for (String name : names) {
            adapter.addAudioList(audio(name));
        }
        assertEquals(3, adapter.getCount());
        filter(adapter, "keep", 1);
        assertEquals("Keeping going", adapter.getItemList(0).getName());
    }

    private static AudioList audio(String name) {
        AudioList audio = new AudioList();
        audio.setName(name);
        return audio;
    }

    /**
     * Starts the filter and blocks until the adapter holds exactly rows items.
     */
    private static void filter(AudioListAdapter adapter, String text, int rows) {
        adapter.getFilter().filter(text);
        AudioJobsTest.waitForRows(adapter, rows);
    }

    @Test
    public void playerServiceReportsUnpaddedTimesAndPercentProgress() {
        // Gives the first audio's data source a fake length of 65000 ms and a 500 ms preparation
        // delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AudioJobsTest.FIRST_AUDIO), new ShadowMediaPlayer.MediaInfo(65000, 500));
        // A one-element array lets the anonymous receiver store the latest "my-event" broadcast.
        // Each broadcast replaces the one before.
        final Intent[] last = new Intent[1];
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                last[0] = intent;
            }
        }, new IntentFilter("my-event"));
        ServiceController<MyMediaPlayerService> service = Robolectric.buildService(MyMediaPlayerService.class,
                command(MyMediaPlayerService.START_PLAY).putExtra("songs", AudioJobsTest.FIRST_AUDIO)).create().startCommand(0, 1);
        // Right after the start command the media is still preparing: buffering is true, play is
        // false and the total reads "0:0".
        idleFor(0);
        assertTrue(last[0].getBooleanExtra("buffering", false));
        assertFalse(last[0].getBooleanExtra("isplay", true));
        assertEquals("0:0", last[0].getStringExtra("totalDuration"));

        // Once the media is prepared, 65000 ms shows as "1:5" because seconds are not zero-padded.
        // About 9 s have played, and 9 of 65 s is 13.8 percent, which comes through as progress
        // 13.
        idleFor(9500);
        assertTrue(last[0].getBooleanExtra("isplay", false));
        assertEquals("1:5", last[0].getStringExtra("totalDuration"));
        assertEquals("0:9", last[0].getStringExtra("currentDuration"));
        assertEquals(13, last[0].getIntExtra("progress", -1));

        // While seekTuch is true, no broadcast arrives over 3 s. last is cleared first so that any
        // later broadcast would show up.
        service.withIntent(command(MyMediaPlayerService.SEEK_TO).putExtra("seek", 50).putExtra("seekTuch", true)).startCommand(0, 2);
        last[0] = null;
        idleFor(3000);
        assertNull(last[0]);
        // When the touch is released with seek 50, playback moves to half of 65 s, which is 32.5
        // s. That shows as "0:32" with progress 50.
        service.withIntent(command(MyMediaPlayerService.SEEK_TO).putExtra("seek", 50).putExtra("seekTuch", false)).startCommand(0, 3);
        idleFor(0);
        assertEquals("0:32", last[0].getStringExtra("currentDuration"));
        assertEquals(50, last[0].getIntExtra("progress", -1));

        // After STOP_PLAY, no broadcast arrives over the next 5 s.
        service.withIntent(command(MyMediaPlayerService.STOP_PLAY)).startCommand(0, 4);
        last[0] = null;
        idleFor(5000);
        assertNull(last[0]);
    }

    /**
     * Chooses the service action through a boolean extra set to true under that key.
     */
    private static Intent command(String key) {
        return new Intent(RuntimeEnvironment.getApplication(), MyMediaPlayerService.class).putExtra(key, true);
    }

    @Test
    public void couponStatusFreesTheCourseOrHalvesTheNinetyDayPrice() {
        // With the FREEAUDIO coupon the first four courses are unlocked. Tapping the fourth opens
        // PlayingActivity.
        HomeActivity free = AudioJobsTest.home("free@example.com", "FREEAUDIO");
        RecyclerView list = AudioJobsTest.courseList(free);
        for (int i = 0; i < 4; i++) {
            assertFalse(AudioJobsTest.locked(list, i));
        }
        AudioJobsTest.row(list, 3).performClick();
        assertEquals(PlayingActivity.class.getName(), AudioJobsTest.opened(TestSupport.nextStarted(free)));

        // With the HALFPRICE coupon the second course stays locked, and the 90-day button shows
        // £22.99.
        HomeActivity half = AudioJobsTest.home("half@example.com", "HALFPRICE");
        assertTrue(AudioJobsTest.locked(AudioJobsTest.courseList(half), 1));
        assertEquals("90 days package:\nFor 90 days £22.99", ninetyDayPrice());
    }

    /**
     * Builds the subscription screen for audio_id "2" and returns the label of its 90-day button.
     */
    private static String ninetyDayPrice() {
        SubscriptionActivity subscription = Robolectric.buildActivity(SubscriptionActivity.class,
                new Intent().putExtra("audio_id", "2")).setup().get();
        return ((TextView) subscription.findViewById(R.id.btn_3_month)).getText().toString();
    }
}
