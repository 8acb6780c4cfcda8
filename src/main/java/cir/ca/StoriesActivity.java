/*
 * Hosts the story pager: on first creation it adds a StoriesFragment to R.id.stories, sets up the
 * banner on every creation, and reports its side pane through SlidingPaneHolder.
 */
package cir.ca;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

import cir.ca.fragments.StoriesFragment;
import cir.ca.utils.BannerUtils;

/**
 * The story pager of a section, or of one story. The intent's extras are the pager's arguments.
 */
public class StoriesActivity extends ActionBarActivity implements SlidingPaneHolder {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stories);
        // A restored activity gets its earlier fragment back from the fragment manager, so adding
        // one again here would stack a second pager.
        if (savedInstanceState == null) {
            StoriesFragment fragment = new StoriesFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.stories, fragment).commit();
        }
        // The story pages tell of errors, such as being offline, in this banner.
        BannerUtils.createHiddenBanner(getSupportFragmentManager(), R.id.banner);
    }

    /** The side list of the tablet layout; phones have none. */
    @Override
    public View getPaneLayout() {
        return findViewById(R.id.side_pane);
    }
}
