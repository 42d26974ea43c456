/*
 * Shows the audio item held in Myapplication.mAudioList and controls a separate playback service,
 * MyMediaPlayerService, only by sending it intents. On creation it fills the labels from that
 * item, posts a trackAudio request with the item's id, and sends the service a stop command. The
 * play button later sends a start command carrying the audio source. State comes back the other
 * way: local broadcasts on the "my-event" action update the time labels, seek bar and play/pause
 * icon, but only between onResume and onPause, while the receiver is registered. Seek bar touches
 * become seek commands.
 */
package com.valbevan.all.about;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valbevan.all.about.Myapplication.Myapplication;
import com.valbevan.all.about.model.AudioList;
import com.valbevan.all.about.utils.APIHandler;
import com.valbevan.all.about.utils.BaseUrl;
import com.valbevan.all.about.utils.BusyDialog;
import com.valbevan.all.about.utils.NetInfo;
import com.valbevan.all.about.utils.ToastHelper;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Acts as its own seek bar listener so the start and end of a drag can be forwarded to the
 * service.
 */
public class PlayingActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener{
    private Context mContext;
    /**
     * Shown by Listen and dismissed in responseData once the trackAudio response arrives.
     */
    private BusyDialog mBusyDialog;
    private TextView mTitle;
    private TextView songs_title;
    private TextView songs_details;
    private TextView duration_progress;
    private TextView duration_total;
    private SeekBar songProgressBar;
    /**
     * One view serves as both the play trigger and the state display; the click never changes its
     * image, only the broadcast receiver does.
     */
    private ImageView play_paush;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playing);
        // Status bar colouring needs API 21; older devices keep the default window look.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        // Left blank until initUi puts the item's name here.
        mTitle.setText("");
        mContext = this;
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("");
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        initUi();

    }
    private void initUi() {
        // Read once; the click listener captures this local reference, so a later reassignment of
        // Myapplication.mAudioList does not change what this screen plays.
        final AudioList mAudioList=Myapplication.mAudioList ;
        songs_title=(TextView)findViewById(R.id.songs_title);
        songs_details=(TextView)findViewById(R.id.songs_details);
        duration_progress=(TextView)findViewById(R.id.duration_progress);
        duration_total=(TextView)findViewById(R.id.duration_total);
        songProgressBar=(SeekBar)findViewById(R.id.songProgressBar);
        play_paush=(ImageView)findViewById(R.id.play_paush);
        songProgressBar.setOnSeekBarChangeListener(this);
        play_paush.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline the tap only shows a toast and no command reaches the service.
                if (!NetInfo.isOnline(mContext)) {
                    ToastHelper.showToast(mContext, "Internet connection problem");
                } else {
                    if (mAudioList != null) {
                        // Only a start command with the source is sent; the icon changes when the
                        // service broadcasts its state back.
                        playOrPause(mAudioList.getAudio());
                    }
                }
            }
        });
        // The toolbar and the large title both show the item's name.
        mTitle.setText(mAudioList.getName());
        songs_title.setText(mAudioList.getName());
        songs_details.setText(mAudioList.getDetails());
        // Listen reports the item to the server, then Stop sends a stop command, so playback is
        // requested only when the user taps play.
        Listen();
        Stop();
    }
    /**
     * Posts audio_id to the trackAudio endpoint behind a busy dialog. responseData switches to the
     * UI thread itself, so it works whichever thread APIHandler calls back on.
     */
    public void Listen() {
        final AudioList mAudioList = Myapplication.mAudioList;
        mBusyDialog = new BusyDialog(mContext, false, "");
        mBusyDialog.show();

        HashMap<String, String> params = new HashMap<>();
        params.put("audio_id", mAudioList.getId());
        String url = BaseUrl.BASE_URL + "trackAudio";
        APIHandler.Instance(mContext).POST(url, params, new APIHandler.RequestComplete() {
            @Override
            public void onRequestComplete(int responceCode, String response) {
                responseData(response);
            }
        });
    }

    /**
     * Any JSON failure, such as a missing "status", "empty" or "data.msg" key, lands in the catch
     * and its message is toasted. With status 200, empty 0 shows nothing and any other empty value
     * shows data.msg; for example {"status":200,"empty":1,"data":{"msg":"x"}} toasts x, while
     * status 400 toasts the top-level message.
     */
    public void responseData(final String response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Dismissed before parsing so the dialog closes even when the parse below
                    // throws.
                    if (mBusyDialog != null) {
                        mBusyDialog.dismis();
                    }
                    JSONObject mJsonObject = new JSONObject(response);
                    if (mJsonObject.getInt("status") == 200) {
                        int empty = mJsonObject.getInt("empty");
                        if (empty != 0) {
                            JSONObject data = mJsonObject.getJSONObject("data");
                            String error=data.getString("msg");
                            ToastHelper.showToast(mContext,error);
                        }
                    } else {
                        String error=mJsonObject.getString("message");
                        ToastHelper.showToast(mContext,error);
                    }
                } catch (Exception ex) {
                    ToastHelper.showToast(mContext,ex.getMessage());
                }
            }
        });
    }

    /**
     * Asks the service to stop; startService delivers the flag to a running instance or creates
     * one.
     */
    private void Stop() {
        Intent broadcastIntent = new Intent(getApplicationContext(), MyMediaPlayerService.class);
        broadcastIntent.putExtra(MyMediaPlayerService.STOP_PLAY, true);
        startService(broadcastIntent);
    }

    /**
     * The source travels in the "songs" extra next to the START_PLAY flag.
     */
    private void playOrPause(String songs) {
        Intent broadcastIntent = new Intent(getApplicationContext(), MyMediaPlayerService.class);
        broadcastIntent.putExtra(MyMediaPlayerService.START_PLAY, true);
        broadcastIntent.putExtra("songs", songs);
        startService(broadcastIntent);
    }

    /**
     * Handles two payloads: completeSongs true resets the screen to 0:0, zero progress and the
     * play icon; otherwise the extras carry the playing flag, the two formatted times and the
     * progress value.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean completeSongs = intent.getBooleanExtra("completeSongs", false);
            if (!completeSongs) {
                boolean isPlaying = intent.getBooleanExtra("isplay", false);
                String currentDuration = intent.getStringExtra("currentDuration");
                String totalDuration = intent.getStringExtra("totalDuration");
                // Defaults to 0 when absent, which moves the bar back to the start.
                int progress = intent.getIntExtra("progress", 0);

                duration_total.setText("" + totalDuration);
                duration_progress.setText("" + currentDuration);
                // Playing shows the pause image and stopped shows the play image, so the icon
                // always offers the opposite action.
                if (isPlaying) {
                    play_paush.setVisibility(View.VISIBLE);
                    play_paush.setImageResource(R.drawable.puse);
                } else {
                    play_paush.setVisibility(View.VISIBLE);
                    play_paush.setImageResource(R.drawable.play_btn);
                }
                songProgressBar.setProgress(progress);
            } else {
                duration_total.setText("0:0");
                duration_progress.setText("0:0");
                songProgressBar.setProgress(0);
                play_paush.setVisibility(View.VISIBLE);
                play_paush.setImageResource(R.drawable.play_btn);
            }
        }
    };
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    /**
     * Sent when a drag begins, with the position before the drag and seekTuch true;
     * onStopTrackingTouch sends the final position with seekTuch false, so the service can tell
     * the two ends of a drag apart.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        Intent broadcastIntent = new Intent(getApplicationContext(), MyMediaPlayerService.class);
        broadcastIntent.putExtra(MyMediaPlayerService.SEEK_TO, true);
        broadcastIntent.putExtra("seek", seekBar.getProgress());
        broadcastIntent.putExtra("seekTuch", true);
        startService(broadcastIntent);


    }

    /**
     * Carries the position where the user released the thumb.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        Intent broadcastIntent = new Intent(getApplicationContext(), MyMediaPlayerService.class);
        broadcastIntent.putExtra(MyMediaPlayerService.SEEK_TO, true);
        broadcastIntent.putExtra("seek", seekBar.getProgress());
        broadcastIntent.putExtra("seekTuch", false);
        startService(broadcastIntent);

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        // The toolbar's up arrow behaves like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered on every resume and unregistered on every pause.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("my-event"));
    }

    /**
     * Unregistering here means broadcasts sent while the screen is paused are not applied to its
     * views.
     */
    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

}
