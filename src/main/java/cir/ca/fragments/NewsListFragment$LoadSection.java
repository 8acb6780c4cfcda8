/*
 * Loads a whole section as an RxJava Observable source and stores it. call checks the network,
 * freshness and auth token, and picks the request by mode. It then streams the JSON response
 * inside one ActiveAndroid transaction, deleting and re-saving the section's heroes and stories.
 * Afterwards it reads the section's unfiltered rows back from the database, records lastUpdated,
 * posts UpdateNewsList, and either logs search analytics or updates the adapter. It then stores
 * the fetch time and, for "all", schedules archiving and the brief alert alarm. Only a full pass
 * emits the result through onNext; every early exit only completes or reports an error.
 */
package cir.ca.fragments;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.JsonReader;

import cir.ca.analytics.Tracker;
import cir.ca.events.UpdateBadgeEvent;
import cir.ca.events.UpdateNewsList;
import cir.ca.models.Hero;
import cir.ca.models.KeyValue;
import cir.ca.models.Sturb;
import cir.ca.services.BriefAlertService;
import cir.ca.services.CircaArchivingIntentService;
import cir.ca.services.CircaRestClient;
import cir.ca.utils.CircaErrorException;
import cir.ca.utils.HttpRequest;
import cir.ca.utils.NetUtils;
import cir.ca.utils.TimeUtils;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;

/**
 * Full load of a section. It picks the endpoint by mode (preview, search, brief or feed), replaces
 * that section's stored rows, then reads the stored rows back and publishes them.
 */
class NewsListFragment$LoadSection implements Observable.OnSubscribe<NewsListFragment$NewsListObservableResult> {
    /**
     * When true, a section fetched within the freshness window is left as it is and the call
     * completes without work. When false, the window is ignored.
     */
    private boolean forceRefresh;
    private NewsListFragment outerFragment;

    NewsListFragment$LoadSection(NewsListFragment fragment, boolean forceRefresh) {
        outerFragment = fragment;
        this.forceRefresh = forceRefresh;
    }

