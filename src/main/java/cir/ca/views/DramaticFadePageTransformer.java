/*
 * Page transformer that fades pages by their distance from center while holding them nearly still,
 * and hides and parks pages a full width or more away.
 */
package cir.ca.views;

import android.annotation.SuppressLint;
import android.support.v4.view.ViewPager;
import android.view.View;

@SuppressLint("NewApi")
public class DramaticFadePageTransformer implements ViewPager.PageTransformer {

	@Override
	public void transformPage(View page, float position) {
		int pageWidth = page.getWidth();

        // Pages a full width or more left are hidden and set to x=-width.
        if (position <= -1.0F) {
            page.setAlpha(0F);
            page.setX(-pageWidth);
        } else if (position <= 1.0F) {
            if (position == 1) {
                page.setTranslationX(0);
            } else {
                // Cancels most of the slide with a 30 px drift per unit: at 0.5 with width 1000,
                // translation is -485 and alpha 0.5.
                page.setTranslationX(-pageWidth * position + (position*30));
            }
            page.setAlpha(1 - Math.abs(position));
            
        } else { // (1,+Infinity]
            page.setAlpha(0F);
            page.setX(pageWidth);
        }

	}
}
