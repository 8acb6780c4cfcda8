/*
 * Fetches the followed-stories feed for a logged-in user and stores it as Sturb rows in the
 * "_followed" section, or cancels every notification when login refresh fails. A TaskState row
 * named "Followed Task" tracks the run: isRunning is set before the request and cleared, with
 * lastRun stamped, in a finally block.
 */
package cir.ca.services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import cir.ca.models.ReadStory;
import cir.ca.models.Sturb;
import cir.ca.models.TaskState;
import cir.ca.utils.HttpRequest.HttpRequestException;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CircaBackgroundTaskIntentService extends IntentService {
	/**
	 * A constructor is required, and must call the super <code>IntentService(String)</code> constructor with a name for the worker thread.
	 */
	public CircaBackgroundTaskIntentService() {
		super("CircaBackgroundIntentService");
	}

	public CircaBackgroundTaskIntentService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (UserService.refreshLoginState(this)) {

			// The state row is reused across runs and created only the first time.
			TaskState ts = new Select().from(TaskState.class).where("name = ?", "Followed Task").executeSingle();
			if (ts == null) {
				ts = new TaskState();
				ts.name = "Followed Task";
			}
			ts.isRunning = true;
			ts.created = System.currentTimeMillis();
			ts.save();

			try {
				CircaRestClient client = new CircaRestClient(this);
				JSONObject json = client.requestJson("story/feed", "auth_token", CircaRestClient.getAuthToken(), "section", "_followed");
				// Returning here still runs the finally block, so isRunning is cleared.
				if (json == null) return;
				JSONObject data = json.getJSONObject("data");
				JSONArray stories = data.getJSONArray("stories");
				// getInt throws if badge is missing, and the JSONException catch then ends the
				// run.
				int badge = data.getInt("badge");

				// Stories are stored only when the feed reports a badge above zero.
				if (badge > 0) {
					long created = System.currentTimeMillis();

					try {
						ActiveAndroid.beginTransaction();
						int count = stories.length();
						for (int it = 0; it < count; it++) {
							JSONObject story = stories.getJSONObject(it);
							Sturb sturb = new Sturb();
							sturb.section = "_followed";
							sturb = sturb.parse(story, "_followed");
							sturb.save();

							// Any story carrying its own badge has its ReadStory rows deleted.
							if (sturb.badge > 0) {
								new Delete().from(ReadStory.class).where("read_story_id=?", sturb.story_id).execute();
							}
						}
						ActiveAndroid.setTransactionSuccessful();
					}
					finally {
						// This runs whether or not the loop completed. Without
						// setTransactionSuccessful, the saves are not kept.
						ActiveAndroid.endTransaction();
					}
				}

			}
			catch (HttpRequestException e) {
				e.printStackTrace();
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
			finally {
				ts.isRunning = false;
				ts.lastRun = System.currentTimeMillis();
				ts.save();
			}
		}
		else {
			NotificationManager notMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notMgr.cancelAll();
		}
	}
}
