/*
 * Loads one story for the fragment from the REST client, parses the JSON reply, emits the parsed
 * story or null, and writes results into fragment fields and EventBus events. It first reads the
 * local row and, when the shortcut conditions hold, completes without fetching. Otherwise it
 * fetches, passing the stored checksum only for a normal, unfollowed story not opened from a
 * notification. A server error message or any caught exception reaches the subscriber as onError.
 */
package cir.ca.fragments;

import android.content.Intent;
import android.util.JsonReader;

import cir.ca.analytics.Tracker;
import cir.ca.events.RefreshFollowEvent;
import cir.ca.events.RefreshStoriesEvent;
import cir.ca.events.UpdateBadgeEvent;
import cir.ca.events.UpdateStoryBadge;
import cir.ca.helpers.StoryHelper;
import cir.ca.models.StoryLine;
import cir.ca.models.StoryPoint;
import cir.ca.services.CircaReadStoryIntentService;
import cir.ca.services.CircaRestClient;
import cir.ca.utils.CircaErrorException;
import cir.ca.utils.HttpRequest;

import com.activeandroid.query.Select;

import de.greenrobot.event.EventBus;

import java.io.IOException;

import rx.Observable;
import rx.Subscriber;
import rx.subscriptions.Subscriptions;

class LoadStoryOnSubscribe implements Observable.OnSubscribe {
  private AltStoryFragment fragment;
  /**
   * False makes the freshness check fail at once, so every call goes to the network.
   */
  private boolean useCache;

  LoadStoryOnSubscribe(AltStoryFragment fragment, boolean useCache) {
    this.fragment = fragment;
    this.useCache = useCache;
  }

  @Override
  public void call(Object o) {
    Subscriber subscriber = (Subscriber) o;
    // The query runs on the subscribing thread and yields null when no row has this storyId.
    StoryLine story = new Select().from(StoryLine.class).where("story_id = ?", fragment.storyId).executeSingle();
    // A cached story downloaded within the last five minutes is not fetched again
    if (story != null && useCache && !fragment.fromFollow && !story.isFollowed
        && !Tracker.openedFromNotification && story.status.equals("normal")
        && story.downloaded > System.currentTimeMillis() - (5 * 60 * 1000)) {
      // This path completes with no onNext at all, whereas the no-story reply below emits null
      // first. With the window of 5 * 60 * 1000 = 300000 ms, a row downloaded at time t is reused
      // until t + 300000.
      subscriber.onCompleted();
      Subscriptions.empty();
      return;
    }
    // Captured before the fetch so the fromFollow branch can compare the old checksum with the
    // freshly parsed one.
    String lastChecksum = null;
    if (story != null) {
      lastChecksum = story.checksum;
    }
    CircaRestClient restClient = new CircaRestClient(fragment.getActivity());
    try {
      JsonReader reader = null;
      // The stored checksum goes into the request only for an existing, unfollowed, normal story
      // not opened from a notification. Every other case passes null.
      if (story != null) {
        if (story.isFollowed
            || !story.status.equals("normal") || Tracker.openedFromNotification) {
          reader = restClient.fetchStories(fragment.storyId, null);
        } else {
          reader = restClient.fetchStories(fragment.storyId, story.checksum);
        }
      } else {
        reader = restClient.fetchStories(fragment.storyId, null);
      }
      // A null reader skips everything below, so call returns with no onNext, onCompleted or
      // onError.
      if (reader != null) {
        // Holds the last story parsed from the stories array. With several entries, the earlier
        // ones are parsed and then replaced.
        StoryLine sl = null;
        reader.beginObject();
        while (reader.hasNext()) {
          String nextName = reader.nextName();
          // The reply is read as an object with a data object holding a stories array, or an error
          // object holding a message. Any other keys are skipped.
          if (nextName.equals("data")) {
            reader.beginObject();
            while (reader.hasNext()) {
              if (reader.nextName().equals("stories")) {
                reader.beginArray();
                while (reader.hasNext()) {
                  sl = StoryHelper.parseStoryLine(reader);
                }
                reader.endArray();
              } else {
                reader.skipValue();
              }
            }
            reader.endObject();
          } else if (nextName.equals("error")) {
            reader.beginObject();
            while (reader.hasNext()) {
              if (reader.nextName().equals("message")) {
                // The first message field ends the call at once, and the rest of the JSON is left
                // unread.
                subscriber.onError(new CircaErrorException("Error: " + reader.nextString()));
                subscriber.onCompleted();
                Subscriptions.empty();
                return;
              } else {
                reader.skipValue();
              }
            }
            reader.endObject();
          } else {
            reader.skipValue();
          }
        }
        reader.endObject();
        // No story in the reply: an existing row gets its download time refreshed and saved, which
        // restarts the five-minute window. In both branches null is emitted before completion.
        if (sl == null) {
          if (story != null) {
            story.points();
            story.downloaded = System.currentTimeMillis();
            story.save();
            subscriber.onNext(null);
            subscriber.onCompleted();
          } else {
            subscriber.onNext(null);
            subscriber.onCompleted();
          }
          Subscriptions.empty();
          return;
        }
        fragment.badgeCount = sl.badgeCount;
        if (sl != null) {
          sl.unroll();
          for (StoryPoint sp : sl.unrolledPoints) {
            sp.unroll();
          }
          // With showContent off nothing is emitted, but completion still follows. If it is on and
          // nothing is loaded yet, the story is emitted. Once a story is loaded, a fromFollow
          // fragment gets null when the checksums match: an old checksum "x" and a new "x" give
          // onNext(null). Any other fragment gets the story.
          if (fragment.showContent && !fragment.storyLoaded) {
            subscriber.onNext(sl);
          } else {
            if (fragment.showContent) {
              if (fragment.fromFollow) {
                if (lastChecksum == null || !lastChecksum.equals(sl.checksum)) {
                  new StringBuilder("IN STORY UPDATED").append(fragment.headline);
                  subscriber.onNext(sl);
                } else {
                  subscriber.onNext(null);
                }
              } else {
                new StringBuilder("IN STORY UPDATED").append(fragment.headline);
                subscriber.onNext(sl);
              }
            }
          }
          // Any positive count, for example 3, posts the same single UpdateBadgeEvent(-1).
          if (sl.badgeCount > 0) {
            EventBus.getDefault().post(new UpdateBadgeEvent(-1));
          }
          // The two refresh events are sticky, so EventBus also delivers them to subscribers that
          // register later.
          if (fragment.showContent && sl.isFollowed) {
            EventBus.getDefault().post(new UpdateStoryBadge(fragment.fromFollow, sl.storyId, fragment.fromFollow));
            EventBus.getDefault().postSticky(new RefreshFollowEvent());
            EventBus.getDefault().postSticky(new RefreshStoriesEvent());
          }

        }
        // Reached only when a story was parsed, since the no-story branch returned earlier. The
        // service receives the storyId under the story_id extra.
        if ((fragment.readMode == 1 || Tracker.openedFromNotification || Tracker.openedFromPush)) {
          Intent intent = new Intent(fragment.getActivity(), CircaReadStoryIntentService.class);
          intent.putExtra("story_id", fragment.storyId);
          fragment.getActivity().startService(intent);
        }
        if (fragment.readMode == 1) {

        }
        subscriber.onCompleted();

        Subscriptions.empty();
        return;
      }
    } catch (HttpRequest.HttpRequestException e) {
      e.printStackTrace();
      subscriber.onError(e);
    } catch (IOException e) {
      e.printStackTrace();
      subscriber.onError(e);
    } catch (Exception e) {
      e.printStackTrace();
      subscriber.onError(e);
    }
  }
}
