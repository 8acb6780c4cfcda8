package cir.ca.helpers;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;

import cir.ca.views.TypefaceSpan;

public class ToolbarHelper
{

    private Context context;
    private View shadowView;
    private final Drawable shadowDrawable;
    private Toolbar toolbar;
    private Drawable toolbarDrawable;

    public ToolbarHelper(Context context, View view)
    {
        this.context = context;
        toolbar = (Toolbar)view.findViewById(0x7f0c0192);
        shadowView = view.findViewById(0x7f0c0193);
        // mutate() gives these drawables their own state, so setScrimAlpha does not change other
        // views that use the same resources.
        shadowDrawable = context.getResources().getDrawable(0x7f0201f4).mutate();
        toolbarDrawable = context.getResources().getDrawable(0x7f0201f2).mutate();
        toolbar.setBackgroundDrawable(toolbarDrawable);
        if (shadowView != null)
        {
            shadowView.setBackgroundDrawable(shadowDrawable);
        }
    }

    /**
     * One alpha (0–255) fades the toolbar and its shadow together, even when the layout has no
     * shadow view.
     */
    public final void setScrimAlpha(int alpha)
    {
        toolbarDrawable.setAlpha(alpha);
        shadowDrawable.setAlpha(alpha);
    }

    public final void setTitle(String title)
    {
        SpannableString spannablestring = new SpannableString(title);
        spannablestring.setSpan(new TypefaceSpan(context, "SourceSansPro-Semibold.otf"), 0, spannablestring.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        toolbar.setTitle(spannablestring);
    }
}
