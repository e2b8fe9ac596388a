/*
 * A button that takes its typeface from an assets font named in XML, draws its background at half
 * opacity while disabled, and darkens the background while pressed. init reads the font once from
 * the constructors. The alpha is reapplied on every draw so it follows the enabled state, and
 * touch handling sets a grey multiply filter on press and a white one on release or cancel. These
 * paths assume a background drawable is set.
 */
package com.cyvetro.lumi.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.cyvetro.lumi.R;

public class DimmableButton extends AutoScaleButton {

    /**
     * Without attributes no font is loaded and the inherited typeface stays.
     */
    public DimmableButton(Context context){
        super(context);
        init(null);
    }

    public DimmableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public DimmableButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    /**
     * 255 draws the background fully opaque; 128 draws it at about half opacity.
     */
    private final int ALPHA_FOR_NORMAL = 255;
    private final int ALPHA_FOR_DISABLE = 128;

    public void init(AttributeSet attrs){

        if (attrs != null){
            final TypedArray styledAttributes = getContext().obtainStyledAttributes(attrs, R.styleable.MagicTextView);
            // index 8 of the MagicTextView styleable holds the font file name
            String fontName = styledAttributes.getString(R.styleable.MagicTextView_typeface);
            if (null != fontName && !isInEditMode()) {
                // A name such as "a.ttf" loads fonts/a.ttf from the assets; the layout editor
                // skips this.
                Typeface tf = Typeface.createFromAsset(getContext().getAssets(), String.format("fonts/%s", fontName));
                setTypeface(tf);
            }
            // Returns the attribute array for reuse, so it must come after the last read from it.
            styledAttributes.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Applied on every draw so the background tracks setEnabled without a separate hook.
        getBackground().setAlpha(isEnabled() ? ALPHA_FOR_NORMAL : ALPHA_FOR_DISABLE);
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The superclass handles the event first, so click behaviour is unchanged and this method
        // only adds the tint.
        boolean handled = super.onTouchEvent(event);

        if(isEnabled() && isClickable())
        {
            if (event.getAction() == MotionEvent.ACTION_DOWN)
            {
                // Multiplying by grey darkens every colour channel while the finger is down.
                getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                invalidate();
            }
            else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
            {
                // Multiplying by white leaves the colours unchanged, which undoes the press tint.
                getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                invalidate();
            }
        }

        return handled;
    }
}
