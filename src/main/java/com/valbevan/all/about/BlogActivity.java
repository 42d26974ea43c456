/*
 * Shows a list of blog posts fetched from the server, with pull-to-refresh. initUi wires the swipe
 * layout's refresh listener and the adapter, then makes the first fetch. Every fetch, first or
 * pulled, goes through loadPaostData. That method clears the list, hides the swipe spinner in
 * favour of a busy dialog and posts to the blogs endpoint. responseData then parses the reply on
 * the UI thread into adapter rows.
 */
package com.valbevan.all.about;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.valbevan.all.about.adapter.BlogListAdapter;
import com.valbevan.all.about.model.BlogList;
import com.valbevan.all.about.utils.APIHandler;
import com.valbevan.all.about.utils.BaseUrl;
import com.valbevan.all.about.utils.BusyDialog;
import com.valbevan.all.about.utils.ToastHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BlogActivity extends AppCompatActivity {

  private ListView listview;
  private Context mContext;
  private boolean flag_loading = false;
  private BusyDialog mBusyDialog;
  private BlogListAdapter mBlogListAdapter;
  private ArrayList<BlogList> allBlogList = new ArrayList<>();
  private SwipeRefreshLayout activity_main_swipe_refresh_layout;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_blog);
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
    // The toolbar TextView carries the title; the action bar's own title is set empty below.
    mTitle.setText("Blog");
    getSupportActionBar().setDisplayShowTitleEnabled(true);
    getSupportActionBar().setDisplayShowHomeEnabled(true);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setHomeButtonEnabled(true);
    getSupportActionBar().setTitle("");
    toolbar.setTitleTextColor(getResources().getColor(R.color.white));
    initUi();
  }

  private void initUi() {
    listview = (ListView) findViewById(R.id.listview);
    activity_main_swipe_refresh_layout = (SwipeRefreshLayout) findViewById(R.id.activity_main_swipe_refresh_layout);
    // A pull gesture triggers the same full reload as the first load; results are replaced, not
    // merged or paged.
    activity_main_swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        loadPaostData();
      }
    });

    // The adapter must exist before loadPaostData runs, because that method clears it before
    // sending the request.
    mBlogListAdapter = new BlogListAdapter(mContext, R.layout.row_blog, allBlogList);
    listview.setAdapter(mBlogListAdapter);
    mBlogListAdapter.notifyDataSetChanged();
    loadPaostData();
  }

  public void loadPaostData() {
    // The list is cleared when the request is sent, not when the reply arrives, so rows disappear
    // while the busy dialog is up.
    mBlogListAdapter.removeList();
    // The swipe spinner is turned off at once because the busy dialog now shows progress. On the
    // first load nothing is refreshing yet, so this step is skipped.
    if (activity_main_swipe_refresh_layout.isRefreshing()) {
      activity_main_swipe_refresh_layout.setRefreshing(false);
    }
    flag_loading = true;
    // A new dialog replaces mBusyDialog on each call; responseData dismisses the one held there
    // when the reply comes.
    mBusyDialog = new BusyDialog(mContext, false, "");
    mBusyDialog.show();
    HashMap<String, String> params = new HashMap<String, String>();
    String url = BaseUrl.BASE_URL + "blogs";
    APIHandler.Instance(mContext).POST(url, params, new APIHandler.RequestComplete() {
      @Override
      public void onRequestComplete(int status_code, String response) {
        // The HTTP status_code is passed in but not checked; responseData relies on the status in
        // the JSON body.
        responseData(response);
      }

    });
  }

  public void responseData(final String response) {
    // The reply is handled on the main thread because it touches the dialog and the adapter.
    BlogActivity.this.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        try {

          if (mBusyDialog != null) {
            mBusyDialog.dismis();
          }
          JSONObject mJsonObject = new JSONObject(response);
          int status = mJsonObject.getInt("status");
          // Only a 200 status fills the list; other statuses leave it empty, and parse errors show
          // their message.
          if (status == 200) {
            JSONArray array = mJsonObject.getJSONArray("data");
            // Every key read below must be present. A missing one throws, which ends the loop,
            // keeps the posts already added and toasts the message.
            for (int i = 0; i < array.length(); i++) {
              JSONObject mObject = array.getJSONObject(i);
              BlogList mBlogList = new BlogList();
              mBlogList.setId(mObject.getString("id"));
              mBlogList.setTitle(mObject.getString("title"));
              mBlogList.setTags(mObject.getString("tags"));
              mBlogList.setCreator_id(mObject.getString("creator_id"));
              mBlogList.setCreatior_type(mObject.getString("creatior_type"));
              mBlogList.setShort_description(mObject.getString("short_description"));
              mBlogList.setDescription(mObject.getString("description"));

              mBlogList.setPromo_image(mObject.getString("promo_image"));
              mBlogList.setBanner(mObject.getString("banner"));
              mBlogList.setStatus(mObject.getString("status"));
              mBlogList.setIs_deleted(mObject.getString("is_deleted"));
              mBlogList.setCreated_at(mObject.getString("created_at"));
              mBlogList.setUpdated_at(mObject.getString("updated_at"));
              mBlogList.setUser_name(mObject.getString("user_name"));
              mBlogListAdapter.addBlogList(mBlogList);
            }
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

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }
}
