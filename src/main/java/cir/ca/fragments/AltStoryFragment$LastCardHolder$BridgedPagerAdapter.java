/*
 * Feeds a ViewPager one inflated page per bridged story, keyed by the story object rather than by
 * its view. instantiateItem fills a page through a BridgeHolder, adds a listener that opens the
 * story, tags the view with the story and returns that story. isViewFromObject and destroyItem
 * then find each page again by that tag.
 */
package cir.ca.fragments;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cir.ca.R;
import cir.ca.models.StoryBridged;
import cir.ca.utils.Config;

import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Pager over the bridged stories on the last card. Each page shows a headline, date, category,
 * attribution and an optional thumbnail.
 */
class AltStoryFragment$LastCardHolder$BridgedPagerAdapter
  extends PagerAdapter
{
  /**
   * Package-visible so each page's click listener can start activities from it; Picasso also loads
   * thumbnails with it.
   */
  final Context context;
  private LayoutInflater inflater;
  private List<StoryBridged> stories;
  
  AltStoryFragment$LastCardHolder$BridgedPagerAdapter(AltStoryFragment$LastCardHolder holder, List list, LayoutInflater layoutInflater, Context context)
  {
    this.inflater = layoutInflater;
    this.context = context;
    // stories is the given list itself, so getCount follows that list's current size.
    this.stories = list;
  }
  
  @Override
  public int getCount()
  {
    return this.stories.size();
  }
  
  @Override
  public Object instantiateItem(ViewGroup container, int position)
  {
    // Inflated with no parent, so the page root's layout attributes are not applied. The page is
    // attached by addView below.
    View view = this.inflater.inflate(R.layout.item_bridged_page, null);
    // Needs position below the list's size; the pager keeps it below getCount, which reads this
    // same list.
    StoryBridged story = this.stories.get(position);
    AltStoryFragment$BridgeHolder bridgeHolder = new AltStoryFragment$BridgeHolder(view);
    // The listener finds its story through the tag set further down, so that tag must be in place
    // before any tap.
    view.setOnClickListener(new AltStoryFragment$LastCardHolder$BridgedPageClickListener(this));
    bridgeHolder.headline.setText(story.headline);
    bridgeHolder.date.setText(story.bigDate);
    // Text before the first '_' of the slug is the category, the rest the attribution.
    if ((story.slug != null) && (story.slug.indexOf('_') != -1))
    {
      // Only the first '_' splits the slug. For example, "tech_wire_feed" gives category "tech"
      // and attribution "wire_feed".
      bridgeHolder.category.setText(story.slug.substring(0, story.slug.indexOf('_')));
      bridgeHolder.attribution.setText(story.slug.substring(story.slug.indexOf('_') + 1));
    }
    else
    {
      // A null slug, or one with no '_', becomes the whole category, with an empty attribution.
      bridgeHolder.category.setText(story.slug);
      bridgeHolder.attribution.setText("");
    }
    // The thumbnail is looked up on the page root instead of being a holder field.
    ImageView thumbnail = (ImageView)bridgeHolder.root.findViewById(R.id.bridged_thumbnail);
    // With no thumb, no image is requested at all, whatever updated holds.
    if (!TextUtils.isEmpty(story.thumb))
    {
      // updated values 1, 2 and 3 each load a fixed image instead of the story's own thumb.
      if (story.updated == 1L)
      {
        // skipMemoryCache makes Picasso neither look up nor store this image in its memory cache,
        // so every bind requests it again.
        Picasso.with(this.context).load("http://thumbnails.example/live-breaking-android.png").skipMemoryCache().into(thumbnail);
      }
      else if (story.updated == 2L)
      {
        Picasso.with(this.context).load("http://thumbnails.example/live-developing-android.png").skipMemoryCache().into(thumbnail);
      }
      else if (story.updated == 3L)
      {
        Picasso.with(this.context).load("http://thumbnails.example/live-happening-android.png").skipMemoryCache().into(thumbnail);
      }
      else
      {
        // For thumb "abc" this loads titlesBaseUrl + "abc.jpg", sized 320 by 320.
        Picasso.with(this.context).load(Config.titlesBaseUrl + story.thumb + ".jpg").resize(320, 320).skipMemoryCache().into(thumbnail);
      }
    }
    // The story itself is the page key. It is returned below, and isViewFromObject compares it
    // with this tag.
    view.setTag(story);
    // The pager expects the page to be added to container here; returning the story without adding
    // it would leave the page blank.
    container.addView(view);
    return story;
  }
  
  @Override
  public boolean isViewFromObject(View view, Object object)
  {
    // Pages are matched by equals on the tagged story, so two equal stories in the list would
    // match each other's views.
    return view.getTag().equals(object);
  }
  
  @Override
  public void destroyItem(ViewGroup container, int position, Object object)
  {
    // The page's view is the one tagged with its story.
    container.removeView(container.findViewWithTag(object));
  }
}
