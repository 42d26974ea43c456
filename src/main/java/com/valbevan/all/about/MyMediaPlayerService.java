/*
 * Runs one MediaPlayer inside a started, unbound service that is driven only by intents to
 * onStartCommand. The first START_PLAY creates the player and prepares it asynchronously, and
 * onPrepared then clears the buffering flag and starts playback. Later START_PLAY intents toggle
 * pause and resume. While the player is playing, a Handler on the main looper reposts
 * mUpdateRunnable every second, and each run broadcasts position, duration and progress locally.
 * stop() and onDestroy release the player and cancel pending updates, so the next START_PLAY
 * builds a new player for whatever URL it carries.
 */
package com.valbevan.all.about;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

/**
 * Plays one audio URL for PlayingActivity. START_PLAY starts the "songs" URL, or pauses/resumes
 * it when it is already loaded; STOP_PLAY stops it; SEEK_TO with "seekTuch" false seeks to the
 * "seek" percent. While playing, a "my-event" broadcast reports the state every second, and one
 * with "completeSongs" true reports the end.
 */
public class MyMediaPlayerService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener {
    /**
     * Boolean extra keys. onStartCommand tests them in the order START_PLAY, STOP_PLAY, SEEK_TO,
     * so an intent with several of them set acts only on the first.
     */
    public static final String START_PLAY = "START_PLAY";
    public static final String STOP_PLAY = "STOP_PLAY";
    public static final String SEEK_TO = "SEEK_TO";

    /**
     * Null before the first START_PLAY and again after stop().
     */
    private MediaPlayer mMediaPlayer;
    /**
     * True from prepareAsync until onPrepared. While it is set, pause/resume and seeking are
     * ignored, and updates report zero times instead of asking the unprepared player.
     */
    private boolean mBuffering;
    /**
     * Set by each SEEK_TO. While it is true, sendUpdate broadcasts nothing.
     */
    private boolean mSeekTouch;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Broadcasts once, then reschedules itself a second later only while the player is playing.
     * After a pause the chain ends, and postUpdate must restart it.
     */
    private Runnable mUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            sendUpdate();
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service: returning null means binding is not supported.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is skipped. START_NOT_STICKY means the system does not recreate a killed
        // service unless intents are pending.
        if (intent != null) {
            if (intent.getBooleanExtra(START_PLAY, false)) {
                playOrPause(intent.getStringExtra("songs"));
            } else if (intent.getBooleanExtra(STOP_PLAY, false)) {
                stop();
            } else if (intent.getBooleanExtra(SEEK_TO, false)) {
                // Missing extras default to 0 percent and not touching, so a bare SEEK_TO jumps to
                // the start.
                seek(intent.getIntExtra("seek", 0), intent.getBooleanExtra("seekTuch", false));
            }
        }
        return START_NOT_STICKY;
    }

    /**
     * The songs URL is read only when a new player is built, so a different URL on a later call
     * has no effect until stop(). Calls that arrive while the player is still preparing are
     * ignored.
     */
    private void playOrPause(String songs) {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnCompletionListener(this);
            // If the URL cannot be set, stop() releases the half-built player and the method
            // returns without posting an update.
            try {
                mMediaPlayer.setDataSource(songs);
            } catch (IOException e) {
                stop();
                return;
            }
            // Set before prepareAsync so that seek and sendUpdate see the buffering state at once.
            mBuffering = true;
            mMediaPlayer.prepareAsync();
        } else if (!mBuffering) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
            } else {
                mMediaPlayer.start();
            }
        }
        // During buffering the runnable fires once and does not repost, because isPlaying is
        // false; onPrepared restarts it.
        postUpdate();
    }

    private void stop() {
        // Cancelled first so that no state broadcast follows the stop.
        mHandler.removeCallbacks(mUpdateRunnable);
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mBuffering = false;
    }

    /**
     * While the bar is touched no state is sent, so the thumb stays under the finger; on release
     * the player seeks to the given percent of the audio.
     */
    private void seek(int percent, boolean seekTouch) {
        // Stored even when no seek happens, so a touch mutes updates until the release intent
        // arrives with false.
        mSeekTouch = seekTouch;
        if (!seekTouch && mMediaPlayer != null && !mBuffering) {
            // Duration is widened to long so that duration times percent cannot overflow int. For
            // example, 240000 ms at 25 gives 6000000 / 100 = 60000 ms.
            mMediaPlayer.seekTo((int) ((long) mMediaPlayer.getDuration() * percent / 100));
            postUpdate();
        }
    }

    /**
     * Removing before posting keeps a single once-a-second chain; posting alone would start a
     * second chain and double the broadcasts.
     */
    private void postUpdate() {
        mHandler.removeCallbacks(mUpdateRunnable);
        mHandler.post(mUpdateRunnable);
    }

    private void sendUpdate() {
        if (mMediaPlayer == null || mSeekTouch) {
            return;
        }
        int total = mBuffering ? 0 : mMediaPlayer.getDuration();
        int current = mBuffering ? 0 : mMediaPlayer.getCurrentPosition();
        Intent intent = new Intent("my-event");
        intent.putExtra("isplay", mMediaPlayer.isPlaying());
        intent.putExtra("buffering", mBuffering);
        intent.putExtra("currentDuration", toMinutesSeconds(current));
        intent.putExtra("totalDuration", toMinutesSeconds(total));
        // Uses a long product as well. For example, 90000 of 240000 ms gives 37 through integer
        // division. A zero total, as while buffering, gives 0 instead of dividing by zero.
        intent.putExtra("progress", total > 0 ? (int) ((long) current * 100 / total) : 0);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * "m:s" without padding, the form PlayingActivity resets its labels to ("0:0").
     */
    private String toMinutesSeconds(int millis) {
        // Integer division truncates: 125999 ms gives 2 minutes and 125 % 60 = 5 seconds, which is
        // "2:5".
        return (millis / 60000) + ":" + (millis / 1000 % 60);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Cleared before start, so pause/resume and seeking take effect from here on.
        mBuffering = false;
        mp.start();
        postUpdate();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Ends the update chain. The completion broadcast carries only completeSongs and no
        // position extras.
        mHandler.removeCallbacks(mUpdateRunnable);
        Intent intent = new Intent("my-event");
        intent.putExtra("completeSongs", true);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        // Releases the player so that playback does not outlive the service.
        stop();
        super.onDestroy();
    }
}
