package cir.ca.views;

import android.annotation.SuppressLint;
import android.support.v4.view.ViewPager;
import android.view.View;

@SuppressLint("NewApi")
public class DepthPageTransformer implements ViewPager.PageTransformer {
	private static float MIN_SCALE = 0.85f;
	private static float MIN_ALPHA = 0.5f;

	@Override
	public void transformPage(View view, float position) {
		int pageWidth = view.getWidth();
		int pageHeight = view.getHeight();

		if (position < -1) { // [-Infinity,-1)
			// This page is way off-screen to the left.
			view.setScaleX(1);
			view.setScaleY(1);
			view.setAlpha(0);

		} else if (position <= 1) { // [-1,1]
			// Modify the default slide transition to shrink the page as well
			float scale = Math.max(MIN_SCALE, 1 - Math.abs(position));
			// Scale stops at MIN_SCALE once |position| reaches 0.15. For example, a 1000 px page
			// at 0.85 gives horzMargin 75.
			float vertMargin = pageHeight * (1 - scale) / 2;
			float horzMargin = pageWidth * (1 - scale) / 2;
			if (position < 0) {
				view.setTranslationX(horzMargin - vertMargin / 2);
			} else {
				view.setTranslationX(-horzMargin + vertMargin / 2);
			}

			// Scale the page down (between MIN_SCALE and 1)
			view.setScaleX(scale);
			// Alpha runs linearly from 1 at full scale to MIN_ALPHA at MIN_SCALE, for example
			// scale 0.9 gives about 0.67.
			view.setScaleY(scale);

			// Fade the page relative to its size.
			view.setAlpha(MIN_ALPHA + (scale - MIN_SCALE) /
					(1 - MIN_SCALE) * (1 - MIN_ALPHA));

		} else { // (1,+Infinity]
			// This page is way off-screen to the right.
			view.setScaleX(1);
			view.setScaleY(1);
			view.setAlpha(0);
		}
	}
}
