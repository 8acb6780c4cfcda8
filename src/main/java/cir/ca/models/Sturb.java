/*
 * Builds a stored story entry from four server JSON shapes: a whole JSONObject, a streamed feed
 * object, a streamed search result and a streamed brief item. Each parser fills the public column
 * fields and then runs shared steps in a fixed order. It maps the live_mode string to liveMode and
 * may swap in a placeholder thumb. The feed and brief parsers then pin a sticky canonical time
 * through KeyValue, and processAttribution sets the image credit. Finally dateOutput is formatted
 * from canonical. The streaming parsers also hand the sections array to extractTopicFilter, which
 * reads Filter's maps to choose topic and set isFiltered. Time units are mixed: canonical is in
 * seconds, while the TimeUtils day starts and startOfYear are compared in milliseconds.
 */
package cir.ca.models;

import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.JsonReader;
import android.util.JsonToken;

import cir.ca.utils.NetUtils;
import cir.ca.utils.TimeUtils;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model for a story entry in a feed. It is also parsed from search and brief responses.
 */

@Table(name = "Sturb")
public class Sturb extends Model {

	/**
	 * Holds display date text, not an id: each parser first copies story_id here, then processDate
	 * or processDateSearch overwrites it with the formatted canonical time.
	 */
	@Column(name = "read_story_id")
	public String dateOutput;

	@Column(name = "badge")
	public int badge;

	/**
	 * Canonical time in seconds since the epoch; the date formatting multiplies it by 1000, and
	 * pinned stories replace it with a stored or current time.
	 */
	@Column(name = "downloaded")
	public long canonical;

	@Column(name = "headline")
	public String headline;

	@Column(name = "story_id")
	public String story_id;

	/** The feed the entry was stored for ("all", "_followed", a topic...). */
	@Column(name = "section")
	public String section;

	@Column(name = "deck")
	public String deck;

	@Column(name = "published")
	public long published;

	@Column(name = "updated")
	public long updated;

	@Column(name = "thumb")
	public String thumb;

	/**
	 * 1 when extractTopicFilter finds the story suppressed and not displayed, otherwise 0;
	 * parse(JsonReader) and parseSearch reset it to 0 before reading.
	 */
	@Column(name = "filtered")
	public int isFiltered;

	@Column(name = "read")
	public boolean isRead;

	@Column(name = "followed")
	public boolean isFollowed;

	@Column(name = "read_time")
	public long readTime = 0l;

	@Column(name = "slug")
	public String slug;

	@Column(name = "topic")
	public String topic;

	@Column(name = "pinned")
	public boolean pinned;

	/**
	 * 0 normal, 1 breaking, 2 developing, 3 happening; any other or missing live_mode leaves the
	 * value unchanged, initially -1.
	 */
	@Column(name = "livemode")
	public int liveMode = -1;

	@Column(name = "attribution")
	public String attribution;

	/**
	 * Credit text from image_attribution_text, set only by parse(JsonReader); when non-empty it
	 * overrides image_attribution in processAttribution.
	 */
	String imageAttrText;

    /**
     * Focus point parsed from an image_focus string of the form "x,y".
     */
    @Column(name = "image_focus_x")
    public int imageFocusX;

    @Column(name = "image_focus_y")
    public int imageFocusY;

    /**
     * Raw image_focus string as received, before splitting.
     */
    String imageFocus;

