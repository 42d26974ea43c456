/*
 * Defines a ViewPager page indicator that receives page-change events itself, binds to a pager,
 * selects items, accepts another listener and refreshes.
 */
package com.valbevan.all.about.pageIndicator;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {

    public void setViewPager(ViewPager view);

    public void setViewPager(ViewPager view, int initialPosition);

    public void setCurrentItem(int item);

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    public void notifyDataSetChanged();
}
