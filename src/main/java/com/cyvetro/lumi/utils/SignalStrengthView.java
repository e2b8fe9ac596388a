/*
 * Draws a fixed drawable stretched over the view with two radial-gradient circles behind it, whose
 * tint callers change through setSignalStrength. init loads the bitmap and its pixel size once.
 * onMeasure then derives the stretch scales and circle geometry from the measured size and two
 * dimension ratios, rebuilds the paints and resets both gradients to transparent. onDraw paints
 * the circles first and the bitmap over them, so the bitmap covers any overlap.
 */
package com.cyvetro.lumi.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.cyvetro.lumi.R;

public class SignalStrengthView extends View {
	private Bitmap bmp = null;
	private Paint paintView, paintLeftCircle, paintRightCircle;
	private int mViewSource;
	private int layoutWidth = 0, layoutHeight = 0;
	private int viewWidth = 0, viewHeight = 0;
	private int viewX = 0, viewY = 0;
	private float widthScale = 0, heightScale = 0;
	
	private float leftCenterX = 0, rightCenterX = 0, centerY = 0;
	private float radiusRatio = 0;
	private float radius = 0;

	/**
	 * In the layout editor init is skipped, so bmp stays null and onDraw draws nothing.
	 */
	public SignalStrengthView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode())
			init();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(h, w, oldh, oldw);

	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		this.layoutWidth = MeasureSpec.getSize(widthMeasureSpec);
		this.layoutHeight = MeasureSpec.getSize(heightMeasureSpec);
		this.setMeasuredDimension(this.getMeasuredHeight(), this.getMeasuredWidth());

		//========================================
		widthScale = (float) layoutWidth / viewWidth;
		heightScale = (float) layoutHeight / viewHeight;
		//========================================
		TypedValue ratioValue1 = new TypedValue();
		getResources().getValue(R.dimen.signal_strength_ratio_1, ratioValue1, true);
		TypedValue ratioValue2 = new TypedValue();
		getResources().getValue(R.dimen.signal_strength_ratio_2, ratioValue2, true);		

		radiusRatio = ratioValue1.getFloat();
		// Both circles share centerY and a radius derived from the first ratio, and are offset
		// sideways by width over the second ratio. With ratios of 2 and 4, a 400 by 100 layout
		// gives centres at x 100 and 300, y 50, and radius 50.
		leftCenterX = layoutWidth / ratioValue1.getFloat() - layoutWidth / ratioValue2.getFloat();
		rightCenterX = layoutWidth / ratioValue1.getFloat() + layoutWidth / ratioValue2.getFloat();
		centerY = layoutHeight / ratioValue1.getFloat();
		radius = layoutHeight / radiusRatio;
		//========================================
		// Paint for View Bitmap
		paintView = new Paint();
		// Paint for Circle
		paintLeftCircle = new Paint();
		paintRightCircle = new Paint();
		// Fresh paints start with a fully transparent tint, so a colour set before this measure
		// pass is lost until setSignalStrength is called again.
		setPaintShader(Color.argb(0, 255, 255, 255));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bmp != null) {
			canvas.save();
			
			canvas.drawCircle(leftCenterX, centerY, radius, paintLeftCircle);
			canvas.drawCircle(rightCenterX, centerY, radius, paintRightCircle);
			//=================
			Matrix mxView = new Matrix();
			mxView.preScale(widthScale, heightScale);
			mxView.postTranslate(viewX, viewY);
	
			canvas.drawBitmap(bmp, mxView, paintView);
	
			canvas.restore();
		}
	}

	protected void init() {
		// Decodes the drawable as a bitmap; the bounds-only decode below fills in only its width
		// and height.
		mViewSource = getResources().getIdentifier("ind_beacon_strength", "drawable", getContext().getPackageName());
		bmp = BitmapFactory.decodeResource(getResources(), mViewSource);
		//====================================
		// get bitmap size config
		BitmapFactory.Options dimensions = new BitmapFactory.Options();
		dimensions.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), R.drawable.ind_beacon_strength, dimensions);
		viewWidth = dimensions.outWidth;
		viewHeight = dimensions.outHeight;
	}

	/**
	 * Each gradient runs from the given colour at the circle's centre to fully transparent at its
	 * radius, and CLAMP holds the edge value beyond it. It uses the current centres and radius and
	 * needs the paints that onMeasure creates.
	 */
	private void setPaintShader(int color) {
		paintLeftCircle.setShader (new RadialGradient(leftCenterX, centerY, radius, color, 0, Shader.TileMode.CLAMP));
		paintRightCircle.setShader(new RadialGradient(rightCenterX, centerY, radius, color, 0, Shader.TileMode.CLAMP));
	}

	/**
	 * postInvalidate lets this be called from a non-UI thread; the redraw happens later on the UI
	 * thread.
	 */
	public void setSignalStrength(int color) {
		setPaintShader(color);
		postInvalidate();
	}
}
