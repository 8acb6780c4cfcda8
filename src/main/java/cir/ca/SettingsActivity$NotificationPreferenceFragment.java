package cir.ca;

import android.os.Bundle;
import android.preference.PreferenceFragment;

/**
 * Shows only the notifications section, without any change listener attached.
 */
public class SettingsActivity$NotificationPreferenceFragment extends
		PreferenceFragment {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.options_section_notifications);
	}
}
