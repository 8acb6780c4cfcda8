/*
 * For each push it starts CircaBackgroundTaskIntentService, saves a Notification row, posts a
 * system notification, forwards the push to Wearables and posts a PushEvent. The story id is the
 * notification tag, and, parsed as an int, also the notification id and the request code of both
 * PendingIntents. So pushes for one story share one notification slot, and each story gets its
 * own.
 */
package cir.ca.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import cir.ca.MainActivity;
import cir.ca.R;
import cir.ca.events.PushEvent;
import cir.ca.models.Notification;
import cir.ca.wearables.sony.Wearables;

import de.greenrobot.event.EventBus;

/**
 * Takes the push host's messages (story_id, title, message, optionally image): refreshes the
 * followed stories, posts a notification per story that opens it, keeps a Notification row that
 * dismissing it clears, tells the watches and shows the list's update banner.
 */
public class PushReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String storyId = intent.getStringExtra("story_id");
		String title = intent.getStringExtra("title");
		String message = intent.getStringExtra("message");

		context.startService(new Intent(context, CircaBackgroundTaskIntentService.class));

		Notification row = new Notification();
		row.title = storyId;
		// The row is saved before parseInt. A missing or non-decimal story_id makes parseInt
		// throw, which leaves the row saved and the service started but posts no notification.
		row.save();

		NotificationCompat.Builder nb = new NotificationCompat.Builder(context);
		nb.setContentTitle(title).setContentText(message).setSmallIcon(R.drawable.ic_stat_notify);

		int id = Integer.parseInt(storyId);
		Intent contentIntent = new Intent(context, MainActivity.class);
		contentIntent.putExtra("story_id", storyId);
		contentIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		// Flags 0 with the same request code and an equal intent return the existing PendingIntent
		// for a repeat push of the same story.
		nb.setContentIntent(PendingIntent.getActivity(context, id, contentIntent, 0));
		Intent deleteIntent = new Intent(context, ClearNotificationService.class).putExtra("story_id", storyId);
		nb.setDeleteIntent(PendingIntent.getService(context, id, deleteIntent, 0));

		// Only the sound depends on this preference; lights, color and auto-cancel apply either
		// way.
		boolean silent = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("android_silent_notifications", false);
		if (!silent) {
			nb.setSound(Uri.parse("android.resource://cir.ca/" + R.raw.notification_sound));
		}
		nb.setLights(Color.CYAN, 500, 500);
		nb.setAutoCancel(true);
		nb.setColor(context.getResources().getColor(R.color.accent_blue));

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(storyId, id, nb.build());

		Wearables.notify(context, storyId, title, message, intent.getStringExtra("image"));
		EventBus.getDefault().post(new PushEvent());
	}
}
