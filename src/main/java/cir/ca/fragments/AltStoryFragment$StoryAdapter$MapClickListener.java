package cir.ca.fragments;

import android.content.Intent;
import android.view.View;

import cir.ca.MapBoxWebActivity;
import cir.ca.analytics.Tracker;
import cir.ca.models.StoryPoint;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens the point's map in MapBoxWebActivity. When dataLatLon is null, nothing opens and nothing
 * is logged.
 */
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
      String str1 = this.point.dataLatLon;
      // Set before the null check, so the flag changes even when no map opens.
      Tracker.dailyDeliverChanged = true;
      Intent localIntent = new Intent(adapter.fragment.getActivity(), MapBoxWebActivity.class);
      if (str1 != null)
      {
        // dataLatLon must read "lat,lon", e.g. "40.7,-74.0" gives lat 40.7 and lon -74.0. Fewer
        // parts throw ArrayIndexOutOfBoundsException, and a non-number throws
        // NumberFormatException, as does a null or non-integer dataZoom.
        String[] arrayOfString = str1.split(",");
        localIntent.putExtra("lat", Float.parseFloat(arrayOfString[0]));
        localIntent.putExtra("lon", Float.parseFloat(arrayOfString[1]));
        localIntent.putExtra("zoom", Integer.parseInt(this.point.dataZoom));
        localIntent.putExtra("deck", this.point.dataCaption);
        localIntent.putExtra("marker", this.point.marker);
        JSONObject localJSONObject = new JSONObject();
        try
        {
          localJSONObject.put("Story ID", this.point.storyLine.storyId);
          localJSONObject.put("Story Slug", this.point.storyLine.slug);
          localJSONObject.put("Point ID", this.point.id);
          localJSONObject.put("Attachment Type", "map");
          localJSONObject.put("Attachment Shared", "na");
        }
        catch (JSONException localJSONException)
        {
          localJSONException.printStackTrace();
        }
        Tracker.logEvent(adapter.fragment.getActivity(), "Attachment Interaction", localJSONObject);
        // Request code 1231 separates this result from the image viewer's 2.
        adapter.fragment.getActivity().startActivityForResult(localIntent, 1231);
      }
    }
  }