	/**
	 * Reads _id, canonical and headline with getString/getLong, which throw JSONException when a
	 * key is missing; the other keys use optX defaults.
	 */
	public Sturb parse(JSONObject jsonObject, String from) throws JSONException {
		story_id = jsonObject.getString("_id");
		dateOutput = story_id;
		badge = jsonObject.optInt("badge");
		canonical = jsonObject.getLong("canonical");
		headline = jsonObject.getString("headline");
		deck = jsonObject.optString("deck");
        published = jsonObject.optLong("published", 0);
        updated = jsonObject.optLong("updated", 0);
		thumb = jsonObject.optString("thumb");
		isRead = jsonObject.optBoolean("read");
		isFollowed = jsonObject.optBoolean("followed");
		readTime = 0;
        // Unlike the streaming parsers, which discard topic_ids, this one keeps the raw topic_ids
        // string as the topic.
        topic = jsonObject.optString("topic_ids");
        imageFocus = jsonObject.optString("image_focus");
        // Example: "120,80" gives imageFocusX 120 and imageFocusY 80; a missing key yields "" from
        // optString, and both coordinates become 0.
        if (!imageFocus.equals("")) {
            String[] foci = imageFocus.split(",");
            imageFocusX = Integer.parseInt(foci[0]);
            imageFocusY = Integer.parseInt(foci[1]);
        } else {
            imageFocusX = 0;
            imageFocusY = 0;
        }

		// Read now but applied after the pin step, because processAttribution only fills
		// attribution.
		String imageAttribution = jsonObject.optString("image_attribution");
		String liveMode = jsonObject.optString("live_mode");
		// Example: live_mode "breaking" with image_attribution "placeholder" sets liveMode 1 and
		// replaces thumb with the breaking placeholder name.
		if (liveMode.equals("normal")) {
			this.liveMode = 0;
		} else if (liveMode.equals("breaking")) {
			this.liveMode = 1;
			if (jsonObject.optString("image_attribution").equals("placeholder")) {
				thumb = "live-breaking-android.png?thing=";
			}
		} else if (liveMode.equals("developing")) {
			this.liveMode = 2;
			if (jsonObject.optString("image_attribution").equals("placeholder")) {
				thumb = "live-developing-android.png?thing=";
			}
		} else if (liveMode.equals("happening")) {
			this.liveMode = 3;
			if (jsonObject.optString("image_attribution").equals("placeholder")) {
				thumb = "live-happening-android.png?thing=";
			}
		}

		pinned = jsonObject.optBoolean("pinned");

		boolean read = jsonObject.optBoolean("read");

		//enforce sticky pinned stories
        if (pinned) {
			String v = KeyValue.get("pinned_" + story_id);
			if (v != null) {
				this.canonical = Integer.parseInt(v);
			} else {
				this.canonical = System.currentTimeMillis() / 1000;
				KeyValue.put("pinned_" + story_id, this.canonical + "");
			}
		}

		// Must run after the pin step so that dateOutput reflects the substituted canonical.
		processDate();

		// A placeholder image carries no credit, so attribution is emptied instead of decoded.
		if (!imageAttribution.equals("placeholder"))
			processAttribution(imageAttribution);
		else
			attribution = "";

		return this;
	}

	/**
	 * Seconds in one day (86400), compared against canonical, which is also in seconds.
	 */
	public static final int DAY_TIME = 24 * 60 * 60;

	/**
	 * Local start of the current year in milliseconds, shared by all instances; 0 means it has not
	 * been computed yet.
	 */
	public static long startOfYear = 0;
	/**
	 * Chooses the display form from canonical. A story from today shows only a time, one from
	 * yesterday shows "Yesterday at" plus a time, and anything older shows a date. The day starts
	 * are computed lazily while TimeUtils.startOfToday still holds -1.
	 */
	private void processDate() {
		if (TimeUtils.startOfToday == -1) {
			TimeUtils.initDayStarts();
		}
		// The *1000 converts canonical seconds to the milliseconds used by the day starts;
		// canonical 1,000 becomes 1,000,000 ms.
		if (canonical * 1000 > TimeUtils.startOfToday) {
			dateOutput = TimeUtils.formatTime(canonical);
		} else if (canonical * 1000 > TimeUtils.startOfYesterday) {
			dateOutput = "Yesterday at " + TimeUtils.formatTime(canonical);
		} else {
			dateOutput = TimeUtils.formatDate(canonical);
		}
	}

	/**
	 * Like processDate, but stories before startOfYear get a date with the year. startOfYear stays 0
	 * until a search parse sets it.
	 */
	private void processDateSearch() {
		if (TimeUtils.startOfToday == -1) {
			TimeUtils.initDayStarts();
		}
		if (canonical * 1000 > TimeUtils.startOfToday) {
			dateOutput = TimeUtils.formatTime(canonical);
		} else if (canonical * 1000 > TimeUtils.startOfYesterday) {
			dateOutput = "Yesterday at " + TimeUtils.formatTime(canonical);
		} else if (canonical * 1000 < startOfYear) {
			dateOutput = TimeUtils.formatDateWithYear(canonical);
		} else {
			dateOutput = TimeUtils.formatDate(canonical);
		}
	}

