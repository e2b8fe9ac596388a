package com.cyvetro.lumi.utils;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Pages shrink toward MIN_SCALE and fade toward MIN_ALPHA as they move up to one page away from
 * the centre.
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
	private static final float MIN_SCALE = 0.7f;
	private static final float MIN_ALPHA = 0.5f;

	@Override
	public void transformPage(View view, float position) {
		int pageWidth = view.getWidth();
		int pageHeight = view.getHeight();

		if (position < -1) { // [-Infinity,-1)
			// This page is way off-screen to the left.
			view.setAlpha(0);

		} else if (position <= 1) { // [-1,1]
			// Modify the default slide transition to shrink the page as well
			float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
			// Example: with height 1920, width 1080 and scale 0.8, vertMargin is 64 and horzMargin
			// is 36.
			float vertMargin = pageHeight * (1 - scaleFactor) / 6;
			float horzMargin = pageWidth * (1 - scaleFactor) / 6;
			if (position < 0) {
				// With those numbers a page on the left moves 36 - 64/6, about 25.3 px to the
				// right, toward the centre.
				view.setTranslationX(horzMargin - vertMargin / 6);
			} else {
				view.setTranslationX(-horzMargin + vertMargin / 6);
			}

			// Scale the page down (between MIN_SCALE and 1)
			view.setScaleX(scaleFactor);
			// Scale runs from 0.7 to 1 and alpha follows it. Position 0.2 gives scale 0.8 and
			// alpha 0.5 + (0.1 / 0.3) * 0.5, about 0.67.
			view.setScaleY(scaleFactor);

			// Fade the page relative to its size.
			view.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));

		} else { // (1,+Infinity]
			// This page is way off-screen to the right.
			view.setAlpha(0);
		}
	}
}
