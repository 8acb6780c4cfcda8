/*
 * Opens a story point's location in MapBoxWebActivity when it is tapped. onClick flags
 * Tracker.dailyDeliverChanged and parses the point's coordinates and zoom into intent extras. It
 * also passes the caption and marker, logs an "Attachment Interaction" event of type "map" and
 * starts the activity for a result.
 */
package cir.ca.fragments;

import android.content.Intent;
import android.view.View;

import cir.ca.MapBoxWebActivity;
import cir.ca.analytics.Tracker;
import cir.ca.models.StoryPoint;

import org.json.JSONException;
import org.json.JSONObject;

class NewsBriefFragment$StoryAdapter$MapClickListener
  implements View.OnClickListener
{

  private NewsBriefFragment$StoryAdapter adapter;
  private StoryPoint point;
  
  NewsBriefFragment$StoryAdapter$MapClickListener
  (
    NewsBriefFragment$StoryAdapter adapter,
    StoryPoint point)
  {
    this.adapter = adapter;
    this.point   = point;
  }
  
  @Override
  public void onClick(View v)
  {
    String latLon = point.dataLatLon;
    // Set before any parsing, so it stays true even if the parsing below throws.
    Tracker.dailyDeliverChanged = true;
    
    Intent intent = new Intent(adapter.fragment.getActivity(), MapBoxWebActivity.class);
    // dataLatLon must be "lat,lon" with at least two parts, e.g. "40.7,-74.0" gives 40.7 and
    // -74.0; dataZoom must parse as an integer, otherwise parsing throws and no activity starts.
    String[] coords = latLon.split(",");
    
    // A float keeps about seven significant digits, so a latitude such as -122.4194155 arrives as
    // roughly -122.41942.
    intent.putExtra("lat", Float.parseFloat(coords[0]));
    intent.putExtra("lon", Float.parseFloat(coords[1]));
    intent.putExtra("zoom", Integer.parseInt(point.dataZoom));
    intent.putExtra("deck", point.dataCaption);
    intent.putExtra("marker", point.marker);
    
    JSONObject logProps = new JSONObject();
    
    try {
      // point.storyLine must be non-null, because only JSONException is caught here.
      logProps.put("Story ID",           point.storyLine.storyId);
      logProps.put("Story Slug",         point.storyLine.slug);
      logProps.put("Point ID",           point.id);
      logProps.put("Attachment Type",    "map");
      logProps.put("Attachment Shared",  "na");
    } catch (JSONException e) {
      e.printStackTrace();
    }
    
    Tracker.logEvent(adapter.fragment.getActivity(), "Attachment Interaction", logProps);

    // Request code 1231 comes back in the activity's onActivityResult when the map screen closes.
    adapter.fragment.getActivity().startActivityForResult(intent, 1231);
  }
} /* cir.ca.fragments.NewsBriefFragment.StoryAdapter.MapClickListener */
