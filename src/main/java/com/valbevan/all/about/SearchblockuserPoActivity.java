/*
 * Shows the users in the static Myapplication.searchUser list in a ListView under a toolbar whose
 * own TextView reads "Block User". After a block, the adapter calls successView, which shows a
 * toast, sets RESULT_OK and finishes. Leaving through back or the up arrow keeps the default
 * canceled result.
 */
package com.valbevan.all.about;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.valbevan.all.about.Myapplication.Myapplication;
import com.valbevan.all.about.adapter.SearchblockuserListAdapter;
import com.valbevan.all.about.utils.ToastHelper;

/**
 * The users found by BlockuserActivity's search (Myapplication.searchUser); blocking one returns
 * RESULT_OK so the block list reloads.
 */
public class SearchblockuserPoActivity extends AppCompatActivity {

    /**
     * The activity itself, passed to the adapter and to ToastHelper.
     */
    private Context mContext;
    private ListView listview;
    private SearchblockuserListAdapter mSearchblockuserListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchblockuser);
        // The status bar color can only be set from API 21 on. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
        // has to be added and the translucent flag cleared for setStatusBarColor to show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        mContext = this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        TextView mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        // The title goes into the toolbar's custom TextView, and the action bar title is blanked
        // below so that the two do not both appear.
        mTitle.setText("Block User");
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
        // This screen does not load its own data, so Myapplication.searchUser must be filled
        // before it starts.
        mSearchblockuserListAdapter = new SearchblockuserListAdapter(mContext, R.layout.row_searchblockuser, Myapplication.searchUser);
        listview.setAdapter(mSearchblockuserListAdapter);
        mSearchblockuserListAdapter.notifyDataSetChanged();
    }

    /**
     * Called by SearchblockuserListAdapter once the server has blocked the user.
     */
    public void successView() {
        ToastHelper.showToast(mContext, "User blocked successfully");
        // The result has to be set before finish() so that the caller receives RESULT_OK.
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts as back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
