package cir.ca;

import android.content.Context;

import cir.ca.services.CircaRestClient;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;

/**
 * The work of a save: sends the first name or e-mail to the server's user/update, any other
 * setting to user/settings, and passes on its answer.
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
            CircaRestClient client = new CircaRestClient(context);
            subscriber.onNext(key.equals("first_preference") ? client.updateUser(value, null)
                    : key.equals("email_preference") ? client.updateUser(null, value) : client.updateSetting(key, value));
            subscriber.onCompleted();
        } catch (Exception e) {
            subscriber.onError(e);
        }
    }
}
