/*
 * Fetches one further page of a section's feed as an RxJava Observable source. When subscribed,
 * call checks the network and requests story/feed with the fragment's section, since and until. It
 * streams the JSON response and saves each parsed story inside one database transaction. On
 * success it posts UpdateNewsList, updates the adapter, posts UpdateNewsListFromRoot for the root
 * fragment and completes; failures go to onError. since and until are read from the fragment at
 * subscription time, so whatever they hold then bounds the request.
 */
package cir.ca.fragments;

import android.util.JsonReader;

import cir.ca.events.UpdateNewsList;
import cir.ca.events.UpdateNewsListFromRoot;
import cir.ca.models.Hero;
import cir.ca.models.Sturb;
import cir.ca.services.CircaRestClient;
import cir.ca.utils.CircaErrorException;
import cir.ca.utils.NetUtils;

import com.activeandroid.ActiveAndroid;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscriber;

/**
 * Loads one page of a section bounded by since and until, saves the parsed stories, and passes the
 * unfiltered ones to the adapter and listeners.
 */
class NewsListFragment$LoadNextPage implements Observable.OnSubscribe<NewsListFragment$NewsListObservableResult> {
    private NewsListFragment outerFragment;

    NewsListFragment$LoadNextPage(NewsListFragment fragment) {
        outerFragment = fragment;
    }

    @Override
    public void call(Subscriber<? super NewsListFragment$NewsListObservableResult> subscriber) {
        String key;
        // When offline, no request is made and the subscriber gets a CircaErrorException with
        // "Offline Access".
        if (!NetUtils.isNetworkAvailable(this.outerFragment.getActivity())) {
            // Both onError and onCompleted are sent here, while the exception path below sends
            // only onError.
            subscriber.onError(new CircaErrorException("Offline Access"));
            subscriber.onCompleted();
        } else {
            ArrayList<Sturb> stories = new ArrayList<Sturb>();
            try {
                // The request runs on whatever thread subscribes; call does no thread switching of
                // its own.
                JsonReader reader =
                        new CircaRestClient(this.outerFragment.getActivity()).requestReader("story/feed", "auth_token",
                                CircaRestClient.getAuthToken(), "section", this.outerFragment.section, "since", this.outerFragment.since,
                                "until", this.outerFragment.until);
                try {
                    // All saves share one transaction. endTransaction in the finally block rolls
                    // it back unless setTransactionSuccessful was reached, so a failed parse keeps
                    // none of this page, and the failure goes on to the subscriber.
                    ActiveAndroid.beginTransaction();
                    reader.beginObject();
                    // The top level is scanned key by key: data holds the page, error holds a
                    // server message, and any other key is skipped.
                    while (reader.hasNext()) {
                        key = reader.nextName();
                        if (key.equals("data")) {
                            reader.beginObject();
                            while (reader.hasNext()) {
                                key = reader.nextName();
                                if (key.equals("hero")) {
                                    reader.beginArray();
                                    while (reader.hasNext()) {
                                        Hero hero = new Hero();
                                        hero.parse(reader);
                                        hero.section = this.outerFragment.section;
                                    }
                                    reader.endArray();
                                } else if (key.equals("stories")) {
                                    reader.beginArray();
                                    while (reader.hasNext()) {
                                        Sturb story = new Sturb();
                                        story.section = this.outerFragment.section;
                                        story.parse(reader, this.outerFragment.section);
                                        // Stories with isFiltered == 1 are still saved but left
                                        // out of the list passed on.
                                        if (story.isFiltered != 1) {
                                            stories.add(story);
                                        }
                                        // save runs inside the open transaction, so nothing is
                                        // kept for good until setTransactionSuccessful and
                                        // endTransaction both run.
                                        story.save();
                                    }
                                    reader.endArray();
                                } else if (key.equals("next")) {
                                    // The reader is handed to parseNextPage at the next key, and
                                    // it must consume that whole value to keep the stream aligned.
                                    NewsListFragment.parseNextPage(this.outerFragment, reader);
                                } else {
                                    // Unknown keys are skipped so the reader stays aligned with
                                    // the stream.
                                    reader.skipValue();
                                }
                            }
                            reader.endObject();
                        } else if (key.equals("error")) {
                            reader.beginObject();
                            while (reader.hasNext()) {
                                if (reader.nextName().equals("message")) {
                                    // Returning here still runs the finally block, so saves made
                                    // earlier in this response are rolled back.
                                    subscriber.onError(new CircaErrorException("Server Error: " + reader.nextString()));
                                    subscriber.onCompleted();
                                    return;
                                }
                                reader.skipValue();
                            }
                            reader.endObject();
                        } else {
                            reader.skipValue();
                        }
                    }
                    // Reached only when the whole response parsed without throwing and no error
                    // message arrived.
                    ActiveAndroid.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Rethrowing lets the outer catch report the failure to the subscriber after
                    // the finally block has rolled back and closed the reader.
                    throw e;
                } finally {
                    ActiveAndroid.endTransaction();
                    reader.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Only onError is sent on this path; no event is posted and the adapter is not
                // updated.
                subscriber.onError(e);
                return;
            }
            // This update carries true, where the full section load passes false, along with this
            // page's since and until.
            EventBus.getDefault().post(
                    new UpdateNewsList(this.outerFragment.section, null, stories, true, this.outerFragment.since, this.outerFragment.until));
            // The adapter gets only this page's stories, with null in the hero slot.
            NewsListFragment.updateAdapter(this.outerFragment, stories, null);
            // Only the root fragment also posts UpdateNewsListFromRoot.
            if (this.outerFragment.isRoot) {
                EventBus.getDefault().post(new UpdateNewsListFromRoot(this.outerFragment.since, stories, this.outerFragment.section,
                        this.outerFragment.until));
            }
            // onNext is never called, so subscribers see this page only through the events and the
            // adapter update.
            subscriber.onCompleted();
        }
    }
}
