package cir.ca;

import android.content.Context;

import cir.ca.services.CircaRestClient;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;

/**
 * The work of a save: sends one setting to the server's user/settings and passes on its answer.
 */
class SettingsActivity$GeneralPreferenceFragment$13 implements Observable.OnSubscribe<JSONObject> {
    private final Context context;
    private final String key;
    private final String value;

    SettingsActivity$GeneralPreferenceFragment$13(SettingsActivity$GeneralPreferenceFragment fragment, String key, String value) {
        this.context = fragment.getActivity().getApplicationContext();
        this.key = key;
        this.value = value;
    }

    @Override
    public void call(Subscriber<? super JSONObject> subscriber) {
        try {
            subscriber.onNext(new CircaRestClient(context).updateSetting(key, value));
            subscriber.onCompleted();
        } catch (Exception e) {
            subscriber.onError(e);
        }
    }
}
