/*
 * Emits the story matching the fragment's storyId from the local database, or a placeholder built
 * from the fragment's headline fields, then completes. A stored row counts only when its slug is
 * non-null. In that case it sets storyLoaded and headline on the fragment and unrolls the story
 * before emitting. Otherwise a pointsOnly placeholder is emitted only if the fragment has a
 * headline; with none, the subscriber gets completion with no item.
 */
package cir.ca.fragments;

import cir.ca.models.StoryLine;

import com.activeandroid.query.Select;

import rx.Observable;
import rx.Subscriber;
import rx.subscriptions.Subscriptions;

/**
 * The raw OnSubscribe type makes call receive Object, which is cast to Subscriber.
 */
class LoadStoryFromDbOnSubscribe implements Observable.OnSubscribe{
  private AltStoryFragment fragment;

  LoadStoryFromDbOnSubscribe(AltStoryFragment fragment) {
    this.fragment = fragment;
  }
  @Override public void call(Object o) {
    Subscriber subscriber = (Subscriber) o;
    StoryLine story = new Select().from(StoryLine.class).where("story_id= ?", fragment.storyId).executeSingle();
    if (story != null && story.slug != null) {
      fragment.storyLoaded = true;
      fragment.headline = story.headline;
      story.unroll();
      subscriber.onNext(story);
    } else if (fragment.headline != null) {
      StoryLine sl = new StoryLine();
      sl.headline = fragment.headline;
      sl.deck = fragment.deck;
      sl.thumbImage = fragment.image;
      sl.heroimage = fragment.image;
      sl.updated = fragment.updatedTime;
      sl.storyId = fragment.storyId;
      sl.pointsOnly = 1;
      subscriber.onNext(sl);
    }
    subscriber.onCompleted();
    Subscriptions.empty();
  }
}
