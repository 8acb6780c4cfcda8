/*
 * Re-arms the repeating archive alarm and, when online, asks the server for updated story lines
 * for the stored "all" hero and story list. Comma-separated story ids and checksums are gathered
 * from Hero, Sturb and StoryLine rows, and each StoryLine found has its downloaded time refreshed.
 * The response is read as a stream, and each entry of data.stories is passed to
 * StoryHelper.parseStoryLine. Any exception is printed and swallowed.
 */
package cir.ca.services;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.JsonReader;

import cir.ca.helpers.StoryHelper;
import cir.ca.models.Hero;
import cir.ca.models.StoryLine;
import cir.ca.models.Sturb;
import cir.ca.utils.NetUtils;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;

import java.io.IOException;
import java.util.List;

public class CircaArchivingIntentService extends IntentService {
	public CircaArchivingIntentService() {
		super("CircaIntentService");
	}

	public CircaArchivingIntentService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// The alarm targets CircaMegaArchivingIntentService, not this class. The extras don't take
		// part in PendingIntent matching, so this alarm is the same one that service and
		// BootCompleteReceiver arm.
		Intent i = new Intent(this, CircaMegaArchivingIntentService.class);
		i.putExtra("slug", "all");
		i.putExtra("widgetUpdate", true);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		AlarmManager mgr = (AlarmManager) getSystemService(ALARM_SERVICE);

		PendingIntent archiveIntent = PendingIntent.getService(this, 0, i, 0);
		mgr.cancel(archiveIntent);
		// Default period of two hours, 7,200,000 ms, when background_check is unset. A period of 0
		// or less leaves the alarm cancelled.
		long def = 1000 * 60 * 60 * 2;

		long alarmPeriod = Long.parseLong(prefs.getString("background_check", String.valueOf(def)));

		if (alarmPeriod > 0) {
			mgr.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + alarmPeriod, alarmPeriod, archiveIntent);
		}

		// The alarm is re-armed before this check, so being offline still leaves the next run
		// scheduled.
		if (!NetUtils.isNetworkAvailable(this)) {
			return;
		}

		CircaRestClient client = new CircaRestClient(getApplicationContext());

		// The two lists run in parallel, one slot per story. A story with no known checksum leaves
		// an empty slot. Example: ids a and b, where only b is stored with checksum x, give "a,b,"
		// and ",x,".
		StringBuilder storyIds = new StringBuilder();
		StringBuilder checksums = new StringBuilder();
		try {
			
			Hero hero = new Select().from(Hero.class).where("section = ?", "all").executeSingle();
			if (hero != null) {
				final String storyId = hero.story_id;
				StoryLine h = new Select().from(StoryLine.class).where("story_id = ?", storyId).executeSingle();
				storyIds.append(storyId);
				storyIds.append(",");

				if (h != null) {
					// A followed hero gets an empty checksum slot even when one is stored.
					if (!h.isFollowed) {
						checksums.append(h.checksum);
					}
					checksums.append(",");
					h.downloaded = System.currentTimeMillis();
					h.save();
				}
				else {
					checksums.append(",");
				}
			}

			List<Sturb> list = new Select().from(Sturb.class).where("section = ?", "all").execute();
			int count = list.size();
			try {
				// One transaction groups all the downloaded-time saves in the loop.
				ActiveAndroid.beginTransaction();

				for (int it = 0; it < count; it++) {
					final String storyId = list.get(it).story_id;

					final StoryLine headline = new Select().from(StoryLine.class).where("story_id = ?", storyId).executeSingle();

					storyIds.append(storyId);
					storyIds.append(",");

					if (headline != null && headline.checksum != null) {
						checksums.append(headline.checksum);
						checksums.append(",");
						headline.downloaded = System.currentTimeMillis();
						headline.save();
					}
					else {
						checksums.append(",");
					}
				}
				ActiveAndroid.setTransactionSuccessful();
			}
			finally {
				// The transaction is ended only if it is still open, so an exception thrown before
				// it began does not end a transaction that was never started.
				if (ActiveAndroid.inTransaction()) {
					ActiveAndroid.endTransaction();
				}
			}

			// A null reader skips parsing, and the stamps saved above remain.
			JsonReader reader = client.fetchStories(storyIds.toString(), checksums.toString());
			if (reader != null) {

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
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
