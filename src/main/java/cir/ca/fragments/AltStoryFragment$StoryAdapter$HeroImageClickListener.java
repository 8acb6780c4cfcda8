/*
 * Opens the story's hero image full screen in ImageViewer when it is tapped, after logging an
 * "Attachment Interaction" analytics event for it. The constructor keeps the adapter, story and
 * splash holder. onClick reaches the fragment through the adapter at click time. It builds the
 * intent from the uncropped image URL and attribution, logs the event, and then starts the viewer
 * for a result, with a scale-up animation from the holder's frame where the platform allows it.
 */
package cir.ca.fragments;

import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import cir.ca.ImageViewer;
import cir.ca.analytics.Tracker;
import cir.ca.models.StoryLine;
import cir.ca.utils.Config;

import org.json.JSONException;
import org.json.JSONObject;

class AltStoryFragment$StoryAdapter$HeroImageClickListener
  implements View.OnClickListener
{
  /**
   * Read for its fragment, which supplies the activity and screenWidth only when the click
   * arrives.
   */
  private AltStoryFragment$StoryAdapter adapter;
  /**
   * Supplies the frame that the launch animation grows from.
   */
  private AltStoryFragment$SplashViewHolder holder;
  private StoryLine story;
  
  AltStoryFragment$StoryAdapter$HeroImageClickListener(AltStoryFragment$StoryAdapter adapter, StoryLine story, AltStoryFragment$SplashViewHolder holder)
  {
    this.adapter = adapter;
    this.story = story;
    this.holder = holder;
  }
  
  @Override
  public void onClick(View view)
  {
    // For heroimage "h1" this gives uncroppedBaseUrl + "h1.jpg".
    String url = Config.uncroppedBaseUrl + this.story.heroimage + ".jpg";
    // The fragment must still be attached when the click arrives, since a detached fragment gives
    // a null activity here.
    Intent intent = new Intent(this.adapter.fragment.getActivity(), ImageViewer.class);
    intent.putExtra("url", url);
    intent.putExtra("attrib", this.story.titleImageAttributionText);
    JSONObject properties = new JSONObject();
    try
    {
      properties.put("Story ID", this.story.storyId);
      properties.put("Story Slug", this.story.slug);
      properties.put("Point ID", "na");
      // Only this listener and the map listener set "Attachment Type"; the news brief image
      // listener leaves it out.
      properties.put("Attachment Type", "image");
      properties.put("Attachment Shared", "title");
    }
    catch (JSONException e)
    {
      // A failed put only prints the trace. The event is still logged with whatever properties
      // were added.
      e.printStackTrace();
    }
    Tracker.logEvent(this.adapter.fragment.getActivity(), "Attachment Interaction", properties);
    try
    {
      // The scale-up animation needs Jelly Bean. It grows from the frame's top-left corner,
      // screenWidth wide and as tall as the frame.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
      {
        // The height is read from the frame's current layout, so a frame that has not been laid
        // out yet gives a height of 0.
        Bundle options = ActivityOptions.makeScaleUpAnimation(this.holder.frame, 0, 0, this.adapter.fragment.screenWidth, this.holder.frame.getHeight()).toBundle();
        // The request code 666 is what the activity's onActivityResult receives when the viewer
        // returns.
        this.adapter.fragment.getActivity().startActivityForResult(intent, 666, options);
      }
      else
      {
        // Older versions open the viewer with the same request code 666, without the animation.
        this.adapter.fragment.getActivity().startActivityForResult(intent, 666);
      }
    }
    catch (ActivityNotFoundException e)
    {
      // Nothing to show the image with; ignore the click.
    }
  }
}
