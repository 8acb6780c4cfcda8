/*
 * Receives story data from an Rx stream on behalf of the fragment. Each emitted story stops the
 * pull-to-refresh spinner, raises the fragment's maximum badge count when it is higher, and
 * becomes a new adapter. That adapter is populated into the list only once the scroll view exists.
 * An error stops the spinner and progress bar and shows a message.
 */
package cir.ca.fragments;

import android.view.View;

import cir.ca.models.StoryLine;
import cir.ca.utils.CircaErrorException;

import rx.Observer;

/**
 * Story List Observer
 */
 public class AltStoryFragment$StoryObserver implements Observer
  {
    private AltStoryFragment fragment;

     public  AltStoryFragment$StoryObserver( AltStoryFragment fragment)
    {
      this.fragment = fragment;
    }

    @Override
    public final void onCompleted()
    {
    }

    @Override
    public final void onError(Throwable e)
    {
       if ( fragment.swipeRefresh != null)
         fragment.swipeRefresh.setRefreshing(false);
       if ( fragment.progressBar != null)
         fragment.progressBar.setVisibility(View.GONE);
       e.printStackTrace();
       // Only errors of the app's own error type show their message; any other failure shows the
       // fixed offline text.
       if ((e instanceof CircaErrorException))
         fragment.showError(e.getMessage());
     else
         fragment.showError("Offline Access");
    }

    @Override
    public final void onNext(Object obj)
    {
      AltStoryFragment$StoryAdapter storyAdapter;
      if ( fragment.swipeRefresh != null)
         fragment.swipeRefresh.setRefreshing(false);
       StoryLine story = (StoryLine) obj;
       if (story != null)
      {
         if (story.badgeCount > fragment.maxBadgeCount)
           fragment.maxBadgeCount = story.badgeCount;
       storyAdapter = new AltStoryFragment$StoryAdapter(fragment, fragment.adapterContext, story);
         fragment.adapter = storyAdapter;
         if ( fragment.scrollView != null)
           fragment.populateStoryList(storyAdapter);
       }
      }
  }
