/*
 * Opens a story point's uncropped image in ImageViewer when it is tapped, and logs an "Attachment
 * Interaction" event for it. The listener keeps the adapter and point from construction. At click
 * time it builds the intent with the URL and attribution, fills the analytics properties from the
 * point and its story line, logs the event and then starts the viewer for a result.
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

class NewsBriefFragment$StoryAdapter$ImageClickListener
  implements View.OnClickListener
{

  private NewsBriefFragment$StoryAdapter adapter;
  private StoryPoint point;
  
  NewsBriefFragment$StoryAdapter$ImageClickListener
  (
    NewsBriefFragment$StoryAdapter adapter,
    StoryPoint point)
  {
    this.adapter = adapter;
    this.point = point;
  }
  
  @Override
  public void onClick(View v)
  {
    // Built as base URL, then image name, then ".jpg"; e.g. a dataImage of "abc" yields the base
    // followed by "abc.jpg".
    String uncroppedImgUrl = Config.uncroppedBaseUrl + point.dataImage + ".jpg";
    
    Intent intent = new Intent(adapter.fragment.getActivity(), ImageViewer.class);
    intent.putExtra("url", uncroppedImgUrl);
    intent.putExtra("attrib", point.dataImageAttributionText);
    
    JSONObject logProps = new JSONObject();
    
    // A JSONException is only printed; the event is still logged with whatever keys were added
    // before it.
    try {
      // point.storyLine must be non-null, because only JSONException is caught around these reads.
      logProps.put("Story ID",          point.storyLine.storyId);
      logProps.put("Story Slug",        point.storyLine.slug);
      logProps.put("Point ID",          point.id);
      logProps.put("Attachment Shared", "na");
    } catch (JSONException e) {
      e.printStackTrace();
    }
    
    Tracker.logEvent(adapter.fragment.getActivity(), "Attachment Interaction", logProps);

    // Request code 2 comes back in the activity's onActivityResult. No launch animation is used on
    // this path.
    adapter.fragment.getActivity().startActivityForResult(intent, 2);
  }
} /* cir.ca.fragments.NewsBriefFragment.StoryAdapter.ImageClickListener */
