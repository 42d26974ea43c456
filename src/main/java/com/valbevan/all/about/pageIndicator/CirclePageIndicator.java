/*
 * Draws a row of dots, one per page of the attached ViewPager's adapter, filling the dot for the
 * current page and outlining the rest. setViewPager must run before anything shows, because
 * onMeasure and onDraw treat a missing pager or adapter as zero pages. setViewPager registers this
 * view as the pager's page-change listener and copies the pager's current item. After that,
 * onPageSelected moves the filled dot and redraws, and each of the three page callbacks is
 * forwarded to the optional listener given later. notifyDataSetChanged re-measures and redraws
 * after the adapter's page count changes.
 */
package com.valbevan.all.about.pageIndicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.valbevan.all.about.R;

/**
 * One dot a page of the pager, the current one filled. It listens to the pager and passes every
 * page event on to the listener given to setOnPageChangeListener.
 */
public class CirclePageIndicator extends View implements PageIndicator {
    /**
     * Dot radius in pixels, 4dp scaled by density; each page takes a slot 3 radii wide (a 2-radius
     * dot plus one radius of gap).
     */
    private final float mRadius;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    /**
     * Index of the dot drawn filled; set from the pager's current item, from setCurrentItem and
     * from onPageSelected.
     */
    private int mCurrentPage;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRadius = 4 * getResources().getDisplayMetrics().density;
        mPaint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
        // The outline is a third of the radius thick; onDraw shrinks each circle by half that
        // width so the outline stays inside the dot's 2-radius box.
        mPaint.setStrokeWidth(mRadius / 3);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // No pager or adapter measures as zero dots, so the view only wants its padding plus one
        // pixel.
        int count = mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
        // For example, 5 pages at radius 8 want 5 * 3 * 8 = 120px plus padding, plus 1 against
        // truncation; resolveSize lets the parent's spec cap or override it.
        int width = (int) (getPaddingLeft() + getPaddingRight() + count * 3 * mRadius + 1);
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return;
        }
        int count = mViewPager.getAdapter().getCount();
        // Centres the row in the padded width; with 5 pages, radius 8 and a 200px unpadded view,
        // left is (200 - 120) / 2 = 40 and the first centre falls at 40 + 1.5 * 8 = 52.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - count * 3 * mRadius) / 2;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            // The paint is shared by all dots, so its style is set again for every dot.
            mPaint.setStyle(i == mCurrentPage ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(left + (3 * i + 1.5f) * mRadius, cy, mRadius - mPaint.getStrokeWidth() / 2, mPaint);
        }
    }

    @Override
    public void setViewPager(ViewPager view) {
        mViewPager = view;
        // Without this registration, swipes would not reach onPageSelected and the dots would not
        // follow the pager; the pager passed in must be non-null.
        mViewPager.addOnPageChangeListener(this);
        mCurrentPage = mViewPager.getCurrentItem();
        // The dot count, and so the measured width, comes from this pager's adapter, hence a
        // layout pass as well as a redraw.
        requestLayout();
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        // The pager is moved first; its own selection callback may also set mCurrentPage to the
        // same value.
        mViewPager.setCurrentItem(item);
        mCurrentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        requestLayout();
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Only a selection moves the filled dot; scroll callbacks are forwarded without a redraw.
        mCurrentPage = position;
        invalidate();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
