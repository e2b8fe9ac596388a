/*
 * Draws a battery icon bitmap stretched to fill the view, with a translucent rounded bar over it.
 * The bar's width follows the battery level, and the bar turns red at or below 0.2. init loads the
 * bitmap and reads its pixel size at construction. onMeasure derives the scale factors and the
 * full bar bounds from the measured size and resource ratios, and creates the paints;
 * setBatteryLevel then narrows the bar and picks its colour, and onDraw paints the bitmap followed
 * by the bar. setBatteryLevel uses the paint and rectangle that onMeasure creates, so it can only
 * be called after the first measure pass.
 */
package com.cyvetro.lumi.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.cyvetro.lumi.R;

/**
 * View for battery icon/Lumi battery level
 *
 */
public class BatteryView extends View
{
    private int layoutWidth = 0;
    private int layoutHeight = 0;
    private int viewWidth = 0;
    private int viewHeight = 0;
    private int viewX = 0;
    private int viewY = 0;
    private Bitmap bmp;
    private RectF batteryRect;
    private int rectLeft = 0;
    private int rectTop = 0;
    private int rectRight = 0;
    private int rectBottom = 0;
    private float widthScale = 0.0f;
    private float heightScale = 0.0f;
    private float roundRadius = 0.0f;
    private Paint paintView;
    private Paint paintRect;
    private int mViewSource;
    /**
     * The level last set, or -1 before setBatteryLevel is first called.
     */
    private float batteryLevel = -1;

    /**
     * 178 of 255 gives the bar roughly 70% opacity, so the icon shows through it.
     */
    private final int ROUND_RECT_ALPHA_VALUE = 178;

    public BatteryView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // In the layout editor init is skipped, so bmp stays null and onDraw draws nothing.
        if(!isInEditMode())
        {
            init();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);

        layoutWidth = MeasureSpec.getSize(widthMeasureSpec);
        layoutHeight = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());

        TypedValue roundValue = new TypedValue();
        getResources().getValue(R.dimen.battery_rect_round_radius, roundValue, true);
        roundRadius = roundValue.getFloat();

        TypedValue rightValue = new TypedValue();
        getResources().getValue(R.dimen.battery_rect_right_ratio, rightValue, true);

        TypedValue bottomValue = new TypedValue();
        getResources().getValue(R.dimen.battery_rect_bottom_ratio, bottomValue, true);

        // The bar insets scale with the layout: a width of 250 puts the left edge at 10, and a
        // height of 131 puts the top at 20. The right and bottom edges subtract width/ratio and
        // height/ratio, so a right ratio of 5 on a width of 250 puts the right edge at 200.
        rectLeft = (int)(layoutWidth / 25.0f);
        rectTop = (int)(layoutHeight / 6.55f);
        rectRight = (int)(layoutWidth - (layoutWidth / rightValue.getFloat()));
        rectBottom = (int)(layoutHeight - (layoutHeight / bottomValue.getFloat()));

        // Stretches the bitmap's own pixel size, read in init, to the laid-out size; a 100 px wide
        // bitmap in a 250 px layout gets a widthScale of 2.5.
        widthScale = (float)layoutWidth / (float)viewWidth;
        heightScale = (float)layoutHeight / (float)viewHeight;

        paintView = new Paint();
        paintRect = new Paint();
        paintRect.setColor(Color.WHITE);
        paintRect.setAlpha(ROUND_RECT_ALPHA_VALUE);

        // Holds the full-width bar until setBatteryLevel narrows it.
        batteryRect = new RectF();
        batteryRect.set(rectLeft, rectTop, rectRight, rectBottom);

        // A new layout pass keeps the level and colour set before it.
        if(batteryLevel >= 0)
        {
            setBatteryLevel(batteryLevel);
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if(bmp != null)
        {
            canvas.save();

            // Scaling is applied before the translation, so the offset itself is not scaled.
            Matrix mxView = new Matrix();
            mxView.preScale(widthScale, heightScale);
            mxView.postTranslate(viewX, viewY);
            canvas.drawBitmap(bmp, mxView, paintView);
            // Drawn after the bitmap so the bar sits on top of the icon.
            canvas.drawRoundRect(batteryRect, roundRadius, roundRadius, paintRect);

            canvas.restore();
        }
    }

    protected void init()
    {
        mViewSource = getResources().getIdentifier("ind_battery_life", "drawable", getContext().getPackageName());
        bmp = BitmapFactory.decodeResource(getResources(), mViewSource);

        // With inJustDecodeBounds the decoder returns no bitmap and only fills outWidth and
        // outHeight, which onMeasure divides into the layout size.
        BitmapFactory.Options dimensions = new BitmapFactory.Options();
        dimensions.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.drawable.ind_battery_life, dimensions);
        viewWidth = dimensions.outWidth;
        viewHeight = dimensions.outHeight;
    }

    public void setBatteryLevel(float batteryLevel)
    {
        this.batteryLevel = batteryLevel;
        // A level of 0.2 or lower draws red; for example, 0.15 turns the bar red and 0.25 keeps it
        // white.
        if(batteryLevel <= 0.2f)
        {
            paintRect.setColor(Color.RED);
        }
        else
        {
            paintRect.setColor(Color.WHITE);
        }
        // setColor also sets the alpha, so the bar's translucency is set again.
        paintRect.setAlpha(ROUND_RECT_ALPHA_VALUE);

        // The right edge is rectRight times 0.8 times the level, counted from x = 0 rather than
        // from the left inset: with rectRight 200 and a level of 0.5, the bar ends at 80.
        batteryRect.set(rectLeft, rectTop, rectRight * 0.8f * batteryLevel, rectBottom);
        postInvalidate();
    }
}
