package cir.ca;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;

import cir.ca.fragments.NewsBriefFragment;

public class MainActivity extends ActionBarActivity {
    /** The list layout: true shows the hybrid rows, false the plain story rows. */
    public boolean hybridMode;
    /** The drawer row of the section shown. */
    public int currentSection;
    Toolbar toolbar;

    /**
     * Sets the toolbar's background from see-through (0) to solid (255); larger values stay solid.
     * The source (0 the story list, 1 the brief) is the page that asks.
     */
    public void setToolbarAlpha(int alpha, int source) {
        if (toolbar != null && toolbar.getBackground() != null) {
            toolbar.getBackground().mutate().setAlpha(Math.max(0, Math.min(255, alpha)));
        }
    }

    public void updateAlpha(int alpha, int source) {
        setToolbarAlpha(alpha, source);
    }

    public void syncTopicFilters() {
    }

    public void setHybridEnabled(boolean enabled) {
    }

    /** The brief (the Wire row and the "briefs" action) takes the main content. */
    void showBrief() {
        NewsBriefFragment brief = new NewsBriefFragment();
        brief.setArguments(new Bundle());
        getSupportFragmentManager().beginTransaction().replace(R.id.main_content, brief).commit();
    }

    public static void shareInviteLink(Activity activity) {
    }
}