	/**
	 * Streams one feed object. Keys may arrive in any order, so live mode, pinning, attribution,
	 * the followed override and date formatting all wait until endObject.
	 */
	public Sturb parse(JsonReader reader, String from) throws IOException {
		reader.beginObject();

		String liveMode = "";
		String imageAttribution = "";
		isFiltered = 0;

		// Fetched once per story and passed to extractTopicFilter when the sections array arrives.
		HashMap<String, String> mFilters = Filter.filters();

		while (reader.hasNext()) {
			String name = reader.nextName();
			if (name.equals("_id")) {
				story_id = reader.nextString();
				dateOutput = story_id;
			} else if (name.equals("badge")) {
				badge = reader.nextInt();
			} else if (name.equals("headline")) {
				headline = reader.nextString();
			} else if (name.equals("image_attribution_text") && reader.peek() != JsonToken.NULL) {
				imageAttrText = reader.nextString();
			} else if (name.equals("deck")) {
				deck = reader.nextString();
			} else if (name.equals("topic_ids")) {
				// The value is consumed but not stored; in this parser, topic comes from
				// extractTopicFilter.
				reader.nextString(); //topic
			} else if (name.equals("image_focus")) {
				imageFocus = reader.nextString();
				// An empty focus string gives 160,160 here, not 0,0 as in parse(JSONObject); an
				// absent key leaves both fields untouched.
				if (!imageFocus.equals("")) {
					String[] foci = imageFocus.split(",");
					imageFocusX = Integer.parseInt(foci[0]);
					imageFocusY = Integer.parseInt(foci[1]);
				} else {
					imageFocusX = 160;
					imageFocusY = 160;
				}
			} else if (name.equals("published") && reader.peek() != JsonToken.NULL) {
				published = reader.nextLong();
			} else if (name.equals("updated") && reader.peek() != JsonToken.NULL) {
				updated = reader.nextLong();
			} else if (name.equals("canonical") && reader.peek() != JsonToken.NULL) {
				canonical = reader.nextLong();
			} else if (name.equals("thumb")) {
				thumb = reader.nextString();
			} else if (name.equals("read")) {
				isRead = reader.nextBoolean();
			} else if (name.equals("followed")) {
				isFollowed = reader.nextBoolean();
			} else if (name.equals("slug")) {
				slug = reader.nextString();
			} else if (name.equals("live_mode")) {
				liveMode = reader.nextString();
			} else if (name.equals("sections")) {
				// Bracketed by beginArray and endArray because extractTopicFilter reads only the
				// array's elements.
				reader.beginArray();
				extractTopicFilter(reader, mFilters);
				reader.endArray();
			} else if (name.equals("image_attribution")) {
				imageAttribution = reader.nextString();
			} else if (name.equals("pinned")) {
				pinned = reader.nextBoolean();
			} else {
				// skipValue consumes whole nested arrays or objects, so unknown keys keep the
				// name/value alternation aligned.
				reader.skipValue();
			}
		}

		reader.endObject();

		if (liveMode.equals("normal")) {
			this.liveMode = 0;
		} else if (liveMode.equals("breaking")) {
			this.liveMode = 1;
			if (imageAttribution.equals("placeholder")) {
				thumb = "live-breaking-android.png?thing=";
			}
		} else if (liveMode.equals("developing")) {
			this.liveMode = 2;
			if (imageAttribution.equals("placeholder")) {
				thumb = "live-developing-android.png?thing=";
			}
		} else if (liveMode.equals("happening")) {
			this.liveMode = 3;

			if (imageAttribution.equals("placeholder")) {
				thumb = "live-happening-android.png?thing=";
			}
		}

		//enforce sticky pinned stories
		if (pinned) {
			String v = KeyValue.get("pinned_" + story_id);

			if (v != null) {
				this.canonical = Integer.parseInt(v);

				long time = System.currentTimeMillis() / 1000;
				if (time - this.canonical > DAY_TIME) {
					this.canonical = time;
					KeyValue.put("pinned_" + story_id, this.canonical + "");
				}
			} else {
				this.canonical = System.currentTimeMillis() / 1000;
				KeyValue.put("pinned_" + story_id, this.canonical + "");
			}
		}

		// A non-empty image_attribution_text wins even when image_attribution is "placeholder".
		if (imageAttrText != null && !imageAttrText.isEmpty()) {
			attribution = imageAttrText;
		} else if (!imageAttribution.equals("placeholder"))
			processAttribution(imageAttribution);
		else
			attribution = "";



		// Runs after the loop because followed may come before or after sections. A followed story
		// is never filtered, and it gets a fallback label when sections set no topic.
		if (isFollowed) {
			this.isFiltered = 0;
			if (topic == null) {
				topic = "Followed Story";
			}
		}

		processDate();

		return this;
	}

