/*
 * Records follow and unfollow requests as FollowTask rows and sends them to the server. Every run
 * first cancels the pending retry alarm. An intent with an "id" extra changes the local
 * "_followed" Sturb row, records a task, and syncs when the network is up. An intent without it
 * only syncs. syncPendingFollows sends one task directly, or several as one batch request, deletes
 * the tasks on success, and otherwise arms a one-shot retry that restarts this service.
 */
package cir.ca.services;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;

import cir.ca.analytics.Tracker;
import cir.ca.models.FollowTask;
import cir.ca.models.Sturb;
import cir.ca.utils.BatchBuilder;
import cir.ca.utils.HttpRequest.HttpRequestException;
import cir.ca.utils.NetUtils;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in a service on a separate handler thread.
 */
public class CircaIntentService extends IntentService {
	/**
	 * Request code shared by scheduleRetry and the cancel at the start of onHandleIntent (the
	 * literal 1 there), so both refer to the same alarm.
	 */
	private static final int RETRY_SYNC = 1;

	/**
	 * A constructor is required, and must call the super <code>IntentService(String)</code> constructor with a name for the worker thread.
	 */
	public CircaIntentService() {
		super("CircaIntentService");
	}

	public CircaIntentService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);

		// Each new intent clears a pending retry, because the work it does here replaces it.
		PendingIntent alarmIntent = PendingIntent.getService(this, 1, new Intent(this, CircaIntentService.class), 0);
		alarmMgr.cancel(alarmIntent);

		String action = intent.getAction();
		if (intent.hasExtra("id"))
		{
			Sturb follow = null;
			String followId = intent.getStringExtra("id");

			CircaRestClient client = new CircaRestClient(this);
			try {
				// Any value other than "follow" is handled as an unfollow. A missing "action"
				// extra throws and lands in the empty catch below.
				if (intent.getStringExtra("action").equals("follow")) {
					// An existing followed row is reused, so repeated follows don't add duplicate
					// Sturb rows.
					follow = new Select().from(Sturb.class).where("story_id = ? AND section = ?", followId, "_followed").executeSingle();
					if (follow == null) {
						follow = new Sturb();
						follow.story_id = followId;
						follow.section = "_followed";
						follow.badge = 0;
						follow.updated = 0L;
						follow.isFollowed = true;
						follow.save();
					}

					// The toolbar extra defaults to true for follows and to false for unfollows.
					recordFollowTask(followId, true, intent.getBooleanExtra("toolbar", true));

					if (NetUtils.isNetworkAvailable(this)) {
						syncPendingFollows();
					}
					else {
						// Only follows schedule a retry when offline. An offline unfollow waits
						// for a later sync.
						scheduleRetry();
					}
				}
				else {
					new Delete().from(Sturb.class).where("story_id = ? AND section = ?", followId, "_followed").execute();
					recordFollowTask(followId, false, intent.getBooleanExtra("toolbar", false));

					// immediate sync if network
					if (NetUtils.isNetworkAvailable(this)) {
						syncPendingFollows();
					}
				}
			}
			catch (HttpRequestException e1) {
				e1.printStackTrace();
			}
			catch (JSONException e1) {
				e1.printStackTrace();
			}
			catch (Exception e1) {
			}

		}
		else {
			// no id extra so sync any pending follows
			try
			{
				syncPendingFollows();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				scheduleRetry();

			}
		}
	}

	/**
	 * created holds 1 when the request came from the toolbar and 2 otherwise, not a time. The
	 * follow branch adds one to Tracker.storiesFollowed and the unfollow branch adds one to
	 * Tracker.storyCount.
	 */
	private static void recordFollowTask(String followId, boolean isFollow, boolean fromToolbar)
	{
		FollowTask ft = new FollowTask();
		ft.story_id = followId;
		ft.follow = isFollow;
		if (fromToolbar) {
			ft.created = 1L;
		}
		else {
			ft.created = 2L;
		}
		ft.save();

		if (isFollow)
		{
			Tracker.storiesFollowed += 1;
		}
		else
		{
			Tracker.storyCount += 1;
		}
	}
	/**
	 * Sends the tasks whose created_timestamp is above 0. With exactly one task, followStory or
	 * unfollowStory is called and only that story's tasks are deleted on success. With more, every
	 * task becomes one entry in a BatchBuilder. Example: three tasks become three POST entries and
	 * one "batch" request, and an "ok" status deletes every FollowTask row.
	 */
	private void syncPendingFollows() throws JSONException{
		// now exec pending follow tasks
		List<FollowTask> tasks = new Select()
				.from(FollowTask.class)
				.where("created_timestamp > ?", 0)
				.execute();

		if (tasks.size() > 0) {

			CircaRestClient client = new CircaRestClient(this);
			BatchBuilder bb = new BatchBuilder();

			for (FollowTask ft : tasks) {
				if (ft.follow) {
					if (tasks.size() == 1) {
						JSONObject json = client.followStory(ft.story_id);
						// A response carrying an "error" key keeps the task and schedules a retry.
						if (!json.has("error")) {
							// now delete the task
							new Delete().from(FollowTask.class).where("story_id = ?", ft.story_id).execute();
						}
						else {
							scheduleRetry();
						}
					}
					else {
						bb.newRequest().method("POST").path("/story/follow").param("story_id", ft.story_id).param("auth_token", CircaRestClient.getAuthToken());
					}
				}
				else {
					if (tasks.size() == 1) {
						JSONObject json = client.unfollowStory(ft.story_id);
						// now delete the task
						if (!json.has("error")) {
							new Delete().from(FollowTask.class).where("story_id = ?", ft.story_id).execute();
						}
						else {
							scheduleRetry();
						}
					}
					else {
						bb.newRequest().method("POST").path("/story/unfollow").param("story_id", ft.story_id).param("auth_token", CircaRestClient.getAuthToken());
					}
				}
			}

			if (tasks.size() > 1) {
				// The auth token and the serialized request list are joined into one form-encoded
				// string.
				JSONObject resp = client.requestJson("batch", "auth_token=" + CircaRestClient.getAuthToken() + "&requests=" + bb.getRequests().toString());
				if (resp.getString("status").equals("ok")) {
					// Id > 0 matches every row, so all tasks are cleared together.
					new Delete().from(FollowTask.class).where("Id > ?", 0).execute();
				}
				else {
					scheduleRetry();
				}
			}
		}
	}

	private void scheduleRetry() {
		AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
		PendingIntent alarmIntent = PendingIntent.getService(this, RETRY_SYNC, new Intent(this, CircaIntentService.class), 0);
		// RTC is a one-shot alarm that does not wake the device.
		long retry = 1000*180; // 3 minutes
		alarmMgr.set(AlarmManager.RTC, System.currentTimeMillis() + retry, alarmIntent);
	}
}
