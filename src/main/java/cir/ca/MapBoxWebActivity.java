/*
 * Shows a map fragment below a toolbar that holds only an up button. onCreate reuses a fragment
 * already tagged "web". Otherwise it creates a MapBoxNative with an asset page and a position
 * taken from the intent extras. Up and finish both close the activity with a slide transition, and
 * onStart and onStop open and close a Tracker session.
 */
package cir.ca;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import cir.ca.analytics.Tracker;
import cir.ca.fragments.MapBoxNative;

public class MapBoxWebActivity extends ActionBarActivity implements MenuItem.OnMenuItemClickListener {

	public static String mapId = "MAPBOX_MAP_ID";
	private MapBoxNative mapFragment;

	@Override
	public void finish() {
		super.finish();
		// Exits with a different animation pair than the one used when finishing LogoutActivity.
		overridePendingTransition(R.anim.activity_slide_up_in_quick, R.anim.activity_stack_out_quick);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_map_box_web);


		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		// Empty action bar with only an up button
		if (getSupportActionBar() != null) {
			getSupportActionBar().setIcon(0);
			getSupportActionBar().setTitle(""); // don't have a title
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			toolbar.setNavigationIcon(R.drawable.ic_action_back);
			toolbar.setBackgroundResource(R.drawable.actionbar_bg_gradient);
		}

		// Finds the fragment the manager restores after recreation, so it is not added a second
		// time.
		mapFragment = (MapBoxNative) getSupportFragmentManager().findFragmentByTag("web");

		if (mapFragment == null) {
			Bundle args = new Bundle();
			args.putString("url", "things/mapbox.html");
			args.putBoolean("asset", true);

			// Missing extras default to latitude and longitude 0, zoom 9 and no marker.
			args.putFloat("lat", getIntent().getFloatExtra("lat", 0.f));
			args.putFloat("lon", getIntent().getFloatExtra("lon", 0.f));
			args.putInt("zoom", getIntent().getIntExtra("zoom", 9));
			args.putBoolean("marker", getIntent().getBooleanExtra("marker", false));

			mapFragment = new MapBoxNative();
			mapFragment.setArguments(args);
			getSupportFragmentManager().beginTransaction().add(R.id.container, mapFragment, "web").commit();
		}

		getSupportActionBar().setHomeButtonEnabled(true);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Tracker.startSession(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Tracker.endSession(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so the menu is shown empty.
		return true;
	}

	@Override
	public boolean onMenuItemClick(MenuItem menuItem) {
		if (menuItem.getItemId() == R.id.menu_item_safari) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(null)));
		}

		return false;
	}
}