	/**
	 * Walks the sections strings to choose topic and decide isFiltered. A section found in
	 * mFilters marks the story suppressed and is skipped. Filter.allFilters maps section names to
	 * topic labels. "all" and "top" never count as topics, but "top" allows a "Top Stories"
	 * fallback. isFiltered becomes 1 only when the story is suppressed and no section displayed
	 * it; otherwise the field is left as it was.
	 */
	private void extractTopicFilter(JsonReader reader, HashMap<String, String> mFilters) throws IOException {
		boolean displayed = false;
		boolean hasTopic = false;
		boolean suppressed = false;

		boolean hasTop = false;

		while (reader.hasNext()) {
			String section = reader.nextString();

			boolean isTop = section.equals("top");

			if (!hasTop)
				hasTop = isTop;

			boolean isAll = section.equals("all") || isTop;
			if (!isAll) {
				String tpc = mFilters.get(section);
				if (tpc != null) {
					// a filtered-out section marks the story suppressed without displaying it
					suppressed = true;
					continue;
				}
				// Only the first unfiltered section known to allFilters names the topic and clears
				// suppressed. An unknown section marks suppressed but still sets displayed, so the
				// checks after the loop decide. When allFilters is empty, any unfiltered section
				// counts as a topic without setting topic.
				if (!hasTopic) {
					String topicName = null;

					if (Filter.allFilters.size() > 0) {
						topicName = Filter.allFilters.get(section);
						if (topicName != null) {
							topic = topicName;
							hasTopic = true;
							suppressed = false;
						} else {
							hasTopic = false;
							suppressed = true;
						}
					} else {
						hasTopic = true;
					}
				}
				displayed = true;
			}
		}

		// With topic still null, "top" gives "Top Stories" unless mFilters has a "top" entry,
		// which hides the story. With neither a topic nor "top", the story is hidden. Example:
		// ["all","sports"] with sports in mFilters leaves topic null and no top, so isFiltered
		// becomes 1.
		if (topic == null && hasTop) {
			String top = mFilters.get("top");
			if (top == null) {
				topic = "Top Stories";
				suppressed = false;
			} else {
				displayed = false;
				suppressed = true;
			}
		} else if (!hasTop && topic == null) {
			displayed = false;
			suppressed = true;
		}

		if (suppressed && !displayed)
			isFiltered = 1;
	}

	/**
	 * Streams one search result. Unlike the feed parser, canonical comes from canonical_int, and
	 * published and updated are stamped with the current time in milliseconds while the server
	 * values are skipped. pinned is read but no sticky time is applied, and the date uses
	 * processDateSearch.
	 */
	public Sturb parseSearch(JsonReader reader, String from) throws IOException {
		reader.beginObject();

		String liveMode = "";
		String imageAttribution = "";

		// Computed only on the first search parse while startOfYear is 0: day 1 of the current
		// year, hour 0, minute 0, in the default time zone.
		if (startOfYear == 0) {
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.DAY_OF_YEAR, 1);
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			startOfYear = cal.getTimeInMillis();
		}
		isFiltered = 0;

		HashMap<String, String> mFilters = Filter.filters();

