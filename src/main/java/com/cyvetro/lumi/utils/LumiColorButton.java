/*
 * A button view, built on DimmableButton, that forces itself square and reports its side length.
 * Each measure pass makes the height equal to the measured width and then passes that width to an
 * optional listener.
 */
package com.cyvetro.lumi.utils;

import android.content.Context;
import android.util.AttributeSet;

/**
 * LumiColorButton
 *
 *
 */
public class LumiColorButton extends DimmableButton {
    public LumiColorButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (isInEditMode()) {
            return;
        }
    }

    public LumiColorButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode()) {
            return;
        }
    }

    public LumiColorButton(Context context) {
        super(context);
        if (isInEditMode()) {
            return;
        }
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // keep the button square
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());

        // The listener runs on every measure pass, so it can receive the same size many times.
        if(lumiColorButtonListener != null)
            lumiColorButtonListener.gotSize(getMeasuredWidth());


    }

    /**
     * Empty override with no super call, so the parent's size-change handling does not run for
     * this class.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    }

    private LumiColorButtonListener lumiColorButtonListener;

    public void setLumiColorButtonListener(LumiColorButtonListener l){
        lumiColorButtonListener = l;
    }

    public interface LumiColorButtonListener {
        void gotSize(int size);
    }
}
