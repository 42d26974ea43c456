/*
 * Draws the dividers in onDrawOver, after the rows, so each line sits on top of the row content at
 * the child's bottom edge. Lines span the RecyclerView between its left and right padding, in the
 * color set once in the constructor.
 */
package com.valbevan.all.about.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valbevan.all.about.R;

/**
 * Draws a 1px divider line under each row of a RecyclerView.
 */
public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {
    private Paint mPaint = new Paint();

    public SimpleDividerItemDecoration(Context context) {
        mPaint.setColor(ContextCompat.getColor(context, R.color.gray));
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        // Only attached children are visited, so only the rows on screen get a line.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // No space is reserved through getItemOffsets, so the line overlaps whatever is drawn
            // just below the row.
            c.drawRect(left, child.getBottom(), right, child.getBottom() + 1, mPaint);
        }
    }
}
