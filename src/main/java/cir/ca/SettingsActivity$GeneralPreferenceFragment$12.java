package cir.ca;

import android.widget.Toast;

import org.json.JSONObject;

import rx.Observer;

/**
 * The result of a save: closes the "Saving" dialog and tells of a failure. A saved e-mail
 * address becomes the one an invalid edit is put back to.
 */
class SettingsActivity$GeneralPreferenceFragment$12 implements Observer<JSONObject> {
    private final SettingsActivity$GeneralPreferenceFragment fragment;
    private final String key;
    private final String value;

    SettingsActivity$GeneralPreferenceFragment$12(SettingsActivity$GeneralPreferenceFragment fragment, String key, String value) {
        this.fragment = fragment;
        this.key = key;
        this.value = value;
    }

    @Override
    public void onNext(JSONObject answer) {
        if (answer.has("error")) {
            onError(null);
            return;
        }
        fragment.progressDialog.dismiss();
        if (key.equals("email_preference")) SettingsActivity.lastEmail = value;
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        fragment.progressDialog.dismiss();
        Toast.makeText(fragment.getActivity(), "Could not save the setting", Toast.LENGTH_LONG).show();
    }
}
