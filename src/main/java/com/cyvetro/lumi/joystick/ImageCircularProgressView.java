/*
 * Shows circular progress as a pie wedge cut from the view's background image. init takes the
 * background bitmap. onSizeChanged wraps it in a shader whose matrix places it in the view and
 * records its mapped bounds as the oval. onDraw fills a wedge of that oval with the image,
 * sweeping 360 × progress degrees. Every setProgress overload ends in drawCircularImageBar without
 * animation; that method only sets a blank bitmap and stores progress.
 */
package com.cyvetro.lumi.joystick;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

import com.cyvetro.lumi.utils.ImageUtils;

@SuppressLint("NewApi")
public class ImageCircularProgressView extends CircularProgressView {

    private Paint mPaint, mTextPaint;
    private RectF mOval;
    private Bitmap mBitmap;

    public ImageCircularProgressView(Context context) {
        super(context);

        // Runs after the superclass constructor, whose init(Context) has already set the sizes and
        // colors used below.
        init();
    }

    public ImageCircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public ImageCircularProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    public void init(){

        // The background must be a BitmapDrawable or the cast throws. When there is no background,
        // mPaint and mOval stay null, and onDraw draws nothing.
        BitmapDrawable aBitmapDrawable = (BitmapDrawable)this.getBackground();
        if (aBitmapDrawable != null) {
            mBitmap = aBitmapDrawable.getBitmap();

            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

            mOval = new RectF();
            
            mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mTextPaint.setTextSize(48);
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            mTextPaint.setColor(0xFFFFAA00);			// orange
            mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);

            // the background bitmap is drawn by the shader, so remove the background itself
            setBackgroundResource(0);
        }

        // Starts at full progress, a complete disc of the image, using the width and height set by
        // the superclass.
        setProgress(1.0f);

        scaleX = 1.0f;
        scaleY = 1.0f;
    }
    
    @Override
    public void setScale(float x, float y) {
    	scaleX = x;
		scaleY = y;
		
		// rescale image circular progress view according to scale
		FrameLayout.LayoutParams aLayoutParams = (FrameLayout.LayoutParams) this.getLayoutParams();
		
		// Multiplies the current layout size, so calls compound: a 200-pixel width scaled by 1.5
		// becomes 300, and a second call makes it 450. The view must already have FrameLayout
		// params.
		aLayoutParams.width *= scaleX;
		aLayoutParams.height *= scaleY;
		
		this.setLayoutParams(aLayoutParams);
    }

    @Override
    public void setProgress(float newProgress) {
    	setProgress(newProgress, false);
    }
    
    @Override
    public void setProgress(float newProgress, boolean animated){
		setProgress(newProgress, animated, 0.0f);
	}

	@Override
	public void setProgress(float newProgress, boolean animated, float initalDelay){
		setProgress(newProgress, animated, initalDelay, null);
	}
	
	/**
	 * animated and initalDelay are ignored: the new value is drawn at once, with no clamping to
	 * the 0 to 1 range here.
	 */
	@Override
	public void setProgress(final float newProgress, boolean animated, final float initalDelay, final String str) {
		
		drawCircularImageBar(newProgress, str);
		
		return;
	}

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (mBitmap != null) {
            DisplayMetrics dm = getResources().getDisplayMetrics();

            Matrix aMatrix = new Matrix();

            // The bitmap's share of this 210dp reference square sets its size in the view,
            // centred. For example, with scaledDensity 2 the square is 420 px, and a 210 px bitmap
            // in a 300 px view gets a dst running from 75 to 225.
            float defaultImageWidthHeight = 420 * dm.scaledDensity / 2;	// 210dp

            RectF src = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
            RectF dst = new RectF((defaultImageWidthHeight - mBitmap.getWidth()) / defaultImageWidthHeight / 2 * w,
                    (defaultImageWidthHeight - mBitmap.getHeight()) / defaultImageWidthHeight / 2 * h,
                    (defaultImageWidthHeight - mBitmap.getWidth()) / defaultImageWidthHeight / 2 * w + (int) (w * (mBitmap.getWidth()/defaultImageWidthHeight)),
                    (defaultImageWidthHeight - mBitmap.getHeight()) / defaultImageWidthHeight / 2 * h + (int) (h * (mBitmap.getHeight()/defaultImageWidthHeight)));
            // CENTER keeps the aspect ratio inside dst, so a bitmap that isn't square is centred
            // within it.
            aMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);

            Shader shader = new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            shader.setLocalMatrix(aMatrix);

            mPaint.setShader(shader);

            // The oval is the bitmap's bounds after mapping, so the wedge covers exactly the drawn
            // image.
            aMatrix.mapRect(mOval, src);
        }
    }

    @Override
    protected void drawCircularImageBar(float barProgress, String str) {
        // do the recycle first
        ImageUtils.unloadImageView(this);

        // No arc is painted into this bitmap; the visible wedge comes from onDraw, using the
        // progress stored below.
        Bitmap aBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        setImageBitmap(aBitmap);
        
        progress = barProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // -90 starts at twelve o'clock and the sweep runs clockwise, e.g. progress 0.25 gives 90
        // degrees. useCenter set to true fills a wedge. Without a bitmap background there is no
        // image, oval or paint, and nothing is drawn.
        if (mBitmap != null) {
            // onDraw doesn't call the ImageView drawing, so only this wedge appears on screen.
            canvas.drawArc(mOval, -90, 360.0f * progress, true, mPaint);
        }
    }

}
