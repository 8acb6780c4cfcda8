/*
 * Page transformer that fades pages nearly in place with a 20 px drift per unit of position, and
 * parks pages beyond one width at either side.
 */
package cir.ca.views;

import android.annotation.SuppressLint;
import android.support.v4.view.ViewPager;
import android.view.View;

@SuppressLint("NewApi")
public class FadePageTransformerTablets implements ViewPager.PageTransformer {

	@Override
	public void transformPage(View page, float position) {
		int pageWidth = page.getWidth();

        if (position <= -1.0F) {
            page.setX(-pageWidth);
        } else if (position <= 1.0F) {
            if (position == 1) {
                page.setTranslationX(0);
                page.setAlpha(1);
            } else {
                // At 0.5 with width 1000, translation is -490 and alpha 0.5.
                page.setTranslationX(-pageWidth * position + (position*20));
                page.setAlpha(1 - Math.abs(position));
            }
        } else { 
            // Pages past the right edge are set opaque and moved one width right.
            page.setAlpha(1F);
            page.setX(pageWidth);
        }

	}
}
