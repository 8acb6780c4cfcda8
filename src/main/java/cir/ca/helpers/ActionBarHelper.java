/*
 * Applies the app's action bar styling: up navigation, a drawable background, no visible icon, and
 * a title drawn in the SourceSansPro semibold typeface through a span. setupActionBarWithColor
 * runs the base setup first. It then sets an up indicator that depends on the platform version and
 * replaces the title with one carrying both a color span and the typeface span. Neither method
 * does anything to a null action bar.
 */
package cir.ca.helpers;

import android.app.Activity;
import android.os.Build;
import android.support.v7.app.ActionBar;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import cir.ca.R;
import cir.ca.views.TypefaceSpan;

public class ActionBarHelper
{

    public ActionBarHelper()
    {
    }

    /**
     * A null title leaves the title the bar already has.
     */
    public static void setupActionBar(Activity activity, ActionBar actionbar, String title)
    {
        if (actionbar != null)
        {
            actionbar.setDisplayUseLogoEnabled(false);
            actionbar.setHomeButtonEnabled(true);
            actionbar.setDisplayHomeAsUpEnabled(true);
            actionbar.setDisplayShowCustomEnabled(true);
            actionbar.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.badge_updates));
            actionbar.setDisplayShowTitleEnabled(true);
            if (title != null)
            {
                SpannableString spannablestring = new SpannableString(title);
                // The font covers the whole title.
                spannablestring.setSpan(new TypefaceSpan(activity, "SourceSansPro-Semibold.otf"), 0, spannablestring.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                actionbar.setTitle(spannablestring);
            }
            // Setting a transparent color resource as the icon leaves no visible icon.
            actionbar.setIcon(android.R.color.transparent);
        }
    }

    /**
     * Unlike setupActionBar, title must not be null here, because title.length() bounds both spans.
     */
    public static void setupActionBarWithColor(Activity activity, ActionBar actionbar, String title, int i)
    {
        setupActionBar(activity, actionbar, title);
        if (actionbar != null)
        {
            // API 18 and later get the custom up indicator; older versions keep the default one,
            // which setupActionBar has already enabled.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            {
                actionbar.setHomeAsUpIndicator(R.drawable.ic_home_up);
            } else
            {
                actionbar.setDisplayHomeAsUpEnabled(true);
            }
            // This title replaces the one setupActionBar set; for the title "World", both spans
            // cover characters 0 to 5, the whole text.
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(title);
            builder.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.action_bar_title)), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new TypefaceSpan(activity, "SourceSansPro-Semibold.otf"), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            actionbar.setTitle(builder);
        }
    }
}
