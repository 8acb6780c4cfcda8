/*
 * Page transformer that cancels the pager's slide so pages fade in place, alpha falling with
 * distance from center.
 */
package cir.ca.views;

import android.annotation.SuppressLint;
import android.support.v4.view.ViewPager;
import android.view.View;

@SuppressLint("NewApi")
public class FadePageTransformer implements ViewPager.PageTransformer {
	@Override
	public void transformPage(View page, float position) {
		int pageWidth = page.getWidth();
        // Pages a full width or more to the left are only moved off by width; their alpha is left
        // as set earlier.
        if (position <= -1.0F) {
            page.setX(-pageWidth);
        } else if (position <= 1.0F) {
            // At exactly 1 the page is reset to its place at full opacity.
            if (position == 1) {
                page.setTranslationX(0);
                page.setAlpha(1);
            } else {
                // At 0.25 with width 1000, translation is -250 and alpha 0.75.
                page.setTranslationX(-pageWidth * position);
                page.setAlpha(1 - Math.abs(position));
            }
        } else { 
            page.setAlpha(0F);
            page.setX(pageWidth);
        }
	}
}
