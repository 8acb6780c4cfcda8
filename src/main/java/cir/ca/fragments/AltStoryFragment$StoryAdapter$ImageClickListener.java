/*
 * Opens the full image attached to a story point when its view is tapped. It builds the uncropped
 * image URL from the point's image name, passes that URL and the attribution text to the image
 * viewer, and logs an attachment interaction with the story and point identifiers. It then starts
 * the viewer for a result on the owning fragment's activity.
 */
package cir.ca.fragments;

import android.content.Intent;
import android.view.View;

import cir.ca.ImageViewer;
import cir.ca.analytics.Tracker;
import cir.ca.models.StoryPoint;
import cir.ca.utils.Config;

import org.json.JSONException;
import org.json.JSONObject;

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
      String imageUrl = Config.uncroppedBaseUrl + this.point.dataImage + ".jpg";
      Intent intent = new Intent(adapter.fragment.getActivity(), ImageViewer.class);
      intent.putExtra("url", imageUrl);
      intent.putExtra("attrib", this.point.dataImageAttributionText);
      JSONObject properties = new JSONObject();
      // A JSONException only prints a stack trace, and the event is still logged with whatever
      // properties were added before it failed.
      try
      {
        properties.put("Story ID", this.point.storyLine.storyId);
        properties.put("Story Slug", this.point.storyLine.slug);
        properties.put("Point ID", this.point.id);
        properties.put("Attachment Type", "image");
        properties.put("Attachment Shared", "na");
      }
      catch (JSONException e)
      {
        e.printStackTrace();
      }
      Tracker.logEvent(adapter.fragment.getActivity(), "Attachment Interaction", properties);
      adapter.fragment.getActivity().startActivityForResult(intent, 2);
    }
  }
