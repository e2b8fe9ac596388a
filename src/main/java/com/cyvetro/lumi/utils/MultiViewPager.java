/*
 * A ViewPager with no behaviour of its own; the two constructors let it be built in code or
 * inflated from a layout.
 */
package com.cyvetro.lumi.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the stunt and tutorial overlays.
 */
public class MultiViewPager extends ViewPager {

    public MultiViewPager(Context context) {
        super(context);
    }

    public MultiViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
