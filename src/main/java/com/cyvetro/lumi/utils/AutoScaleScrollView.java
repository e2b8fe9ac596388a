/*
 * Sizes a horizontal scroll view from the screen dimensions using the XML ratio attributes. One
 * side comes from the screen and the other from the widthPixel:heightPixel aspect.
 */
package com.cyvetro.lumi.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import com.cyvetro.lumi.LumiApplication;
import com.cyvetro.lumi.R;

public class AutoScaleScrollView extends HorizontalScrollView {

	private float widthRatio = 0;
	private float heightRatio = 0;
	private float widthPixel = 0;
	private float heightPixel = 0;
	private int screenWidth;
	private int screenHeight;

	public AutoScaleScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (this.isInEditMode())
			return;
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
				R.styleable.AutoScaleView, 0, 0);
		widthRatio = typedArray.getFloat(R.styleable.AutoScaleView_widthRatio, 0);
		heightRatio = typedArray.getFloat(R.styleable.AutoScaleView_heightRatio, 0);
		widthPixel = typedArray.getFloat(R.styleable.AutoScaleView_widthPixel, 0);
		heightPixel = typedArray.getFloat(R.styleable.AutoScaleView_heightPixel, 0);
		screenWidth = LumiApplication.SCREEN_WIDTH;
		screenHeight = LumiApplication.SCREEN_HEIGHT;
		typedArray.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Only the scroll view's own box is replaced; its content keeps the size the superclass
		// measured, so scrolling depends on that content size. For example, heightRatio 10 on a
		// 1920 screen gives height 192, and an aspect of 5/1 gives width 960.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		if (widthRatio != 0 || heightRatio != 0) {
			int measuredWidth;
			int measuredHeight;
			if(widthRatio > 0){
				measuredWidth = (int)(screenWidth/widthRatio);
				measuredHeight = (int)(measuredWidth/(widthPixel/heightPixel));
			}else if(heightRatio > 0){
				measuredHeight = (int)(screenHeight/heightRatio);
				measuredWidth = (int)(measuredHeight * (widthPixel/heightPixel));
			}else{
				measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
				measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
			}
			setMeasuredDimension(measuredWidth, measuredHeight);
		}
	}
}
