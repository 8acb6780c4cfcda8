package cir.ca;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

import cir.ca.fragments.StoriesFragment;

/**
 * The story pager of a section, or of one story. The intent's extras are the pager's arguments.
 */
public class StoriesActivity extends ActionBarActivity implements SlidingPaneHolder {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            StoriesFragment fragment = new StoriesFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    /** The side list of the tablet layout; phones have none. */
    @Override
    public View getPaneLayout() {
        return findViewById(R.id.side_pane);
    }
}
