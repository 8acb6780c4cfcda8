/*
 * Downloads the "all" story feed for a logged-in user and replaces the stored Hero and Sturb rows
 * for that section. Each run first re-arms its own repeating alarm and stamps the update time. The
 * story ids and StoryLine checksums gathered while parsing are then passed to fetchStories, whose
 * data.stories entries go to StoryHelper.parseStoryLine. Widgets are refreshed at the end, or
 * straight away when offline. Failures in either download are printed and the run continues.
 */
package cir.ca.services;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.JsonReader;
import android.widget.RemoteViews;

import cir.ca.R;
import cir.ca.events.UpdateWearableEvent;
import cir.ca.helpers.StoryHelper;
import cir.ca.models.Hero;
import cir.ca.models.KeyValue;
import cir.ca.models.StoryLine;
import cir.ca.models.Sturb;
import cir.ca.models.WidgetConfig;
import cir.ca.utils.HttpRequest.HttpRequestException;
import cir.ca.utils.NetUtils;
import cir.ca.utils.TimeUtils;
import cir.ca.widget.WidgetProvider;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * Service that downloads the archive of stories
 * 
 */
public class CircaMegaArchivingIntentService extends IntentService {
	public CircaMegaArchivingIntentService() {
		super("CircaMegaArchivingIntentService");
	}

	public CircaMegaArchivingIntentService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		if (!UserService.refreshLoginState(getApplicationContext())) {
			return;
		}

		// A bare intent with request code 0 matches the alarm armed by BootCompleteReceiver and
		// CircaArchivingIntentService, since extras don't take part in PendingIntent matching.
		// Cancelling first keeps that alarm single.
		Intent i = new Intent(this, CircaMegaArchivingIntentService.class);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		AlarmManager mgr = (AlarmManager) getSystemService(ALARM_SERVICE);

		PendingIntent archiveIntent = PendingIntent.getService(this, 0, i, 0);
		mgr.cancel(archiveIntent);
		// The default period is two hours, 7,200,000 ms, while BootCompleteReceiver falls back to
		// one hour.
		long def = 1000 * 60 * 60 * 2;

		long alarmPeriod = Long.parseLong(prefs.getString("background_check", String.valueOf(def)));

