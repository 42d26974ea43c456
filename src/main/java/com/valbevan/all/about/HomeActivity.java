/*
 * Decides at launch where the user goes, then hosts the side menu for a signed-in user. onCreate
 * checks PersistentUser first and, for a user who is not logged in, starts another screen and
 * finishes before any layout is set. Otherwise it stores itself in Myapplication.mHomeActivity,
 * builds the toolbar and drawer toggle, wires every menu entry and shows page 0. Menu entries
 * either swap a fragment into content_frame through displayView or start another activity through
 * openActivity, and both close the drawer. Logout clears the stored data and returns to the login
 * screen.
 */
package com.valbevan.all.about;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.valbevan.all.about.Myapplication.Myapplication;
import com.valbevan.all.about.fragment.Audiofragment;
import com.valbevan.all.about.fragment.Couponcodefragment;
import com.valbevan.all.about.fragment.DiscussionFragment;
import com.valbevan.all.about.utils.PersistentUser;

/**
 * The launcher and the hub: routes to the tutorial or the login when nobody is signed in, else
 * shows the side menu and the content frame with the discussion, audio course and coupon code
 * pages.
 */
public class HomeActivity extends AppCompatActivity {

    private Context mContext;
    /**
     * Found in onCreate and rewritten by displayView with the name of each page.
     */
    private TextView mTitle;
    private DrawerLayout mDrawerLayout;
    /**
     * Links the toolbar's home button with the drawer; it is used again in onOptionsItemSelected.
     */
    private ActionBarDrawerToggle mDrawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Not signed in: the tutorial until it has been seen once, then the login screen.
        if (!PersistentUser.isLogged(mContext)) {
            Intent mm;
            if (!PersistentUser.isSlider(mContext)) {
                mm = new Intent(HomeActivity.this, TutorialActivity.class);
            } else {
                mm = new Intent(HomeActivity.this, LoginActivity.class);
            }
            startActivity(mm);
            finish();
            // The return keeps the rest of onCreate from running on a finishing activity that has
            // no layout, where the view lookups would find nothing.
            return;
        }
        setContentView(R.layout.activity_home);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        // Set only after the login check passes, so it is never assigned for a launch that is
        // redirected.
        Myapplication.mHomeActivity = this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("");
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Made after setSupportActionBar, so the toolbar's home button opens the side menu.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.app_name, R.string.app_name);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // Matches the toggle's icon to the drawer's current open or closed state.
        mDrawerToggle.syncState();
        initUi();
        // The discussion page is the start page.
        displayView(0);
    }

    private void initUi() {
        findViewById(R.id.menu_discussion).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayView(0);
            }
        });
        findViewById(R.id.menu_audio).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayView(1);
            }
        });
        findViewById(R.id.menu_coupon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayView(2);
            }
        });
        findViewById(R.id.menu_audio_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(new Intent(mContext, AudioActivity.class));
            }
        });
        findViewById(R.id.menu_blog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(new Intent(mContext, BlogActivity.class));
            }
        });
        findViewById(R.id.menu_notes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(new Intent(mContext, NoteActivity.class));
            }
        });
        findViewById(R.id.menu_faq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(new Intent(mContext, FaqActivity.class));
            }
        });
        findViewById(R.id.menu_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(new Intent(mContext, SettingsActivity.class));
            }
        });
        findViewById(R.id.menu_profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(mContext, UserProfileActivity.class);
                // The signed-in user's own id is passed, so the profile screen opens on this user.
                mIntent.putExtra("user_id", PersistentUser.getUserID(mContext));
                openActivity(mIntent);
            }
        });
        findViewById(R.id.menu_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.closeDrawer(GravityCompat.START);
                // Stored data is cleared before the login screen opens, and finish then removes
                // this screen so back does not return to it.
                PersistentUser.resetAllData(mContext);
                Intent mm = new Intent(HomeActivity.this, LoginActivity.class);
                startActivity(mm);
                finish();
            }
        });
    }

    /**
     * Shows one of the three pages in the content frame: 0 discussion, 1 audio course, 2 coupon
     * code.
     */
    private void displayView(int position) {
        Fragment fragment;
        // Any position other than 1 or 2 falls through to the discussion page.
        if (position == 1) {
            fragment = new Audiofragment();
            mTitle.setText("Audio Course");
        } else if (position == 2) {
            fragment = new Couponcodefragment();
            mTitle.setText("Coupon Code");
        } else {
            fragment = new DiscussionFragment();
            mTitle.setText("Discussion");
        }
        // replace drops whatever page was in content_frame. Nothing is added to the back stack, so
        // back does not step through earlier pages.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        mDrawerLayout.closeDrawer(GravityCompat.START);
    }

    private void openActivity(Intent mIntent) {
        mDrawerLayout.closeDrawer(GravityCompat.START);
        startActivity(mIntent);
        // Called right after startActivity so that the slide animation applies to this transition.
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle handles the home button by opening or closing the drawer; other items go to
        // the default handling.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first, and only a second press leaves the activity.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
}
