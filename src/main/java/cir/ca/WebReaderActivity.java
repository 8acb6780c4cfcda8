/*
 * Shows one web page inside a WebFragment under a toolbar whose up button leaves the screen, and
 * reports analytics session start and stop around the activity's visible lifetime. The address
 * comes from the "url" extra or, failing that, from the launching intent's data URI. That same
 * stored address is later handed to an external browser from the menu.
 */
package cir.ca;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import cir.ca.analytics.Tracker;
import cir.ca.fragments.WebFragment;

public class WebReaderActivity extends ActionBarActivity implements MenuItem.OnMenuItemClickListener {
    private String url;
    private WebFragment webFragment;

    private ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_reader);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();

        if(actionBar != null){
            actionBar.setIcon(R.drawable.circa_logo_nostroke_48dp);
            actionBar.setTitle("");
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        url = getIntent().getStringExtra("url");

        if(url == null){
            url = getIntent().getData().toString().replaceAll("circaweb", "http");
        }

        android.support.v4.app.FragmentManager fragmentManager = getSupportFragmentManager();
        // Looking the fragment up by the "web" tag first means a recreated activity, for example
        // after rotation, reuses the fragment the manager restored instead of stacking a second
        // one on it.
        webFragment = (WebFragment)fragmentManager.findFragmentByTag("web");

        if(webFragment == null) {
            Bundle webArgs = new Bundle();
            webArgs.putString("url", url);
            webFragment = new WebFragment();
            webFragment.setArguments(webArgs);
            getSupportFragmentManager().beginTransaction().add(R.id.mainFrame, webFragment, "web").commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Tracker nests startSession and endSession calls, so pairing them in onStart and onStop
        // keeps one session open while the user moves between activities that do the same.
        Tracker.startSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Tracker.endSession(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up button first unwinds fragment back stack entries and closes the activity
                // only once none remain.
                if(getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getSupportFragmentManager().popBackStack();
                } else {
                    finish();
                }
                handled = true;
                break;
        }

        if(!handled){
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch(item.getItemId()){
            case R.id.action_open_in_browser:
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(browserIntent);
                break;
        }
        return false;
    }

}
