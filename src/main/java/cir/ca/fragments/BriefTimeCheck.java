package cir.ca.fragments;

import cir.ca.models.KeyValue;

import rx.Observable;
import rx.Subscriber;

class BriefTimeCheck implements Observable.OnSubscribe {
    BriefTimeCheck(NewsBriefFragment fragment) {
    }

    // Emits whether the last brief was generated within the past ten minutes
    @Override
    public void call(Object o) {
        Subscriber<? super Boolean> subscriber = (Subscriber) o;
        long now = System.currentTimeMillis();
        String lastGeneratedBriefTime = KeyValue.get("brief_time");
        // Without a stored time nothing is emitted, only completion. A non-numeric value makes
        // parseLong throw.
        if (lastGeneratedBriefTime != null) {
            // 600000 ms is ten minutes, measured against the time BriefLoader stores after each
            // load.
            if (Long.parseLong(lastGeneratedBriefTime) > now - 600000) {
                subscriber.onNext(Boolean.valueOf(true));
            } else {
                subscriber.onNext(Boolean.valueOf(false));
            }
        }
        subscriber.onCompleted();
    }
}
