/*
 * Opens a map for a story point's location when its view is tapped. Only when the point has a
 * latitude,longitude string does it parse the coordinates and zoom. It then passes them, with the
 * caption and marker flag, to the map activity, logs an attachment interaction and starts that
 * activity for a result.
 */
package cir.ca.fragments;

import android.content.Intent;
import android.view.View;

import cir.ca.MapBoxWebActivity;
import cir.ca.analytics.Tracker;
import cir.ca.models.StoryPoint;

import org.json.JSONException;
import org.json.JSONObject;

class AltStoryFragment$StoryAdapter$MapClickListener implements View.OnClickListener
  {
    private StoryPoint point;
    private AltStoryFragment$StoryAdapter adapter;

    AltStoryFragment$StoryAdapter$MapClickListener(AltStoryFragment$StoryAdapter adapter, StoryPoint point)
    {
      this.adapter = adapter;
      this.point = point;
    }

    @Override
    public void onClick(View view)
    {
      String latLon = this.point.dataLatLon;
      // The tracker flag is set before the location check, so it changes even when no map opens.
      Tracker.dailyDeliverChanged = true;
      Intent intent = new Intent(adapter.fragment.getActivity(), MapBoxWebActivity.class);
      if (latLon != null)
      {
        // Expects "lat,lon": for example, "51.5,-0.12" gives lat 51.5 and lon -0.12. A missing
        // comma or a non-numeric part throws, as does a zoom that is not an integer.
        String[] coordinates = latLon.split(",");
        intent.putExtra("lat", Float.parseFloat(coordinates[0]));
        intent.putExtra("lon", Float.parseFloat(coordinates[1]));
        intent.putExtra("zoom", Integer.parseInt(this.point.dataZoom));
        intent.putExtra("deck", this.point.dataCaption);
        intent.putExtra("marker", this.point.marker);
        JSONObject properties = new JSONObject();
        try
        {
          properties.put("Story ID", this.point.storyLine.storyId);
          properties.put("Story Slug", this.point.storyLine.slug);
          properties.put("Point ID", this.point.id);
          properties.put("Attachment Type", "map");
          properties.put("Attachment Shared", "na");
        }
        catch (JSONException e)
        {
          e.printStackTrace();
        }
        Tracker.logEvent(adapter.fragment.getActivity(), "Attachment Interaction", properties);
        adapter.fragment.getActivity().startActivityForResult(intent, 1231);
      }
    }
  }
