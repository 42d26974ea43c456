/*
 * Shows a block list fetched from the server, plus a search box whose matches open a separate
 * screen. initUi binds the adapter, wires the send button to the user search and loads the block
 * list through WebRequest. A search reply with matches is stored in Myapplication.searchUser and
 * opens SearchblockuserPoActivity with request code 1000. A RESULT_OK return for that code reloads
 * the block list. Both requests show a busy dialog held in mBusyDialog and handle their reply on
 * the UI thread.
 */
package com.valbevan.all.about;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valbevan.all.about.Myapplication.Myapplication;
import com.valbevan.all.about.adapter.BlockuserListAdapter;
import com.valbevan.all.about.model.Userlist;
import com.valbevan.all.about.utils.APIHandler;
import com.valbevan.all.about.utils.BaseUrl;
import com.valbevan.all.about.utils.BusyDialog;
import com.valbevan.all.about.utils.ToastHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BlockuserActivity extends AppCompatActivity {

  private BlockuserListAdapter mBlockuserListAdapter;
  private EditText edit_comment;
  private Context mContext;
  private BusyDialog mBusyDialog;
  private ListView listviewcomment;
  private ArrayList<Userlist> allUserlist = new ArrayList<>();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_blockuser);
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
    mTitle.setText("Manage Blocking");
    getSupportActionBar().setDisplayShowTitleEnabled(true);
    getSupportActionBar().setDisplayShowHomeEnabled(true);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setHomeButtonEnabled(true);
    getSupportActionBar().setTitle("");
    initUi();
  }

  private void initUi() {
    edit_comment = (EditText) findViewById(R.id.edit_comment);
    listviewcomment = (ListView) findViewById(R.id.listviewcomment);
    // The adapter is given allUserlist; responseData fills it through addUserlist and clears it
    // through removeList.
    mBlockuserListAdapter = new BlockuserListAdapter(mContext, R.layout.row_commentlsit, allUserlist);
    listviewcomment.setAdapter(mBlockuserListAdapter);
    mBlockuserListAdapter.notifyDataSetChanged();
    findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The text is trimmed, so input made only of spaces counts as empty and shows the prompt
        // instead of sending a request.
        String mEmail = edit_comment.getText().toString().trim();
        if (mEmail.length() > 0) {
          WebRequestForSearchUser(mEmail);
        } else {
          ToastHelper.showToast(mContext, "Please  your user name");
        }

      }
    });
    // The block list is loaded once when the screen is built, and again after the search screen
    // returns RESULT_OK.
    WebRequest();


  }

  public void WebRequestForSearchUser(String mSearchTerm) {
    // Each request creates a new dialog and overwrites mBusyDialog; a reply dismisses whichever
    // dialog the field holds when it arrives.
    mBusyDialog = new BusyDialog(mContext, false, "");
    mBusyDialog.show();
    HashMap<String, String> params = new HashMap<String, String>();
    // The trimmed text is sent as search_term.
    params.put("search_term", mSearchTerm);
    String url = BaseUrl.BASE_URL + "searchUser";
    APIHandler.Instance(mContext).POST(url, params, new APIHandler.RequestComplete() {
      @Override
      public void onRequestComplete(int status_code, String response) {
        // As with the block list request, the HTTP status_code is not used; the body's status
        // field decides.
        responseDataSearchuser(response);
      }

    });
  }

  public void responseDataSearchuser(final String response) {
    BlockuserActivity.this.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        try {

          if (mBusyDialog != null) {
            mBusyDialog.dismis();
          }
          // Matches go into a separate local list, so a search leaves the displayed block list
          // untouched.
          ArrayList<Userlist> searchUser = new ArrayList<>();
          JSONObject mJsonObject = new JSONObject(response);
          int status = mJsonObject.getInt("status");
          if (status == 200) {
            JSONArray array = mJsonObject.getJSONArray("data");
            for (int i = 0; i < array.length(); i++) {
              JSONObject mObject = array.getJSONObject(i);
              Userlist mUserlist = new Userlist();
              mUserlist.setId(mObject.getString("id"));
              mUserlist.setName(mObject.getString("name"));
              mUserlist.setImage(mObject.getString("image"));
              searchUser.add(mUserlist);
            }
            // A 200 reply with an empty data array, e.g. no user by that name, shows a toast
            // instead of opening the results screen.
            if (searchUser.size()>0) {
              // The results reach the next screen through a static field on Myapplication, not
              // through the Intent.
              Myapplication.searchUser = searchUser;
              Intent mIntent = new Intent(mContext, SearchblockuserPoActivity.class);
              // Request code 1000 ties this launch to the reload in onActivityResult.
              startActivityForResult(mIntent, 1000);
              ((Activity) mContext).overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            } else {
              ToastHelper.showToast(mContext, "Don't match any user");
            }

          } else {
            String message = mJsonObject.getString("message");
            ToastHelper.showToast(mContext, message);
          }
        } catch (Exception e) {
          ToastHelper.showToast(mContext, e.getMessage());
        }

      }
    });

  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only a RESULT_OK return for request code 1000 refetches the block list; other codes and
    // results are ignored here.
    if (resultCode == Activity.RESULT_OK && requestCode == 1000) {
      WebRequest();
    }

  }

  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result = false;
    int id = item.getItemId();
    switch (id) {
      // The toolbar up arrow acts as the back button.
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

  public void WebRequest() {
    mBusyDialog = new BusyDialog(mContext, false, "");
    mBusyDialog.show();
    HashMap<String, String> params = new HashMap<String, String>();
    String url = BaseUrl.BASE_URL + "blockList";
    APIHandler.Instance(mContext).POST(url, params, new APIHandler.RequestComplete() {
      @Override
      public void onRequestComplete(int status_code, String response) {
        responseData(response);
      }

    });
  }

  public void responseData(final String response) {
    BlockuserActivity.this.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        try {
          // The raw body is logged at warning level before parsing.
          Log.w("response", response);
          if (mBusyDialog != null) {
            mBusyDialog.dismis();
          }
          // Clearing first means any failure below leaves the list empty rather than showing the
          // previous block list.
          mBlockuserListAdapter.removeList();
          JSONObject mJsonObject = new JSONObject(response);
          int status = mJsonObject.getInt("status");
          if (status == 200) {
            // The empty flag guards the data array. A value of 0 means entries follow; any other
            // value, e.g. 1, leaves the cleared list empty without reading data.
            int empty = mJsonObject.getInt("empty");
            if (empty == 0) {

              JSONArray array = mJsonObject.getJSONArray("data");
              // Each entry needs id, name and image. A missing key throws, which stops the loop,
              // keeps the rows already added and toasts the error.
              for (int i = 0; i < array.length(); i++) {

                Userlist mUserlist = new Userlist();
                JSONObject mObject = array.getJSONObject(i);
                mUserlist.setId(mObject.getString("id"));
                mUserlist.setName(mObject.getString("name"));
                mUserlist.setImage(mObject.getString("image"));
                mBlockuserListAdapter.addUserlist(mUserlist);
              }
            }

          } else {
            // A non-200 reply shows the server's message field as a toast.
            String message = mJsonObject.getString("message");
            ToastHelper.showToast(mContext, message);
          }
        } catch (Exception e) {
          ToastHelper.showToast(mContext, e.getMessage());
        }

      }
    });

  }
}
