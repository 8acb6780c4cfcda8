/*
 * Looks up a toolbar and an optional shadow view in a given root view and gives each its own
 * mutated scrim drawable as background. setScrimAlpha fades both drawables together, and setTitle
 * sets the toolbar title in the SourceSansPro semibold typeface.
 */
package cir.ca.helpers;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;

import cir.ca.R;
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
        toolbar = (Toolbar)view.findViewById(R.id.toolbar);
        shadowView = view.findViewById(R.id.toolbar_shadow_view);
        // mutate() stops these alpha changes from reaching other drawables loaded from the same
        // resources.
        shadowDrawable = context.getResources().getDrawable(R.drawable.toolbar_scrim_shadow).mutate();
        toolbarDrawable = context.getResources().getDrawable(R.drawable.toolbar_scrim).mutate();
        toolbar.setBackgroundDrawable(toolbarDrawable);
        // The shadow view is optional; when it is missing, its drawable is still created and its
        // alpha still set.
        if (shadowView != null)
        {
            shadowView.setBackgroundDrawable(shadowDrawable);
        }
    }

    /**
     * alpha runs from 0, fully clear, to 255, fully opaque; 128 makes both backgrounds about half
     * transparent.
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
