/*
 * Gives a ViewPager one fragment per drawable in PAGES and passes only the page index as an
 * argument. Each fragment looks up its own drawable from that index when it creates its view.
 */
package com.valbevan.all.about.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valbevan.all.about.R;

/**
 * The five tutorial pages, each a picture.
 */
public class TutorialAdapter extends FragmentPagerAdapter {
    /**
     * Page order. getCount follows the array's length, so adding a drawable here adds a page.
     */
    private static final int[] PAGES = {R.drawable.tutorial_page1, R.drawable.tutorial_page2,
            R.drawable.tutorial_page3, R.drawable.tutorial_page4, R.drawable.tutorial_page5};

    public TutorialAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // The index travels in the arguments Bundle, not a constructor parameter, because the
        // system recreates fragments through the no-argument constructor and restores only their
        // arguments; the static nested class allows that.
        TutorialPageFragment mFragment = new TutorialPageFragment();
        Bundle mBundle = new Bundle();
        mBundle.putInt("page", position);
        mFragment.setArguments(mBundle);
        return mFragment;
    }

    @Override
    public int getCount() {
        return PAGES.length;
    }

    /**
     * Shows the picture of the page given in its "page" argument.
     */
    public static class TutorialPageFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View mView = inflater.inflate(R.layout.fragment_tutorial_page, container, false);
            ((ImageView) mView.findViewById(R.id.tutorial_image)).setImageResource(PAGES[getArguments().getInt("page")]);
            return mView;
        }
    }
}