    @Override
    public void call(Subscriber<? super NewsListFragment$NewsListObservableResult> subscriber) {
        // The offline test comes before the freshness check, so an offline call reports an error
        // even for a section that is still fresh.
        if (!NetUtils.isNetworkAvailable(this.outerFragment.getActivity())) {
            subscriber.onError(new CircaErrorException("Offline Access"));
            subscriber.onCompleted();
            return;
        }
        long currentTimeMillis = System.currentTimeMillis();
        // Skip the request when this section was fetched within the last 30 minutes
        if (this.forceRefresh && !(this.outerFragment.section.equals("_followed") || this.outerFragment.section.equals("brief") ||
                this.outerFragment.isSearch)) {
            // The 30-minute window (1800000 ms) applies only when forceRefresh is true. _followed,
            // brief and search always fetch. A fresh section returns with no result or update.
            String storedTime = KeyValue.get(this.outerFragment.section + "_time");
            // With now at 5,000,000 ms, a stored 3,500,000 is newer than 3,200,000, so nothing is
            // fetched; a stored 3,000,000 would fetch. A stored value that is not a number throws
            // NumberFormatException here, outside the try block below.
            if (storedTime != null && Long.parseLong(storedTime) > currentTimeMillis - 1800000) {
                subscriber.onCompleted();
                return;
            }
        }
        // These flags choose the parse branch below. The search flag also changes what happens
        // after the database read.
        boolean searchRequest = false;
        boolean briefRequest = false;
        List<Sturb> parsedStories = new ArrayList<Sturb>();
        try {
            JsonReader requestReader;
            String section;
            CircaRestClient circaRestClient = new CircaRestClient(this.outerFragment.getActivity());
            // Without an auth token, no request is made and nothing is published.
            if (CircaRestClient.getAuthToken() == null) {
                subscriber.onCompleted();
                return;
            }
            // Preview is tested first, so it takes precedence over search and brief when more than
            // one applies.
            if (this.outerFragment.isPreview) {
                section = this.outerFragment.section;
                // Preview uses neither the section nor the auth token in its request.
                requestReader = circaRestClient.requestReader("story/preview");
            } else if (this.outerFragment.isSearch) {
                // This flag later routes the results to analytics instead of the adapter.
                searchRequest = true;
                // A section of the form search_<term> overrides searchTerm with everything after
                // the first underscore. For example, "search_foo_bar" gives "foo_bar".
                if (this.outerFragment.section.startsWith("search_")) {
                    this.outerFragment.searchTerm = this.outerFragment.section.substring(this.outerFragment.section.indexOf("_") + 1);
                }
                // searchTerm is sent as the term parameter and is also passed to parseSearch and
                // parseBrief.
                requestReader = circaRestClient.requestReader("story/search", "auth_token", CircaRestClient.getAuthToken(), "term",
                        this.outerFragment.searchTerm);
            } else if (this.outerFragment.section.equals("brief")) {
                briefRequest = true;
                // The brief endpoint takes only the auth token, with no section parameter.
                requestReader = circaRestClient.requestReader("story/wire", "auth_token", CircaRestClient.getAuthToken());
            } else {
                section = this.outerFragment.section;
                // Any section that is not preview, search or brief, including _followed and all,
                // uses the feed endpoint.
                requestReader = circaRestClient.requestReader("story/feed", "auth_token", CircaRestClient.getAuthToken(), "section", section);
            }
            // A null reader is a failed request, which the subscriber is told of.
            if (requestReader == null) {
                subscriber.onError(new CircaErrorException("Offline Access"));
                return;
            }
            try {
                // The deletes below run inside this transaction. If parsing fails, rollback
                // restores the section's previous rows instead of leaving it empty.
                ActiveAndroid.beginTransaction();
                long timeInMillis;
                String nextName;
                Sturb sturb;
                // Each branch walks the same top-level object but expects a different shape under
                // data. Search expects a plain array, brief expects items of story wrappers, and
                // feed and preview expect hero and stories arrays.
                if (searchRequest) {
                    requestReader.beginObject();
                    while (requestReader.hasNext()) {
                        if (requestReader.nextName().equals("data")) {
                            // The array is opened before the delete, so a data value that is not
                            // an array throws first and deletes nothing.
                            requestReader.beginArray();
                            // Old search rows are cleared only once a data array arrives.
                            new Delete().from(Sturb.class).where("section = ?", this.outerFragment.section).execute();
                            while (requestReader.hasNext()) {
                                Sturb sturb2 = new Sturb();
                                sturb2.section = this.outerFragment.section;
                                // parseSearch returns the Sturb to save, which lets parsing and
                                // saving chain in one expression.
                                sturb2.parseSearch(requestReader, this.outerFragment.searchTerm).save();
                            }
                            requestReader.endArray();
                        } else {
                            requestReader.skipValue();
                        }
                    }
                    requestReader.endObject();
                } else if (briefRequest) {
                    // Brief rows are cleared before anything is read, still inside the
                    // transaction.
                    new Delete().from(Sturb.class).where("section = ?", this.outerFragment.section).execute();
                    requestReader.beginObject();
                    while (requestReader.hasNext()) {
                        if (requestReader.nextName().equals("data")) {
                            requestReader.beginObject();
                            while (requestReader.hasNext()) {
                                if (requestReader.nextName().equals("items")) {
                                    requestReader.beginArray();
                                    while (requestReader.hasNext()) {
                                        // Each item is an object that wraps one story; other keys
                                        // inside the item are skipped.
                                        requestReader.beginObject();
                                        while (requestReader.hasNext()) {
                                            if (requestReader.nextName().equals("story")) {
                                                sturb = new Sturb();
                                                sturb.section = this.outerFragment.section;
                                                // parseBrief's return value replaces the new object,
                                                // so the section set just above holds only if
                                                // parseBrief returns that same object.
                                                sturb = sturb.parseBrief(requestReader, this.outerFragment.searchTerm);
                                                // Stories already read are neither listed nor saved,
                                                // so after the delete above they are gone from
                                                // storage.
                                                if (!sturb.isRead) {
                                                    // parsedStories feeds only the brief event; every
                                                    // other mode publishes from the database.
                                                    parsedStories.add(sturb);
                                                    sturb.save();
                                                }
                                            } else {
                                                requestReader.skipValue();
                                            }
                                        }
                                        requestReader.endObject();
                                    }
                                    requestReader.endArray();
                                } else {
                                    requestReader.skipValue();
                                }
                            }
                            requestReader.endObject();
                            // The brief path commits, publishes and returns here. The finally
                            // block still ends the transaction, but none of the code after the try
                            // runs.
                            ActiveAndroid.setTransactionSuccessful();
                            // Brief has no heroes, so an empty list fills that slot.
                            EventBus.getDefault().post(new UpdateNewsList(this.outerFragment.section, new ArrayList(), parsedStories, false,
                                    this.outerFragment.since, this.outerFragment.until));
                            subscriber.onCompleted();
                            return;
                        }
                        // Top-level keys other than data are skipped. If no data key arrives, the
                        // brief path falls through to the shared commit and read-back below with
                        // its section already emptied.
                        requestReader.skipValue();
                    }
                    requestReader.endObject();
                } else {
                    requestReader.beginObject();
                    while (requestReader.hasNext()) {
                        nextName = requestReader.nextName();
                        // On this path the top-level keys acted on are data, badge and error; any
                        // other key is skipped.
                        if (nextName.equals("data")) {
                            requestReader.beginObject();
                            while (requestReader.hasNext()) {
                                nextName = requestReader.nextName();
                                // Preview responses never replace stored heroes; their hero array
                                // falls through to skipValue.
                                if (nextName.equals("hero") && !this.outerFragment.isPreview) {
                                    // Heroes are deleted only when a hero array is present, so a
                                    // response without one keeps the stored heroes.
                                    new Delete().from(Hero.class).where("section = ?", this.outerFragment.section).execute();
                                    requestReader.beginArray();
                                    while (requestReader.hasNext()) {
                                        Hero hero = new Hero();
                                        hero.section = this.outerFragment.section;
                                        hero.parse(requestReader);
                                        hero.save();
                                    }
                                    requestReader.endArray();
                                } else if (nextName.equals("stories")) {
                                    requestReader.beginArray();
                                    boolean followed = false;
                                    // One timestamp is taken per stories array, so every badged
                                    // story in the same response gets the same time added.
                                    timeInMillis = System.currentTimeMillis();
                                    // Only the _followed section resets isFiltered and rewrites
                                    // canonical below.
                                    if (this.outerFragment.section.equals("_followed")) {
                                        followed = true;
                                    }
                                    // Stories are replaced wholesale: every stored row of the
                                    // section is deleted before the first new one is parsed.
                                    new Delete().from(Sturb.class).where("section = ?", this.outerFragment.section).execute();
                                    while (requestReader.hasNext()) {
                                        sturb = new Sturb();
                                        sturb.section = this.outerFragment.section;
                                        // The object that parse returns replaces the new one, so
                                        // the changes below apply to what parse returned.
                                        sturb = sturb.parse(requestReader, this.outerFragment.section);
                                        // Every followed story is kept visible. A badged story's
                                        // canonical adds badge and the current time to updated:
                                        // badge 1, now 1000 and updated 500 give 1501, while an
                                        // unbadged story keeps 500.
                                        if (followed) {
                                            sturb.isFiltered = 0;
                                            if (sturb.badge > 0) {
                                                sturb.canonical = sturb.badge + timeInMillis + sturb.updated;
                                            } else {
                                                sturb.canonical = sturb.updated;
                                            }
                                        }
                                        // Every story is saved whether filtered or not; the later
                                        // read with filtered = 0 decides what is shown.
                                        sturb.save();
                                        parsedStories.add(sturb);
                                    }
                                    requestReader.endArray();
                                } else if (nextName.equals("next")) {
                                    // As in the page loader, parseNextPage consumes the next value
                                    // from the shared reader.
                                    NewsListFragment.parseNextPage(this.outerFragment, requestReader);
                                } else {
                                    requestReader.skipValue();
                                }
                            }
                            requestReader.endObject();
                        } else if (nextName.equals("badge")) {
                            // The badge value is read to keep the reader in step but is not used.
                            requestReader.nextInt();
                        } else if (nextName.equals("error")) {
                            requestReader.beginObject();
                            while (requestReader.hasNext()) {
                                if (requestReader.nextName().equals("message")) {
                                    // Returning here still runs the finally block, so rollback
                                    // restores rows deleted earlier in this response.
                                    subscriber.onError(new CircaErrorException("Error: " + requestReader.nextString()));
                                    subscriber.onCompleted();
                                    return;
                                }
                                requestReader.skipValue();
                            }
                            requestReader.endObject();
                        } else {
                            requestReader.skipValue();
                        }
                    }
                }
                // Reached when the response was walked without throwing. An error message returns
                // earlier, and then the transaction rolls back.
                ActiveAndroid.setTransactionSuccessful();
            } catch (Exception e) {
                // Parse failures are printed and not rethrown, so execution continues past the try
                // to the database read and the normal publish path.
                e.printStackTrace();
            } finally {
                ActiveAndroid.endTransaction();
                // The reader is closed on every exit from the inner try, including the brief
                // return and the error return.
                requestReader.close();
            }
        } catch (HttpRequest.HttpRequestException e) {
            // A request that fails leaves the stored rows as they are and goes to the subscriber.
            e.printStackTrace();
            subscriber.onError(e);
            return;
        } catch (Exception e) {
            // Other exceptions are printed, and the method carries on to publish whatever is
            // stored.
            e.printStackTrace();
        }
        if (this.outerFragment.section.equals("_followed")) {
            // The fixed -10000 is posted only for the _followed section, after each load of it
            // that reaches this point.
            EventBus.getDefault().post(new UpdateBadgeEvent(-10000));
        }
        // The published lists come from the database, not the response, so they hold only rows
        // with filtered = 0. After a failed parse, they are the previous rows.
        List<Hero> heroes = new Select().from(Hero.class).where("section=? AND filtered = ? ", this.outerFragment.section, 0)
                .execute();
        // Stories are ordered by downloaded, newest first.
        List<Sturb> stories =
                new Select().from(Sturb.class).where("section = ? AND filtered = ? ", this.outerFragment.section, 0).orderBy
                ("downloaded DESC").execute();
        // lastUpdated is formatted from the time of the read-back, not from the time the response
        // arrived.
        this.outerFragment.lastUpdated = TimeUtils.formatDateTimeMillis(System.currentTimeMillis());
        NewsListFragment$NewsListObservableResult newsListObservableResult = new NewsListFragment$NewsListObservableResult(this.outerFragment);
        // lastUpdated is also saved under the section name in the "updates" preferences. The
        // application context stays when the screen has gone.
        this.outerFragment.context.getSharedPreferences("updates", Context.MODE_PRIVATE).edit().putString(this.outerFragment.section, this
                .outerFragment.lastUpdated).commit();
        // Posted for every mode, search included, and it carries the database lists.
        EventBus.getDefault().post(
                new UpdateNewsList(this.outerFragment.section, heroes, stories, false, this.outerFragment.since, this.outerFragment.until));
        // Search results go to analytics and the event, but not to the adapter.
        if (searchRequest) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("Search Term", this.outerFragment.searchTerm);
                // The count is of stored rows with filtered = 0, not of the raw response.
                jsonObject.put("Result Count", stories.size());
                int i = 0;
                String resultIds = "";
                // The IDs are joined with commas and no trailing comma. For example, ids 3, 7, 9
                // give "3,7,9"; no results give "".
                while (i < stories.size()) {
                    // With ids 3, 7 and 9, resultIds goes "3", "3,", "3,7", "3,7,", "3,7,9"; no
                    // comma is added at the last index.
                    resultIds = resultIds + stories.get(i).story_id;
                    if (i != stories.size() - 1) {
                        resultIds = resultIds + ",";
                    }
                    i++;
                }
                jsonObject.put("Result IDs", resultIds);
                // Canned is always false on this path.
                jsonObject.put("Canned", false);
                Tracker.logEvent(this.outerFragment.context, "Search Action", jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Non-search sections pass both database lists to the adapter.
            NewsListFragment.updateAdapter(this.outerFragment, stories, heroes);
        }
        // Stored as decimal milliseconds, which the freshness checks parse back.
        KeyValue.put(this.outerFragment.section + "_time", "" + System.currentTimeMillis());
        // Only the all section reaches this block.
        if (this.outerFragment.section.equals("all")) {
            // getActivity is null once the fragment is detached, which can happen while the load
            // runs; scheduling is then skipped.
            if (this.outerFragment.getActivity() != null) {
                Intent intent = new Intent(this.outerFragment.getActivity(), CircaArchivingIntentService.class);
                intent.putExtra("slug", "all");
                AlarmManager alarmManager = (AlarmManager) this.outerFragment.getActivity().getSystemService(Context.ALARM_SERVICE);
                // Request code 0 and flags 0 with the same intent give a matching PendingIntent
                // each time, which lets cancel find the earlier alarm.
                PendingIntent service = PendingIntent.getService(this.outerFragment.getActivity(), 0, intent, 0);
                // Cancelling first replaces any pending alarm for the same PendingIntent. RTC fires
                // about 150 ms later by wall clock.
                alarmManager.cancel(service);
                // The 150 ms is added to a fresh clock read, not to any earlier currentTimeMillis
                // value.
                alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 150, service);
                // Checked again because the activity can detach between the two calls.
                if (this.outerFragment.getActivity() != null) {
                    this.outerFragment.getActivity().startService(
                            new Intent(this.outerFragment.getActivity(), BriefAlertService.class).setAction("cir.ca.services.action.SET_ALARM"));
                }
            }
        }
        // Only this path hands a result to the subscriber; the early exits above never do.
        subscriber.onNext(newsListObservableResult);
        // onCompleted follows onNext here, so the result is the only item emitted.
        subscriber.onCompleted();
    }
}
