/*
 * Schedules and shows a daily brief notification through two actions. SET_ALARM arms or cancels a
 * daily wake-up alarm according to the brief_notifications preference. SHOW_ALARM is what that
 * alarm fires: it posts the notification and arms the alarm again. Both paths build the alarm
 * PendingIntent from the same class, SHOW_ALARM action and request code 0, so cancel and set
 * address the same alarm.
 */
package cir.ca.services;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import cir.ca.MainActivity;
import cir.ca.R;

import java.util.Calendar;
import java.util.Date;

public class BriefAlertService extends IntentService {

	public BriefAlertService() {
		super("BriefAlertService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();

			if ("cir.ca.services.action.SET_ALARM".equals(action)) {
				SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

				boolean showNotifications = sharedPrefs.getBoolean("brief_notifications", true);

				if (showNotifications) {
					scheduleDailyAlarm();
				}
				else {
					// With notifications turned off, the alarm is cancelled by rebuilding the same
					// PendingIntent that scheduleDailyAlarm registers.
					AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

					Intent i = new Intent(this, BriefAlertService.class);
					i.setAction("cir.ca.services.action.SHOW_ALARM");
					PendingIntent alarmIntent = PendingIntent.getService(this, 0, i, 0);
					alarmMgr.cancel(alarmIntent);
				}
			}
			else if ("cir.ca.services.action.SHOW_ALARM".equals(action)) {
				SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

				boolean showNotifications = sharedPrefs.getBoolean("brief_notifications", true);

				// The preference is checked again when the alarm fires, so one that was already
				// pending posts nothing once notifications are turned off.
				if (showNotifications) {
					NotificationCompat.Builder nb = new NotificationCompat.Builder(this);
					nb.setContentTitle("Circa News").setContentText("Your Daily Brief is ready!").setSmallIcon(R.drawable.ic_stat_notify);

					Intent contentIntent = new Intent(this, MainActivity.class);
					contentIntent.setAction("briefs");
					contentIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
					// Tapping the notification opens MainActivity with the "briefs" action,
					// clearing activities above it.
					PendingIntent pendingContentIntent = PendingIntent.getActivity(this, 0, contentIntent, 0);
					nb.setContentIntent(pendingContentIntent);

					// The custom sound from the raw resource is added only when silent
					// notifications are off.
					boolean silent = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("android_silent_notifications", false);
					if (!silent) {
						String sound = "android.resource://cir.ca/" + R.raw.notification_sound;
						nb.setSound(Uri.parse(sound));
					}
					nb.setLights(Color.CYAN, 500, 500);
					nb.setAutoCancel(true);
					nb.setColor(getResources().getColor(R.color.accent_blue));

					NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
					// Cancelling the id before notify replaces any earlier brief notification that
					// was still showing.
					notificationManager.cancel(R.id.notification_backgroundcheck);
					notificationManager.notify(R.id.notification_backgroundcheck, nb.build());

					// Re-arming cancels and re-sets the repeating alarm, so its next trigger is
					// recomputed from the current preference.
					scheduleDailyAlarm();
				}
			}
		}
	}

	/**
	 * Computes the next occurrence of the preferred time of day. The preference holds a
	 * millisecond count whose hour and minute are read through Calendar in the device time zone.
	 * The default 61200000 ms is 17 hours, which reads as 17:00 in UTC but as another hour
	 * elsewhere.
	 */
	private void scheduleDailyAlarm() {

		Date now = new Date();
		Calendar alarmScheduler = Calendar.getInstance();
		Calendar nowCal = Calendar.getInstance();
		nowCal.setTime(now);
		alarmScheduler.setTime(now);

		String rawTime = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("brief_notification_time", "61200000");
		long ms = Long.parseLong(rawTime);
		Calendar time = Calendar.getInstance();
		time.setTime(new Date(ms));
		int hour = time.get(Calendar.HOUR_OF_DAY);
		alarmScheduler.set(Calendar.HOUR_OF_DAY, hour);

		// The same preference is parsed a second time, here only to take the minute.
		long ms2 = Long.parseLong(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("brief_notification_time", "61200000"));
		Calendar time2 = Calendar.getInstance();
		time2.setTime(new Date(ms2));
		int min = time2.get(Calendar.MINUTE);
		alarmScheduler.set(Calendar.MINUTE, min);
		alarmScheduler.set(Calendar.SECOND, 0);

		// if alarm time was BEFORE now, schedule tomorrow
		if (alarmScheduler.before(nowCal)) {
			// Example: at 18:30 with a 17:00 setting, the alarm moves to 17:00 the next day.
			alarmScheduler.add(Calendar.DAY_OF_MONTH, 1);
		}

		AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

		Intent i = new Intent(this, BriefAlertService.class);
		i.setAction("cir.ca.services.action.SHOW_ALARM");
		PendingIntent alarmIntent = PendingIntent.getService(this, 0, i, 0);
		alarmMgr.cancel(alarmIntent);
		// RTC_WAKEUP wakes the device, and INTERVAL_DAY repeats the alarm every 24 hours.
		alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, alarmScheduler.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarmIntent);
	}
}
