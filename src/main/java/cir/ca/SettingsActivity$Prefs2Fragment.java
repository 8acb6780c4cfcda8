package cir.ca;

import android.os.Bundle;
import android.preference.PreferenceFragment;

/**
 * Adds no preferences, so it shows an empty list.
 */
public class SettingsActivity$Prefs2Fragment extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
