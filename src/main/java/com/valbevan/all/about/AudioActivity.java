/*
 * Shows a searchable list of audio items fetched from the server, and sends a tapped item either
 * to playback or to a subscription screen. onCreate styles the window and toolbar. initUi then
 * binds the adapter, wires the item click and the search box, and starts the first fetch.
 * loadPaostData posts to the audio endpoint and hands the body to responseData, which refills the
 * adapter on the UI thread. Both target screens are started with request code 1212, and a
 * RESULT_OK return for that code triggers a fresh fetch.
 */
package com.valbevan.all.about;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valbevan.all.about.Myapplication.Myapplication;
import com.valbevan.all.about.adapter.AudioListAdapter;
import com.valbevan.all.about.model.AudioList;
import com.valbevan.all.about.utils.APIHandler;
import com.valbevan.all.about.utils.BaseUrl;
import com.valbevan.all.about.utils.BusyDialog;
import com.valbevan.all.about.utils.ToastHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AudioActivity extends AppCompatActivity {

  private EditText Search_edit;
  private ListView listview;
  private Context mContext;
  private BusyDialog mBusyDialog;
  private AudioListAdapter mAudioListAdapter;
  private ArrayList<AudioList> audioListArrayList = new ArrayList<>();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_audiolisr);
    // Status bar colouring needs API 21; older devices keep the theme's default bar.
    if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
      Window window = getWindow();
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
      window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
    }
    mContext = this;
    Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
    final TextView mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
    setSupportActionBar(toolbar);
    // The toolbar's own TextView carries the visible title, which is why the action bar title is
    // blanked below.
    mTitle.setText("Loseit! Audio Course");
    getSupportActionBar().setDisplayShowTitleEnabled(true);
    getSupportActionBar().setDisplayShowHomeEnabled(true);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setHomeButtonEnabled(true);
    getSupportActionBar().setTitle("");
    toolbar.setTitleTextColor(getResources().getColor(R.color.white));
    initUi();
  }

  private void initUi() {
    Search_edit = (EditText) findViewById(R.id.Search_edit);
    listview = (ListView) findViewById(R.id.listview);
    // The adapter receives audioListArrayList; later changes go through addAudioList and
    // removeList on the adapter rather than through the field.
    mAudioListAdapter = new AudioListAdapter(mContext, R.layout.row_audiolist, audioListArrayList);
    listview.setAdapter(mAudioListAdapter);
    mAudioListAdapter.notifyDataSetChanged();
    listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AudioList mAudioList = mAudioListAdapter.getItemList(position);
        // Only a free_for_today value of "1" opens the player. Any other value, e.g. "0", opens
        // the subscription screen with the item's id as the audio_id extra.
        if(mAudioList.getFree_for_today().equalsIgnoreCase("1")) {
          // The selected item reaches the player through a static field on Myapplication, not
          // through the Intent.
          Myapplication.mAudioList = mAudioList;
          Intent mIntent = new Intent(mContext, PlayingActivity.class);
          // Request code 1212 is matched in onActivityResult so the list reloads after the started
          // screen returns RESULT_OK.
          startActivityForResult(mIntent, 1212);
          ((Activity) mContext).overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        }else {
          Intent mIntent = new Intent(mContext, SubscriptionActivity.class);
          mIntent.putExtra("audio_id",mAudioList.getId());
          startActivityForResult(mIntent, 1212);
          ((Activity) mContext).overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        }
      }
    });

    Search_edit.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each keystroke re-runs the adapter's filter with the whole current text.
        mAudioListAdapter.getFilter().filter(s.toString());
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });
    loadPaostData();
  }

  public void loadPaostData() {
    // Each request creates a new busy dialog and keeps it in mBusyDialog so responseData can
    // dismiss it.
    mBusyDialog = new BusyDialog(mContext, false, "");
    mBusyDialog.show();
    // The endpoint takes no parameters, but an empty map is still passed to POST.
    HashMap<String, String> params = new HashMap<String, String>();
    String url = BaseUrl.BASE_URL + "audio";
    APIHandler.Instance(mContext).POST(url, params, new APIHandler.RequestComplete() {
      @Override
      public void onRequestComplete(int status_code, String response) {
        // The HTTP status_code is not used; success is judged from the status field inside the
        // JSON body.
        responseData(response);
      }

    });
  }

  public void responseData(final String response) {
    // Parsing and adapter updates run through runOnUiThread, so the list and dialog are touched
    // only on the main thread whatever thread delivers the callback.
    AudioActivity.this.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        try {
          if (mBusyDialog != null) {
            mBusyDialog.dismis();
          }
          // The list is cleared before parsing, so a non-200 status or an unparseable body leaves
          // it empty rather than showing old items.
          mAudioListAdapter.removeList();
          JSONObject mJsonObject = new JSONObject(response);
          int status = mJsonObject.getInt("status");
          if (status == 200) {
            JSONArray array = mJsonObject.getJSONArray("data");
            // getString throws when a key is absent, which ends the loop; rows already added stay
            // visible and the exception message is toasted.
            for (int i = 0; i < array.length(); i++) {
              JSONObject mObject = array.getJSONObject(i);
              AudioList mAudioList = new AudioList();
              mAudioList.setId(mObject.getString("id"));
              mAudioList.setName(mObject.getString("name"));
              mAudioList.setDetails(mObject.getString("details"));
              mAudioList.setImage(mObject.getString("image"));
              mAudioList.setTitle(mObject.getString("title"));
              String mAudio = mObject.getString("audio");
              mAudioList.setAudio(mAudio);
              mAudioList.setIs_deleted(mObject.getString("is_deleted"));
              mAudioList.setCreated_at(mObject.getString("created_at"));
              mAudioList.setUpdated_at(mObject.getString("updated_at"));
              mAudioList.setFree_for_today(mObject.getString("free_for_today"));
              mAudioListAdapter.addAudioList(mAudioList);
            }
          } else {
            // Non-200 replies are read for a message field; if it is missing, the catch below
            // toasts the JSON error instead.
            String message = mJsonObject.getString("message");
            ToastHelper.showToast(mContext, message);
          }
        } catch (Exception e) {
          ToastHelper.showToast(mContext, e.getMessage());
        }
      }
    });

  }

  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result = false;
    int id = item.getItemId();
    switch (id) {
      // The toolbar up arrow behaves like the back button.
      case android.R.id.home:
        onBackPressed();
        result = true;
        break;

      default:
        result = super.onOptionsItemSelected(item);
        break;
    }
    return result;
  }

  @Override
  protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only a RESULT_OK return from a screen started with 1212 refetches; any other result leaves
    // the current list as it is.
    if (resultCode == Activity.RESULT_OK && requestCode == 1212) {
      loadPaostData();
    }
  }


  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }
}