		while (reader.hasNext()) {
			String name = reader.nextName();
			if (name.equals("_id")) {
				story_id = reader.nextString();
				dateOutput = story_id;
			} else if (name.equals("badge")) {
				badge = reader.nextInt();
			} else if (name.equals("headline")) {
				headline = reader.nextString();
			} else if (name.equals("deck")) {
				deck = reader.nextString();
			} else if (name.equals("slug")) {
				slug = reader.nextString();
			} else if (name.equals("topic_ids")) {
				reader.nextString();
			} else if (name.equals("image_focus")) {
				imageFocus = reader.nextString();
				if (!imageFocus.equals("")) {
					String[] foci = imageFocus.split(",");
					imageFocusX = Integer.parseInt(foci[0]);
					imageFocusY = Integer.parseInt(foci[1]);
				} else {
					imageFocusX = 160;
					imageFocusY = 160;
				}
			} else if (name.equals("published") && reader.peek() != JsonToken.NULL) {
				published = System.currentTimeMillis();
				reader.skipValue();
			} else if (name.equals("updated") && reader.peek() != JsonToken.NULL) {
				updated = System.currentTimeMillis();
				reader.skipValue();
			} else if (name.equals("sections")) {
				reader.beginArray();
				extractTopicFilter(reader, mFilters);
				reader.endArray();
			} else if (name.equals("canonical_int") && reader.peek() != JsonToken.NULL) {
				canonical = reader.nextLong();
			} else if (name.equals("thumb")) {
				thumb = reader.nextString();
			} else if (name.equals("read")) {
				isRead = reader.nextBoolean();
			} else if (name.equals("followed")) {
				isFollowed = reader.nextBoolean();
			} else if (name.equals("live_mode")) {
				liveMode = reader.nextString();
			} else if (name.equals("image_attribution")) {
				imageAttribution = reader.nextString();
			} else if (name.equals("pinned")) {
				pinned = reader.nextBoolean();
			} else {
				reader.skipValue();
			}
		}

		reader.endObject();

		if (liveMode.equals("normal")) {
			this.liveMode = 0;
		} else if (liveMode.equals("breaking")) {
			this.liveMode = 1;
			if (imageAttribution.equals("placeholder")) {
				thumb = "live-breaking-android.png?thing=";
			}
		} else if (liveMode.equals("developing")) {
			this.liveMode = 2;
			if (imageAttribution.equals("placeholder")) {
				thumb = "live-developing-android.png?thing=";
			}
		} else if (liveMode.equals("happening")) {
			this.liveMode = 3;

			if (imageAttribution.equals("placeholder")) {
				thumb = "live-happening-android.png?thing=";
			}
		}

		if (!imageAttribution.equals("placeholder"))
			processAttribution(imageAttribution);
		else
			attribution = "";

		processDateSearch();

