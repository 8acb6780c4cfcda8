package cir.ca.fragments;

import android.content.Intent;
import android.view.View;

import cir.ca.ImageViewer;
import cir.ca.analytics.Tracker;
import cir.ca.models.StoryPoint;
import cir.ca.utils.Config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens the tapped point's full-size image in ImageViewer and logs the tap as an attachment
 * interaction.
 */
class AltStoryFragment$StoryAdapter$ImageClickListener implements View.OnClickListener
  {
    private StoryPoint point;
    private AltStoryFragment$StoryAdapter adapter;

    AltStoryFragment$StoryAdapter$ImageClickListener(AltStoryFragment$StoryAdapter adapter, StoryPoint point)
    {
      this.adapter = adapter;
      this.point = point;
    }

    @Override
    public void onClick(View view)
    {
      // The URL is the uncropped base, the point's dataImage, then ".jpg". A null dataImage turns
      // into the text "null" inside the URL.
      String str = Config.uncroppedBaseUrl + this.point.dataImage + ".jpg";
      Intent localIntent = new Intent(adapter.fragment.getActivity(), ImageViewer.class);
      localIntent.putExtra("url", str);
      localIntent.putExtra("attrib", this.point.dataImageAttributionText);
      JSONObject localJSONObject = new JSONObject();
      try
      {
        localJSONObject.put("Story ID", this.point.storyLine.storyId);
        localJSONObject.put("Story Slug", this.point.storyLine.slug);
        localJSONObject.put("Point ID", this.point.id);
        localJSONObject.put("Attachment Type", "image");
        localJSONObject.put("Attachment Shared", "na");
      }
      catch (JSONException localJSONException)
      {
        // A failed put is only printed. The event below is still logged with the keys added before
        // the failure.
        localJSONException.printStackTrace();
      }
      Tracker.logEvent(adapter.fragment.getActivity(), "Attachment Interaction", localJSONObject);
      // Request code 2 separates this result from the map's 1231.
      adapter.fragment.getActivity().startActivityForResult(localIntent, 2);
    }
  }
