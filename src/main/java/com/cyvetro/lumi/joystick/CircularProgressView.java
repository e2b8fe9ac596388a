package com.cyvetro.lumi.joystick;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.cyvetro.lumi.utils.ImageUtils;
import com.cyvetro.lumi.utils.LumiConfig;

/**
 * An ImageView that shows progress by replacing its image with a newly created bitmap on every
 * draw.
 */
public class CircularProgressView extends ImageView {

	protected float progress;
	protected int progressTintColor, trackTintColor;
	protected int width = 246;
	protected int height = 246;
	protected int strokeWidth = 10;
	protected int boundary = 20;
	protected float thicknessRatio;
	protected int clockwiseProgress, indeterminate, roundedCorners, textSize = 60;
	protected boolean isReverse;
	protected float indeterminateDuration;
	protected volatile Thread threadAnimating;
	protected float scaleX, scaleY;
	
	
	public CircularProgressView(Context context) {
		super(context);
		init(context);
	}

	public CircularProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CircularProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}
	
	public void init(Context context) {
		progress = 0.0f;
		trackTintColor = Color.parseColor("#c4c4c4");
		progressTintColor = Color.parseColor("#FFDB4C");
		
		// These dp conversions replace the pixel defaults given in the field declarations.
		width = (int) LumiConfig.getInstance().pxFromDp(getContext(), 123);
		height = (int) LumiConfig.getInstance().pxFromDp(getContext(), 123);
		strokeWidth = (int) LumiConfig.getInstance().pxFromDp(getContext(), 5);
		boundary = (int) LumiConfig.getInstance().pxFromDp(getContext(), 10);
	}
	
	public void setScale(float x, float y) {
		scaleX = x;
		scaleY = y;
	}
	
	public void setProgress(float progress) {
		setProgress(progress, false);
	}
	
	public void setProgress(float progress, boolean animated){
		setProgress(progress, animated, 0.0f);
	}

	public void setProgress(float newProgress, boolean animated, float initalDelay){
		setProgress(newProgress, animated, initalDelay, null);
	}
	
	public void setProgress(final float newProgress, boolean animated, final float initalDelay, final String str) {
		// Starting a new update interrupts any running animation thread, cutting short its current
		// sleep; that thread then stops, as it is no longer the one in threadAnimating.
		if (threadAnimating != null) {
			threadAnimating.interrupt();
			threadAnimating = null;
		}
		
		final float fromValue = progress;
		// Progress is clamped to the range 0 to 1.
		final float toValue = Math.min(Math.max(newProgress, 0.0f), 1.0f);
		
		if (animated == true) {
			// Duration in seconds equals the distance to travel, with a minimum of 0.15. Going
			// from 0.2 to 0.8 takes 0.6 s, and going from 0.5 to 0.55 takes 0.15 s.
			final float duration = Math.max(Math.abs(fromValue - toValue), 0.15f);
			final float beginTime = initalDelay;
			// Step per 5 ms tick so the distance is covered within the duration. For 0.2 to 0.8
			// that is 0.005 per tick over about 120 ticks.
			final float offsetValue = (toValue - fromValue) / duration * 0.005f;
			Runnable animationTask = new Runnable() {
				@Override
				public void run() {
					
					if (beginTime > 0.0f) {
						try {
							// initalDelay is in seconds.
							Thread.sleep((long) (1000.0f*beginTime));
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					
					float currentTime = 0.0f;

					do {
						// Drawing changes the view, so it is posted to the UI thread; this cast
						// requires the context to be an Activity.
						if (threadAnimating == Thread.currentThread()) { // not stopped or interrupted by UI
							((Activity) getContext()).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									
									// Each tick adds to the current progress rather than computing
									// from fromValue, so the value depends on earlier draws having
									// run.
									drawCircularImageBar(progress + offsetValue, str);
								}
							});
						} // end of not stopped or interrupted by UI
						
						if (threadAnimating == Thread.currentThread()){ // not stopped or interrupted by UI
							currentTime += 0.005f;
							
							try {
								Thread.sleep(5);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						} // end of not stopped or interrupted by UI
					} while (currentTime <= duration && threadAnimating == Thread.currentThread()); // not stopped or interrupted by UI
					
					// The last frame sets exactly toValue, dropping rounding drift from the ticks.
					// It draws the text too.
					if (threadAnimating == Thread.currentThread()) { // not stopped or interrupted by UI
						((Activity) getContext()).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								drawCircularImageBar(toValue, str);
							}
						});
					} // end of not stopped or interrupted by UI
				}};
			threadAnimating = new Thread(animationTask);
			threadAnimating.start();
			return;
		}
		
		drawCircularImageBar(toValue, str);
		return;
	}

	private void drawCircularImageBar(float barProgress) {
		drawCircularImageBar(barProgress,  null);
	}

	
	/**
	 * Draw circular bar
	 * 
	 * @param barProgress
	 *            progress from 0 to 1
	 * @param str
	 *            optional text drawn in the center
	 */
	protected void  drawCircularImageBar(float barProgress,  String str) {
		// Only negative values are clamped here; values above 1 pass through.
		if (barProgress < 0)
			barProgress = 0;

		Bitmap aBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas newCanvas = new Canvas(aBitmap);

		Paint circle_paint = new Paint();
		circle_paint.setAntiAlias(true);
		circle_paint.setColor(progressTintColor);
		circle_paint.setStrokeWidth(strokeWidth);
		circle_paint.setStyle(Paint.Style.STROKE);

		// The track is the whole circle inside the boundary; the progress arc over it starts at
		// twelve o'clock and runs clockwise, e.g. progress 0.25 gives 90 degrees.
		RectF oval = new RectF(boundary, boundary, width - boundary, height - boundary);
		circle_paint.setColor(trackTintColor);
		newCanvas.drawArc(oval, 0, 360, false, circle_paint);
		circle_paint.setColor(progressTintColor);
		newCanvas.drawArc(oval, -90, 360.0f * barProgress, false, circle_paint);
		
		if (str != null) {
			circle_paint.setStrokeWidth(0);
			circle_paint.setTextAlign(Paint.Align.CENTER);
			circle_paint.setColor(trackTintColor);
			circle_paint.setTextSize(textSize);
			circle_paint.setStyle(Paint.Style.FILL);
			// Offsetting the baseline by a third of the text size centers the text vertically; at
			// size 60 the baseline sits 20 px below the center.
			newCanvas.drawText(str, width / 2, height / 2 + circle_paint.getTextSize() / 3, circle_paint);    
		}
		
		// The previous image is unloaded before the new bitmap replaces it.
		ImageUtils.unloadImageView(this);
		setImageBitmap(aBitmap);
		// Stored after drawing; animation ticks add their step to this value.
		progress = barProgress;
	}
	
	public float getProgress() {
		return progress;
	}
	
	/**
	 * The size, stroke and color setters take effect only at the next draw.
	 */
	public void setWidth(int mWidth) {
		width = mWidth;
	}

	public void setHeight(int mHeight) {
		height = mHeight;
	}

	public void setStrokeWidth(int mStrokeWidth) {
		strokeWidth = mStrokeWidth;
	}

	public void setBoundary(int mBoundary) {
		boundary = mBoundary;
	}

	public void setProgressTintColor(int alphaValue, int redValue, int greenValue, int blueValue) {
		progressTintColor = Color.argb(alphaValue, redValue, greenValue, blueValue);
	}

	public void setTrackTintColor(int alphaValue, int redValue, int greenValue, int blueValue) {
		trackTintColor = Color.argb(alphaValue, redValue, greenValue, blueValue);
	}

	public void setReverse(boolean mReverse) {
		isReverse = mReverse;
	}
	
	public void setTextSize(int mTextSize) {
		textSize = mTextSize;
	}

}
