/*
 * Shows a settings screen with two switches and two editable times, each read from and written
 * back through PersistentUser. onCreate styles the status bar and toolbar, then initUi binds the
 * views, fills them with stored values and attaches listeners. A switch change is saved at once,
 * and tapping an edit icon opens a time picker whose chosen time is formatted as a 12-hour string,
 * then saved and shown. A separate row starts BlockuserActivity with a slide animation, and the up
 * arrow simply goes back.
 */
package com.valbevan.all.about;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.valbevan.all.about.utils.PersistentUser;

import java.util.Calendar;

public class SettingsActivity extends AppCompatActivity {
    private SwitchCompat switch1, switch_Slient;
    private TextView bad_time, Morning_time;
    private ImageView edit_Morning_time, edit_bad_time;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Status bar colouring uses window calls added in Lollipop; the translucent flag is
        // cleared so that the colour set here shows instead of a see-through bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        TextView mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        // The title is drawn by the toolbar's own TextView, and the action bar title is blanked
        // below so the text does not appear twice.
        mTitle.setText("Settings");
        // mContext must be set before initUi, because every listener and PersistentUser call made
        // there uses it.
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
        switch1 = (SwitchCompat) findViewById(R.id.switch1);
        switch_Slient = (SwitchCompat) findViewById(R.id.switch_Slient);
        bad_time = (TextView) findViewById(R.id.bad_time);
        Morning_time = (TextView) findViewById(R.id.Morning_time);
        edit_Morning_time = (ImageView) findViewById(R.id.edit_Morning_time);
        edit_bad_time = (ImageView) findViewById(R.id.edit_bad_time);
        // Type 0 targets the morning time and 1 targets bad_time; openTimepiker branches on this
        // value when it saves the result.
        edit_Morning_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTimepiker(0);
            }
        });
        edit_bad_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTimepiker(1);
            }
        });
        Morning_time.setText(PersistentUser.getMorningTime(mContext));
        bad_time.setText(PersistentUser.getBadtime(mContext));
        // Checked states are restored before the listeners are attached, so restoring them does
        // not fire the listeners and write the same values back.
        switch_Slient.setChecked(PersistentUser.isBad(mContext));
        switch1.setChecked(PersistentUser.isMorning(mContext));
        switch1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PersistentUser.setMorning(mContext, isChecked);
            }
        });
        switch_Slient.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PersistentUser.setBad(mContext, isChecked);
            }
        });
        findViewById(R.id.layout_Manage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mContext is this activity, so the casts resolve to itself; the animation slides
                // the new screen in from the right.
                Intent mIntent = new Intent(mContext, BlockuserActivity.class);
                ((Activity)mContext).startActivity(mIntent);
                ((Activity)mContext).overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });
    }

    /**
     * These are filled with the current time each time the picker opens and only seed the dialog's
     * starting hour and minute.
     */
    int mHour;
    int mMinute;

    private void openTimepiker(final int type) {
        Calendar calendar = Calendar.getInstance();
        mHour = calendar.get(Calendar.HOUR_OF_DAY);
        mMinute = calendar.get(Calendar.MINUTE);
        // The final false argument requests a 12-hour picker, which matches the AM/PM string built
        // in the callback.
        TimePickerDialog timePickerDialog = new TimePickerDialog(SettingsActivity.this, new TimePickerDialog.OnTimeSetListener() {

            @Override

            public void onTimeSet(TimePicker view, int hourOfDay,

                                  int minute) {

                String hh_precede = "";
                String mm_precede = "";
                String AM_PM = " AM";

                // Converts the 0–23 hour to 12-hour form: 0 becomes 12 AM, 12 stays 12 PM, and
                // 13–23 lose 12, so 13 becomes 1 PM.
                if (hourOfDay >= 12) {

                    AM_PM = " PM";

                    if (hourOfDay >= 13 && hourOfDay < 24) {

                        hourOfDay -= 12;

                    } else {

                        hourOfDay = 12;

                    }

                } else if (hourOfDay == 0) {

                    hourOfDay = 12;

                }


                // Single digits get a leading zero, so 13:05 yields "01:05 PM" and 0:30 yields
                // "12:30 AM".
                if (minute < 10) {

                    mm_precede = "0";

                }
                if (hourOfDay < 10) {

                    hh_precede = "0";

                }
                // Both branches build the same string; only the stored setting and the TextView
                // that shows it depend on type.
                if (type == 0) {
                    String time = hh_precede + hourOfDay + ":" + mm_precede + minute + AM_PM;
                    PersistentUser.setMorningTime(mContext, time);
                    Morning_time.setText(time);
                } else {
                    String time = hh_precede + hourOfDay + ":" + mm_precede + minute + AM_PM;

                    bad_time.setText(time);
                    PersistentUser.setBadTime(mContext, time);

                }


            }

        }, mHour, mMinute, false);
        timePickerDialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // The up arrow goes through the same back handling as the device back key; other items are
        // left to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }
}
