/*
 * Stand-in for the MagicTextView of the better_text library, which no registry here serves: a
 * TextView that takes its font from assets/fonts, named by the MagicTextView typeface attribute,
 * and keeps each loaded font in a cache that clearTypefaceCache empties.
 */
package com.qwerjk.better_text;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.cyvetro.lumi.R;

import java.util.HashMap;

public class MagicTextView extends TextView {

    private static final HashMap<String, Typeface> typefaceCache = new HashMap<String, Typeface>();

    /**
     * Only the typeface attribute is read here, unlike the library's MagicTextView, which also
     * draws strokes and shadows from its attributes.
     */
    public MagicTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MagicTextView);
        String fontName = a.getString(R.styleable.MagicTextView_typeface);
        a.recycle();
        if (fontName != null && !isInEditMode()) {
            Typeface tf = typefaceCache.get(fontName);
            if (tf == null) {
                tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName);
                typefaceCache.put(fontName, tf);
            }
            setTypeface(tf);
        }
    }

    public static void clearTypefaceCache() {
        typefaceCache.clear();
    }
}
