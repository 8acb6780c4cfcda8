/*
 * Refreshes every configured home-screen widget and then sends all stored TrackerTask analytics
 * events to the server in one batch request, but only when a network is available. Each event
 * carries values computed once per run: the device's UTC offset in seconds, the current screen
 * orientation and the local IP address. The TrackerTask rows are deleted only after the batch call
 * returns. Without a network the intent does nothing, and the events wait for a later run.
 */
package cir.ca.services;

import android.app.IntentService;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.JsonReader;

import cir.ca.R;
import cir.ca.analytics.Tracker;
import cir.ca.models.TrackerTask;
import cir.ca.models.WidgetConfig;
import cir.ca.utils.BatchBuilder;
import cir.ca.utils.BatchBuilder.BatchRequest;
import cir.ca.utils.HttpRequest.HttpRequestException;
import cir.ca.utils.NetUtils;
import cir.ca.widget.WidgetProvider;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.io.IOException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class CircaOfflineQueue extends IntentService
{
	public CircaOfflineQueue()
	{
		super("CircaOfflineQueue");
	}
	
	public CircaOfflineQueue(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) 
	{
		if(NetUtils.isNetworkAvailable(this))
		{
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
			// Each widget id is stored as a string and parsed with Integer.parseInt, so it must
			// hold a decimal number. This loop is outside the try below, so a parse failure ends
			// the run before any events are sent.
			for (WidgetConfig config : new Select().from(WidgetConfig.class).where("Id > 0").<WidgetConfig>execute())
			{
				int appWidgetId = Integer.parseInt(config.widgetId);
				appWidgetManager.updateAppWidget(appWidgetId, WidgetProvider.buildRemoteViews(getApplicationContext(), appWidgetId));
				appWidgetManager.notifyAppWidgetViewDataChanged(new int[] { appWidgetId }, R.id.list);
			}
			
			boolean negative = false;
			// The GMT calendar only supplies the current instant. SimpleDateFormat("Z") formats
			// that instant in the default time zone as a sign plus hhmm, for example "-0800".
			Date now = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault()).getTime();
			String offset = "+0000";
			try
			{
				offset = new SimpleDateFormat("Z").format(now);
			}
			catch(Exception ex)
			{
			}
			// The sign is stripped here and remembered in negative. "0000" becomes "0", which
			// parses to the same value.
			if(offset.startsWith("+"))
			{
				offset = offset.substring(1);
				if(offset.equals("0000"))
					offset = "0";
			}
			else
			{
				negative = true;
				offset = offset.substring(1);
				if(offset.equals("0000"))
					offset = "0";
			}
			long offsetInt = 0;
			try {
				// hhmm: hours and minutes in seconds, so that +0530 is 19800.
				offsetInt = Integer.parseInt(offset) / 100 * 3600 + Integer.parseInt(offset) % 100 * 60;
				// For example, "-0800" gives 8*3600 = 28800, which is negated to -28800. If
				// parsing fails, the offset stays 0.
				if(negative)
					offsetInt *= -1;
			} catch (Exception e1) {
			}
			// From here on, offset holds the offset in seconds as a decimal string.
			offset = offsetInt+"";
			String orientation = "portrait";
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
				orientation = "portrait";
			else
				orientation = "landscape";

			Tracker.createGoogleTracker(this);

			try 
			{
				CircaRestClient client = new CircaRestClient(this);
				List<TrackerTask> trackers = new Select().from(TrackerTask.class).where("Id > 0").execute();
				BatchBuilder build = new BatchBuilder();
				
				// Looked up once and shared by every event in the batch.
				String ipAddress = NetUtils.getLocalIpAddress(true);
				
				for(TrackerTask task : trackers)
				{
					// Each task becomes one POST to /analytics/track inside the batch, with
					// created converted from milliseconds to seconds. When no token is cached,
					// each event gets its own random UUID ending in "_L".
					BatchRequest req = build.newRequest()
										.setMethod("POST")
										.setEndpoint("/analytics/track")
										.putParam("action", task.eventName)
										.putParam("tz_offset", (offset+""))
										.putParam("timestamp", (task.created/1000)+"")
										.putParam("ip",  ipAddress)
										.putParam("orientation", orientation)
										.putParam("category", "user")
										.putParam("auth_token", client.getAuthToken() == null ? UUID.randomUUID()+"_L" : client.getAuthToken());
					// properties is a JSON object string. Each of its keys is added as an extra
					// string parameter, and the empty "{}" is skipped without parsing.
					if(task.properties != null && !task.properties.equals("{}"))
					{
						JSONObject param = new JSONObject(task.properties);
						Iterator<String> it = param.keys();
						while(it.hasNext())
						{
							String key = it.next();
							req.putParam(key, param.getString(key));
						}
					}
				}
				
				// The batch is sent even when no tasks were found. Its response is closed without
				// being read.
				JsonReader response = client.requestReader("batch", "auth_token="+client.getAuthToken()+"&requests="+build.getRequests().toString());
				response.close();
				// Deleted once sent: a request that fails keeps them for the next run.
				new Delete().from(TrackerTask.class).where("Id > 0").execute();
			}
			catch (UnknownHostException e) 
			{

			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (HttpRequestException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
