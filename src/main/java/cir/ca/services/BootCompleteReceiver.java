/*
 * When it receives a broadcast, it asks BriefAlertService to re-arm the daily brief alarm, re-arms
 * the repeating alarm that starts CircaMegaArchivingIntentService, and refreshes the home-screen
 * widgets.
 */
package cir.ca.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cir.ca.widget.WidgetProvider;

public class BootCompleteReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent i = new Intent(context, BriefAlertService.class);
		i.setAction("cir.ca.services.action.SET_ALARM");
		context.startService(i);

		Intent serviceIntent = new Intent(context, CircaMegaArchivingIntentService.class);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		// Request code 0 and the bare service intent match the archive alarm set by the archiving
		// services, so cancelling first leaves one alarm, not two.
		PendingIntent archiveIntent = PendingIntent.getService(context, 0, serviceIntent, 0);
		alarmMgr.cancel(archiveIntent);
		// Default period of one hour, 3,600,000 ms, used when background_check is unset.
		long def = 1000 * 60 * 60;

		// The preference holds milliseconds as a string, and a value of 0 or less leaves the alarm
		// cancelled.
		long alarmPeriod = Long.parseLong(prefs.getString("background_check", String.valueOf(def)));
		// The archive alarm is re-armed too, as the archiving services do.
		if (alarmPeriod > 0) {
			alarmMgr.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + alarmPeriod, alarmPeriod, archiveIntent);
		}
		
		WidgetProvider.refreshWidgets(context.getApplicationContext());

	}
}
