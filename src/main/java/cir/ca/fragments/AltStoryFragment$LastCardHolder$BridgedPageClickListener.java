/*
 * Opens a bridged story in a new StoriesActivity when one of the last card's pager pages is
 * tapped. It reads the story from the tapped view's tag and packs its id and fixed values into
 * extras, which StoriesActivity hands to its pager as arguments. It then sets two Tracker flags
 * and starts the activity from the adapter's context.
 */
package cir.ca.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cir.ca.StoriesActivity;
import cir.ca.analytics.Tracker;
import cir.ca.models.StoryBridged;

class AltStoryFragment$LastCardHolder$BridgedPageClickListener
  implements View.OnClickListener
{
  /**
   * Held only for its context. One listener is made per page, and each shares the same adapter.
   */
  private AltStoryFragment$LastCardHolder$BridgedPagerAdapter adapter;
  
  AltStoryFragment$LastCardHolder$BridgedPageClickListener(AltStoryFragment$LastCardHolder$BridgedPagerAdapter adapter)
  {
    this.adapter = adapter;
  }
  
  @Override
  public void onClick(View view)
  {
    // The tag is the StoryBridged that instantiateItem set on the page view. A view tagged with
    // anything else fails this cast.
    StoryBridged story = (StoryBridged)view.getTag();
    Bundle bundle = new Bundle();
    bundle.putString("story_id", story.id);
    Tracker.commuteActive = true;
    // 'bridge' repeats the story id. Section "NA", position 0 and left 20 are the same for every
    // story opened from here.
    bundle.putString("bridge", story.id);
    bundle.putString("section", "NA");
    bundle.putInt("position", 0);
    bundle.putInt("left", 20);
    Tracker.backgroundOpen = true;
    Intent intent = new Intent(this.adapter.context, StoriesActivity.class);
    intent.putExtras(bundle);
    this.adapter.context.startActivity(intent);
  }
}
