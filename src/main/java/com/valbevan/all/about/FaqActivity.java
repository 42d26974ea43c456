/*
 * Shows the server's FAQ list in an expandable list. initUi sets up pull-to-refresh and the list,
 * then loadPaostData POSTs an empty form to the faqs endpoint. The reply goes to responseData,
 * which parses it on the main thread and rebuilds the list through showListData. Each FAQ becomes
 * its own group, and that group's only child is the same entry.
 */
package com.valbevan.all.about;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.valbevan.all.about.adapter.FaqListAdapter;
import com.valbevan.all.about.model.FaqList;
import com.valbevan.all.about.utils.APIHandler;
import com.valbevan.all.about.utils.BaseUrl;
import com.valbevan.all.about.utils.BusyDialog;
import com.valbevan.all.about.utils.ToastHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FaqActivity extends AppCompatActivity {
    private Context mContext;
    private BusyDialog mBusyDialog;
    private ArrayList<FaqList> allFaqList = new ArrayList<>();
    /**
     * Maps each FAQ to a one-item child list holding that same entry, as built in responseData.
     */
    private HashMap<FaqList, ArrayList<FaqList>> allGroups = new HashMap<>();
    private ExpandableListView listview;
    private FaqListAdapter mFaqListAdapter;
    private SwipeRefreshLayout activity_main_swipe_refresh_layout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);


        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        mContext = this;
        Toolbar mToolbar = (Toolbar) findViewById(R.id.tool_bar);
        TextView mTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(mToolbar);
        mTitle.setText("FAQ");

        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("");
        mToolbar.setTitleTextColor(getResources().getColor(R.color.white));

        initUi();
    }

    private void initUi() {

        activity_main_swipe_refresh_layout = (SwipeRefreshLayout) this.findViewById(R.id.activity_main_swipe_refresh_layout);
        // A pull reloads the whole list through loadPaostData.
        activity_main_swipe_refresh_layout.setOnRefreshListener( new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadPaostData();
            }
        });

        listview = (ExpandableListView) findViewById(R.id.listview);
        // Posted, so it runs once the list is laid out and getRight and getWidth are known; the
        // indicator then sits at the right side.
        listview.post(new Runnable() {
            @Override
            public void run() {
                // For example, a list 1080 pixels wide placed at x 0 has a right edge of 1080, so
                // the indicator spans pixels 1040 to 1080.
                listview.setIndicatorBounds(listview.getRight() - 40, listview.getWidth());
            }
        });
        loadPaostData();

    }

    /**
     * Stops the pull spinner at once and shows the busy dialog instead, which responseData
     * dismisses. The request sends no form fields.
     */
    public void loadPaostData()
    {
        if (activity_main_swipe_refresh_layout.isRefreshing())
        {
            activity_main_swipe_refresh_layout.setRefreshing(false);
        }

        mBusyDialog = new BusyDialog(mContext, false, "");
        mBusyDialog.show();

        HashMap<String, String> params = new HashMap<>();
        String url = BaseUrl.BASE_URL + "faqs";

        APIHandler.Instance(mContext).POST(url, params, new APIHandler.RequestComplete()
        {
            @Override
            public void onRequestComplete(int code, String response)
            {
                Log.w("response", response.toString());
                responseData(response);
            }
        });
    }


    /**
     * Can be called from any thread, since all its work is posted to the UI thread. The lists are
     * cleared first, so a refresh replaces the entries rather than adding to them. The busy dialog
     * is dismissed before parsing, so it closes even when parsing fails.
     */
    public void responseData(final String response)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try
                {
                    allFaqList.clear();
                    allGroups.clear();

                    if (mBusyDialog != null) {
                        mBusyDialog.dismis();
                    }

                    JSONObject mJsonObject = new JSONObject(response);
                    // Status 200 builds the list. Any other status shows the server's message, and
                    // a reply that is not JSON or lacks a field shows the exception message.
                    int status = mJsonObject.getInt("status");

                    if (status  == 200)
                    {


                        JSONArray data = mJsonObject.getJSONArray("data");

                        for(int index = 0 ; index < data.length() ; index++)
                        {
                            ArrayList<FaqList> _allFaqList = new ArrayList<>();

                            JSONObject mObject = data.getJSONObject(index);
                            FaqList mFaqList = new FaqList();
                            mFaqList.setId(mObject.getString("id"));
                            mFaqList.setTitle(mObject.getString("title"));
                            mFaqList.setDescription(mObject.getString("description"));
                            mFaqList.setCreated_at(mObject.getString("created_at"));
                            mFaqList.setUpdated_at(mObject.getString("updated_at"));

                            _allFaqList.add(mFaqList);
                            allFaqList.add(mFaqList);
                            // Each entry is its own group key, paired with a one-item child list.
                            allGroups.put(mFaqList, _allFaqList);
                        }
                        showListData();
                    } else {
                        String error = mJsonObject.getString("message");
                        ToastHelper.showToast(mContext, error);
                    }

                }catch (Exception ex){
                    ToastHelper.showToast(mContext, ex.getMessage());
                }
            }
        });
    }

    public void showListData()
    {
        // A new adapter is made on every load and given the freshly filled list and map.
        mFaqListAdapter = new FaqListAdapter(this , allFaqList , allGroups);
        listview.setAdapter(mFaqListAdapter);
        mFaqListAdapter.notifyDataSetChanged();
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isDone = false;
        // The toolbar's up arrow acts like back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            isDone = true;
        } else {
            isDone = super.onOptionsItemSelected(item);
        }

        return isDone;
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }


}
