/*
 * Shows the first-run tutorial as a swipeable pager with a circle indicator and keeps a title and
 * description in step with the current page. The start button records the tutorial as shown in
 * PersistentUser, opens LoginActivity and finishes this screen so that back doesn't return to it.
 */
package com.valbevan.all.about;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.valbevan.all.about.adapter.TutorialAdapter;
import com.valbevan.all.about.pageIndicator.CirclePageIndicator;
import com.valbevan.all.about.utils.PersistentUser;

public class TutorialActivity extends AppCompatActivity{

    private Context mContext;
    public TutorialAdapter mSliderAdapter;
    private   int index=0;
    private TextView start_text,title_text,details_text;
    private ViewPager pager;
    private CirclePageIndicator viewpager_indicator;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        mContext=this;
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP){
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(this.getResources().getColor(R.color.colorPrimaryDark));
        }
        initUi();
    }

    private void initUi() {

        title_text=(TextView)findViewById(R.id.title_text);
        details_text=(TextView)findViewById(R.id.details_text);

        pager = (ViewPager) findViewById(R.id.pager);
        viewpager_indicator = (CirclePageIndicator) findViewById(R.id.viewpager_indicator);
        // Pages come from TutorialAdapter, which is given the support fragment manager; the
        // indicator is then bound to the pager.
        mSliderAdapter = new TutorialAdapter(getSupportFragmentManager());
        pager.setAdapter(mSliderAdapter);
        viewpager_indicator.setViewPager(pager);
        start_text=(TextView)findViewById(R.id.btn_start);
        start_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setSlider runs before the login screen opens, and finish removes the tutorial
                // from the back stack.
                Intent mm=new Intent(TutorialActivity.this,LoginActivity.class);
                PersistentUser.setSlider(mContext);
                startActivity(mm);
                finish();
            }
        });
        // The listener is registered on the indicator bound to the pager above, and onPageSelected
        // reads pager.getCurrentItem() instead of its position argument.
        viewpager_indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                showTitleDetails(pager.getCurrentItem());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });
        // Calling showTitleDetails directly fills in the text for the first page rather than
        // relying on the page listener.
        pager.setCurrentItem(0);
        showTitleDetails(pager.getCurrentItem());
    }

    /**
     * Maps page indices 0 to 4 to fixed title and detail text; any other index, e.g. a sixth page
     * at index 5, leaves the previous text in place.
     */
    public void showTitleDetails(int pageNo) {

        if (pageNo==0){
            title_text.setText("Sign up");
            details_text.setText("To use Loseit! Please signup with valid information.");
        }else  if (pageNo==1){
            title_text.setText("Login");
            details_text.setText("To use Loseit! Please login with valid information.");
        }else  if (pageNo==2){
            title_text.setText("Home");
            details_text.setText("You can enjoy every part of the app, and the Loseit! Audio Course by using the side menu");
        }else  if (pageNo==3){
            title_text.setText("Track Audios");
            details_text.setText("You can find the Loseit! Audio course in the audio section. One audio will unlock for you to listen to each day.");
        }else  if (pageNo==4){
            title_text.setText("Play");
            details_text.setText("Play each audio and change your life with the Loseit! Audio Course.");
        }
    }

}
