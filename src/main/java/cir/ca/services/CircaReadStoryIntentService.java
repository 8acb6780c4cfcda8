/*
 * Records stories as read in the ReadTask table and pushes those records to the server. An intent
 * carries a single story_id, a story_ids array, or neither. With ids, the story notifications are
 * cancelled, one ReadTask is saved per id, and then a sync runs; a bare intent, such as the retry
 * alarm, only syncs. Any pending retry alarm is cancelled at the start of every run, and a new one
 * is set three minutes ahead when offline, so at most one is outstanding.
 */
package cir.ca.services;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;
import android.util.JsonReader;

import cir.ca.analytics.Tracker;
import cir.ca.events.StoryReadEvent;
import cir.ca.models.KeyValue;
import cir.ca.models.ReadTask;
import cir.ca.utils.BatchBuilder;
import cir.ca.utils.HttpRequest.HttpRequestException;
import cir.ca.utils.NetUtils;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CircaReadStoryIntentService extends IntentService
{

	public CircaReadStoryIntentService()
	{
		super("CircaReadStoryIntentService");
	}

	public CircaReadStoryIntentService(String name)
	{
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		// This PendingIntent is identical to the one in scheduleRetry (request code 1, no extras),
		// so cancelling it here removes any pending retry.
		AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		PendingIntent pend = PendingIntent.getService(this, 1, new Intent(this, CircaReadStoryIntentService.class), 0);
		am.cancel(pend);
		
		String action = intent.getAction();
		if(intent.hasExtra("story_id"))
		{
			String sid = intent.getStringExtra("story_id");
			// Ids equal to "null" or "pos", or starting with "wire", are ignored completely. Any
			// other id must be a decimal number, because it is parsed for the notification id.
			if(sid != null && !sid.equals("null") && !sid.equals("pos") && !sid.startsWith("wire"))
			{
				NotificationManager mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
				// cancel story
				mNotificationManager.cancel(sid, Integer.parseInt(sid));
				
				// The read is saved before syncing, so an offline or failed sync keeps it for a
				// later run.
				markStoryRead(sid);
				if(NetUtils.isNetworkAvailable(this))
				{
					try
					{
						// Sync errors here are only logged or swallowed, and no retry is
						// scheduled. The rows stay in the table.
						syncReadStories();
					} 
					catch (JSONException e) 
					{
						e.printStackTrace();
					}
					catch (Exception e)
					{
						
					}
				}
				else
				{
					scheduleRetry();
				}
				if(intent.hasExtra("update_follow"))
				{

				}
			}
		}
		else if(intent.hasExtra("story_ids"))
		{
			// reset_nag stores the current time in milliseconds under "follow_days".
			if(intent.hasExtra("reset_nag"))
			{
				KeyValue.put("follow_days", ""+System.currentTimeMillis());
			}
			String[] sids = intent.getStringArrayExtra("story_ids");
			try
			{
				// Badge Count Final is badge minus furthest; for example, badge 10 with furthest 4
				// gives 6. Any failure here is only logged and does not stop the reads from being
				// marked.
				if(intent.hasExtra("badge"))
				{
					int badgeI = intent.getIntExtra("badge", 0);
					int furthestRead = intent.getIntExtra("furthest", 0);
					JSONObject sturbJ = new JSONObject();
					sturbJ.put("Badge Count Initial", badgeI);
					sturbJ.put("Badge Count Final", (badgeI - furthestRead));
					sturbJ.put("Followed", intent.getIntExtra("followed", 0));
					sturbJ.put("Unfollowed", intent.getIntExtra("unfollowed", 0));
					sturbJ.put("Shared", intent.getIntExtra("shared", 0));
					sturbJ.put("Duration", intent.getLongExtra("duration", 0l));
					sturbJ.put("Wire Completed", intent.getBooleanExtra("completed", false));
					Tracker.logEvent(this, "Wire Viewed", sturbJ);
				}
			}
			catch(Exception eq)
			{
				eq.printStackTrace();
			}
			if(sids != null && sids.length != 0)
			{
				try
				{
					// Every save in the loop commits together. The finally block ends the
					// transaction even when setTransactionSuccessful was never reached, so an
					// exception drops all of these marks.
					ActiveAndroid.beginTransaction();
					for(String sid : sids)
					{
						if(sid != null)
						{
							// Ids starting with "w" are treated as wires and set a KeyValue flag
							// instead of cancelling a notification. Ids containing "_" cancel
							// nothing, but they are still marked as read.
							boolean isWire = sid.startsWith("w");
							if(sid != null && !sid.contains("_") && !isWire)
							{
								NotificationManager mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
								mNotificationManager.cancel(sid, Integer.parseInt(sid));
							}
							else if(isWire)
							{
								KeyValue.put("showed_wire_b", "flurpt");
							}
							markStoryRead(sid);
							// One StoryReadEvent is posted per id, wires included.
							EventBus.getDefault().post(new StoryReadEvent(0, "all", sid, true));
						}
					}
					ActiveAndroid.setTransactionSuccessful();
				}
				finally
				{
					if(ActiveAndroid.inTransaction())
						ActiveAndroid.endTransaction();
				}
				
				if(NetUtils.isNetworkAvailable(this))
				{
					try 
					{
						syncReadStories();
					} 
					catch (JSONException e) 
					{
						e.printStackTrace();
					}
					catch(Exception et)
					{
						
					}
				}
				else
				{
					scheduleRetry();
				}
			}
		}
		else
		{
			// With no id extras, this run only syncs. Any exception schedules a retry.
			try {
				syncReadStories();
			} catch (Exception ex)
			{
				ex.printStackTrace();
				scheduleRetry();
			}
		}
	}

	@Override
	public boolean stopService(Intent name)
	{
		return super.stopService(name);
	}
	
	/**
	 * Saves a new row on every call, so marking the same id twice stores two rows.
	 */
	private static void markStoryRead(String sid)
	{
		ReadTask rstory = new ReadTask();
		rstory.story_id = sid;
		rstory.created = System.currentTimeMillis();
		rstory.save();
	}
	
	private void syncReadStories() throws JSONException
	{
		// Selects every row whose created_timestamp is above 0.
		List<ReadTask> rstories = new Select()
			.from(ReadTask.class)
			.where("created_timestamp > ?", 0)
			.execute();
		
		CircaRestClient client = new CircaRestClient(this);

		BatchBuilder build = new BatchBuilder();
		if(rstories.size() > 0)
		{
			
			for(ReadTask story : rstories)
			{
				String endpoint = "story/read";
				// A "_brief" suffix switches to the story/seen endpoint and cuts the id at the
				// first "_"; for example, "123_brief" is sent as "123". Only the in-memory object
				// is changed.
				if(story.story_id.endsWith("_brief"))
				{
					endpoint = "story/seen";
					story.story_id = story.story_id.substring(0, story.story_id.indexOf("_"));
				}
				// With exactly one row, the read is posted directly and only that row is deleted,
				// matched by story_id. A failure is swallowed and the row is kept.
				if(rstories.size() == 1)
				{
					try 
					{
						JsonReader jar = client.requestReader(endpoint, "auth_token="+client.getAuthToken()+"&story_id="+story.story_id);
						jar.close();

						new Delete()
							.from(ReadTask.class)
							.where("story_id = ?", story.story_id)
							.execute();
					}
					catch (Exception e)
					{
						
					}
				}
				else
				{
					// With several rows, the reads are gathered into one batch instead.
					build.newRequest()
						.setMethod("POST")
						.setEndpoint("/"+endpoint)
						.putParam("story_id", story.story_id)
						.putParam("auth_token", client.getAuthToken());
				}
			}
		}

		if(rstories.size() > 1)
		{
			try 
			{
				JsonReader jar = client.requestReader("batch", "auth_token="+client.getAuthToken()+"&requests="+build.getRequests().toString());
				jar.close();

				// After the batch succeeds, every ReadTask row is deleted, including any saved
				// after the select above.
				new Delete()
					.from(ReadTask.class)
					.where("Id > ?", 0)
					.execute();
			} 
			catch (UnknownHostException e) 
			{
				e.printStackTrace();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			} catch (HttpRequestException e) {
				e.printStackTrace();
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
	}
	
	private void scheduleRetry()
	{
		AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		PendingIntent pend = PendingIntent.getService(this, 1, new Intent(this, CircaReadStoryIntentService.class), 0);
		am.cancel(pend);
		// An RTC alarm does not wake the device. It fires 3*60*1000 = 180000 ms from now.
		am.set(AlarmManager.RTC, System.currentTimeMillis() + 3 * 60 * DateUtils.SECOND_IN_MILLIS, pend);
	}
}