		if (alarmPeriod > 0) {
			mgr.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + alarmPeriod, alarmPeriod, archiveIntent);
		}

		// When offline, widgets are redrawn from stored data and no request is made.
		if (!NetUtils.isNetworkAvailable(this)) {

			WidgetProvider.refreshWidgets(getApplication().getApplicationContext());
			return;
		}

		CircaRestClient client = new CircaRestClient(getApplicationContext());

		StringBuilder storyIds = new StringBuilder();
		StringBuilder checksums = new StringBuilder();
		try {

			JsonReader r = client.requestReader("story/feed", "auth_token", CircaRestClient.getAuthToken(), "section", "all", "limit", "24");
			// A null reader returns before the stamps and before any widget refresh.
			if (r == null) return;

			// Stamp with last time updated
			String now = TimeUtils.formatDateTimeMillis(System.currentTimeMillis());
			getSharedPreferences("updates", MODE_PRIVATE).edit().putString("all", now).commit();
			KeyValue.put("all_time", "" + System.currentTimeMillis());

			r.beginObject();
			while (r.hasNext()) {
				String name = r.nextName();
				List<Sturb> list = new ArrayList<Sturb>();

				// parse only the data object
				if (name.equals("data")) {
					r.beginObject();
					while (r.hasNext()) {
						name = r.nextName();
						if (name.equals("stories")) {
							try {
								// Deletes and inserts share one transaction. If parsing throws
								// part-way, it ends without setTransactionSuccessful, so the old
								// rows are kept and the reader error surfaces at endArray.
								ActiveAndroid.beginTransaction();
								// empty slug
								new Delete().from(Hero.class).where("section = ?", "all").execute();
								new Delete().from(Sturb.class).where("section = ?", "all").execute();
								r.beginArray();

								while (r.hasNext()) {
									Sturb sturb = new Sturb().parse(r, "all");
									sturb.section = "all";
									list.add(sturb);
									sturb.save();

									final String storyId = sturb.story_id;

									final StoryLine h = new Select().from(StoryLine.class).where("story_id = ?", storyId).executeSingle();

									storyIds.append(storyId);
									storyIds.append(",");

									// Each story adds one slot to both lists, and an empty
									// checksum slot stands for a story with no StoryLine yet.
									// Example: ids a and b with only b known as x give "a,b," and
									// ",x,".
									if (h != null) {
										checksums.append(h.checksum);
										checksums.append(",");
										h.downloaded = System.currentTimeMillis();
										h.save();
									}
									else {
										checksums.append(",");
									}
								}

								ActiveAndroid.setTransactionSuccessful();
							}
							catch (Exception e) {
								e.printStackTrace();
							}
							finally {
								if (ActiveAndroid.inTransaction()) {
									ActiveAndroid.endTransaction();
								}
							}
							r.endArray();

						}
						else if (name.equals("hero")) {
							// The stories branch deletes all heroes of section "all", so heroes
							// saved here persist only if "stories" comes before "hero" in the
							// response.
							r.beginArray();
							while (r.hasNext()) {
								// parse and save the hero story
								Hero sturb = new Hero();
								sturb.parse(r);
								sturb.section = "all";
								sturb.save();

								// Queue reading story line
								final StoryLine h = new Select().from(StoryLine.class).where("story_id = ?", sturb.story_id).executeSingle();

								storyIds.append(sturb.story_id);
								storyIds.append(",");

								if (h != null) {
									checksums.append(h.checksum);
									checksums.append(",");
									h.downloaded = System.currentTimeMillis();
									h.save();
								}
								else {
									checksums.append(",");
								}
							}
							r.endArray();
						}
						else {
							r.skipValue();
						}
					}
					r.endObject();
				}
				else {
					r.skipValue();
				}
			}
			r.endObject();
			// The watch's list redraws from the stories just stored.
			EventBus.getDefault().post(new UpdateWearableEvent("all"));
		}
		catch (UnknownHostException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (HttpRequestException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// This step runs even after a failed feed parse, using whatever ids were collected. A
			// null reader ends in the generic catch.
			JsonReader reader = client.fetchStories(storyIds.toString(), checksums.toString());

			reader.beginObject();
			while (reader.hasNext()) {
				String name = reader.nextName();

				// parse only the data object
				if (name.equals("data")) {
					reader.beginObject();
					while (reader.hasNext()) {
						name = reader.nextName();
						if (name.equals("stories")) {
							reader.beginArray();

							while (reader.hasNext()) {
								StoryHelper.parseStoryLine(reader);
							}
							reader.endArray();
						}
						else {
							reader.skipValue();
						}
					}
					reader.endObject();
				}
				else {
					reader.skipValue();
				}
			}
			reader.endObject();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		// call to onHandleIntent happens on a worker thread - safe for heavy processing

		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
		// refreshWidgets runs first. Then each configured widget gets rebuilt views, and its list
		// is told that its data changed so the collection reloads.
		WidgetProvider.refreshWidgets(getApplication().getApplicationContext());

		appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());

		List<WidgetConfig> widgetConfigs = new Select().from(WidgetConfig.class).where("Id > 0").execute();
		for (WidgetConfig wc: widgetConfigs) {
			// Widget ids are stored as strings and must parse as integers.
			int appWidgetId = Integer.parseInt(wc.widgetId);
			RemoteViews remoteViews = WidgetProvider.buildRemoteViews(getApplicationContext(), appWidgetId);
			appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
			appWidgetManager.notifyAppWidgetViewDataChanged(new int[] { appWidgetId }, R.id.list);
		}
	}
}