		return this;
	}

	/**
	 * Streams one brief item. Both canonical and canonical_int fill canonical, so whichever comes
	 * later in the object wins. isFiltered is not reset here.
	 */
	public Sturb parseBrief(JsonReader reader, String from) throws IOException {
		reader.beginObject();

		String liveMode = "";
		String imageAttribution = "";

		// seen and style are applied after endObject because followed may come later in the
		// object.
		boolean seen = false;
		String style = null;
		while (reader.hasNext()) {
			String name = reader.nextName();
			if (name.equals("_id")) {
				story_id = reader.nextString();
				dateOutput = story_id;
			} else if (name.equals("badge")) {
				badge = reader.nextInt();
			} else if (name.equals("headline")) {
				headline = reader.nextString();
			} else if (name.equals("slug")) {
				slug = reader.nextString();
			} else if (name.equals("deck")) {
				deck = reader.nextString();
			} else if (name.equals("topic_ids")) {
				reader.nextString();
			} else if (name.equals("seen")) {
				seen = reader.nextBoolean();
			} else if (name.equals("style")) {
				style = reader.nextString();
			} else if (name.equals("image_focus")) {
				imageFocus = reader.nextString();
				if (!imageFocus.equals("")) {
					String[] foci = imageFocus.split(",");
					imageFocusX = Integer.parseInt(foci[0]);
					imageFocusY = Integer.parseInt(foci[1]);
				} else {
					imageFocusX = 160;
					imageFocusY = 160;
				}
			} else if (name.equals("published") && reader.peek() != JsonToken.NULL) {
				// The server value is skipped; published and updated both get the current time in
				// milliseconds.
				published = System.currentTimeMillis();
				reader.skipValue();
				updated = published;
			} else if (name.equals("canonical") && reader.peek() != JsonToken.NULL) {
				canonical = reader.nextLong();
			} else if (name.equals("sections")) {
				reader.beginArray();
				// Filters are fetched per sections array here, rather than once before the loop.
				extractTopicFilter(reader, Filter.filters());
				reader.endArray();
			} else if (name.equals("canonical_int") && reader.peek() != JsonToken.NULL) {
				canonical = reader.nextLong();
			} else if (name.equals("thumb")) {
				thumb = reader.nextString();
			} else if (name.equals("read")) {
				isRead = reader.nextBoolean();
			} else if (name.equals("followed")) {
				isFollowed = reader.nextBoolean();
			} else if (name.equals("live_mode")) {
				liveMode = reader.nextString();
			} else if (name.equals("image_attribution")) {
				imageAttribution = reader.nextString();
			} else if (name.equals("pinned")) {
				pinned = reader.nextBoolean();
			} else {
				reader.skipValue();
			}
		}

		reader.endObject();

		if (liveMode.equals("normal")) {
			this.liveMode = 0;
		} else if (liveMode.equals("breaking")) {
			this.liveMode = 1;
			if (imageAttribution.equals("placeholder")) {
				thumb = "live-breaking-android.png?thing=";
			}
		} else if (liveMode.equals("developing")) {
			this.liveMode = 2;
			if (imageAttribution.equals("placeholder")) {
				thumb = "live-developing-android.png?thing=";
			}
		} else if (liveMode.equals("happening")) {
			this.liveMode = 3;

			if (imageAttribution.equals("placeholder")) {
				thumb = "live-happening-android.png?thing=";
			}
		}

		//enforce pinned stories
		if (pinned) {
			String v = KeyValue.get("pinned_" + story_id);

			if (v != null) {
				long time = System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS;
				long then = Long.parseLong(v) * 1000;

				if (then < time) {
					this.canonical = System.currentTimeMillis() / 1000;
					KeyValue.put("pinned_" + story_id, this.canonical + "");
				} else {
					this.canonical = Integer.parseInt(v);
				}
			} else {
				this.canonical = System.currentTimeMillis() / 1000;
				KeyValue.put("pinned_" + story_id, this.canonical + "");
			}
		}

		if (!imageAttribution.equals("placeholder"))
			processAttribution(imageAttribution);
		else
			attribution = "";

		processDate();

		// seen marks a non-followed brief as read, and brief-style non-followed items lose their
		// badge.
		if (seen && !isFollowed) {
			isRead = true;
		}

		if ("brief".equals(style) && !isFollowed) {
			badge = 0;
		}

		return this;
	}

	private void processAttribution(String imageAttribution) {
		if (!TextUtils.isEmpty(imageAttrText)) {
			attribution = imageAttrText;
		} else if (imageAttribution.contains("url|")) {
			String attr = imageAttribution.substring(imageAttribution.indexOf("|") + 1);
			if (attr == null) {
				attribution = "";
			} else {
				try {
					if (attr.startsWith("http")) {
						attribution = "Source: " + NetUtils.extractDomain(attr);
					} else {
						attribution = "Source: " + attr;
					}
				} catch (URISyntaxException e) {
					e.printStackTrace();
					attribution = attr;
				}
			}
		} else if (imageAttribution.contains("reutersconnect|")) {
			int year = Calendar.getInstance().get(Calendar.YEAR);
			attribution = "Copyright " + year + " Reuters";
		} else if (imageAttribution.contains("REUTERS")) {
			int year = Calendar.getInstance().get(Calendar.YEAR);
			attribution = "Copyright " + year + " Reuters";
		} else if (imageAttribution.contains("wikimedia|")) {
			attribution = "CC BY-ND WikiCommons";
		} else if (imageAttribution.contains("loc|")) {
			attribution = "CC BY-ND Library Of Congress";
		} else if (imageAttribution.contains("flickr-cc|")) {
			attribution = "CC BY-ND Flickr";
		} else {
			// Any unrecognised string is shown as it is.
			attribution = imageAttribution;
		}
	}
}
