/*
 * Observable source that emits at most one Boolean from the section's stored fetch time in
 * KeyValue. It never calls onCompleted or onError, so subscribers get one value or none, and never
 * an end signal.
 */
package cir.ca.fragments;

import cir.ca.models.KeyValue;

import rx.Observable;
import rx.Subscriber;

class NewsListFragment$RecentlyFetched implements Observable.OnSubscribe<Boolean> {
    private NewsListFragment outerFragment;

    NewsListFragment$RecentlyFetched(NewsListFragment fragment) {
        outerFragment = fragment;
    }

    @Override
    public void call(Subscriber<? super Boolean> subscriber) {
        // The clock is read at subscription time, so the window is measured from then. For
        // example, a stored time 30 minutes ago gives true, and one 61 minutes ago gives false.
        long millis = System.currentTimeMillis();
        // Emits whether this section was fetched within the last hour
        String storedTime = KeyValue.get(new StringBuilder().append(this.outerFragment.section).append("_time").toString());
        // With no stored time for the section, the subscriber receives no value.
        if (storedTime != null) {
            // The stored string must be decimal milliseconds, or parseLong throws. 3600000 ms is
            // one hour.
            if (Long.parseLong(storedTime) > millis - 3600000) {
                subscriber.onNext(true);
            } else {
                subscriber.onNext(false);
            }
        }
    }
}
