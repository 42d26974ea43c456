package com.valbevan.all.about.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The container of a list row; the rows inflate it and the adapters only look it up.
 */
public class SwipeListLayout extends LinearLayout {

    public SwipeListLayout(Context context) {
        super(context);
    }

    /**
     * XML inflation calls this constructor; without it the rows cannot inflate.
     */
    public SwipeListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
