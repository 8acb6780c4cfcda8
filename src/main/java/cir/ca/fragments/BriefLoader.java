package cir.ca.fragments;

import android.content.Context;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.JsonReader;

import cir.ca.events.CheckBadgeEvent;
import cir.ca.helpers.NagHelper;
import cir.ca.helpers.StoryHelper;
import cir.ca.models.Briefs;
import cir.ca.models.KeyValue;
import cir.ca.models.StoryLine;
import cir.ca.services.CircaRestClient;
import cir.ca.utils.BriefResults;
import cir.ca.utils.CircaErrorException;
import cir.ca.utils.HttpRequest;

import com.activeandroid.query.Select;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

/**
 * Builds the brief on subscribe, either from the server or from a stored brief. It fills the
 * fragment's story lists and badge count, then emits one result; a server answer that can't be
 * read emits only an error and leaves the shown brief as it was.
 */
class BriefLoader implements Observable.OnSubscribe {
    private NewsBriefFragment fragment;
    private boolean forceRefresh;

    BriefLoader(NewsBriefFragment fragment, boolean forceRefresh) {
        this.fragment = fragment;
        this.forceRefresh = forceRefresh;
    }

    @Override
    public void call(Object o) {
        Subscriber subscriber = (Subscriber) o;
        // The update count and point position start at zero on every load; each branch resets the
        // badge count itself.
        this.fragment.unreadUpdates = 0;
        this.fragment.pointIndex = 0;
        String wireShown = KeyValue.get("showed_wire_b");
        // The nag counts as shown once "showed_wire_b" has any stored value.
        this.fragment.nagShown = wireShown != null;
        // The preference defaults to true, so favorites-only stays off unless it is set to false.
        boolean isFavoritesOnly = !PreferenceManager.getDefaultSharedPreferences(this.fragment.getActivity()).getBoolean("default_wire_mode", true);
        this.fragment.sessionStart = System.currentTimeMillis();
        Briefs storedBrief = new Select().from(Briefs.class).where("Id > 0").orderBy("created DESC").executeSingle();
        // Set only while 0, so an offset from an earlier load is kept. READ_OFFSET is in dp, e.g.
        // 200 dp at density 2.0 gives 400 px.
        if (this.fragment.lastPointOffset == 0) {
            String readOffset = KeyValue.get("READ_OFFSET");
            if (readOffset != null) {
                this.fragment.lastPointOffset = (int) (Integer.parseInt(readOffset) * NewsBriefFragment.density);
            } else {
                this.fragment.lastPointOffset = (int) (200.0f * NewsBriefFragment.density);
            }
        }
        // Load from the server unless a stored brief younger than three minutes can be reused
        if (this.forceRefresh || this.fragment.nextPageToken != null || !this.fragment.orientationChanged || storedBrief == null || storedBrief.created <= System.currentTimeMillis() - 180000) {
            // The stored brief is reused only when the load is not forced, there is no page token,
            // the orientation changed and the brief is recent. Otherwise the newest stored brief
            // is dropped, and a new one is saved after parsing.
            if (storedBrief != null) {
                storedBrief.delete();
            }
            Context applicationContext = this.fragment.getActivity().getApplicationContext();
            ArrayList<NewsBriefFragment$StoryAdapter> unreadStories = new ArrayList<>();
            ArrayList<NewsBriefFragment$StoryAdapter> readStoryList = new ArrayList<>();
            CircaRestClient client = new CircaRestClient(applicationContext);
            try {
                JsonReader reader;
                // The first page asks for 25 stories, with intro set while the nag key is unset.
                // Later pages follow the server's next token.
                if (this.fragment.nextPageToken == null) {
                    boolean intro = wireShown == null;
                    reader = client.getJson("story/wire", "auth_token", CircaRestClient.getAuthToken(), "limit", "25", "mode",
                            isFavoritesOnly ? "updates" : "both", "intro", Boolean.valueOf(intro), "tz_offset", CircaRestClient.getTimezoneOffset());
                } else {
                    HttpRequest request = CircaRestClient.request(this.fragment.nextPageToken, new Object[0]);
                    reader = new JsonReader(request.bufferedReader());
                    // Lenient parsing accepts JSON that the strict reader would reject.
                    reader.setLenient(true);
                }
                BriefResults results = StoryHelper.parseBriefResults(reader);
                ArrayList<StoryLine> stories = results.storyLines;
                this.fragment.badgeCount = 0;
                Briefs newBrief = new Briefs();
                for (StoryLine storyLine : stories) {
                    // Every story goes into the saved brief, including ones that favorites mode
                    // skips below.
                    newBrief.addStory(storyLine.storyId);
                    storyLine.unroll();
                    if (isFavoritesOnly && !storyLine.isFollowed) {
                        continue;
                    }
                    // Each unread, unfiltered story adds its point count, plus one when it is not
                    // points-only, e.g. 3 points give 4. Followed stories count toward unread
                    // updates too.
                    if (storyLine.read == 0) {
                        if (storyLine.isFiltered == 0) {
                            int size = storyLine.unrolledPoints.size();
                            if (storyLine.isFollowed) {
                                this.fragment.unreadUpdates += size;
                                if (storyLine.pointsOnly == 0) {
                                    this.fragment.unreadUpdates++;
                                }
                            }
                            this.fragment.badgeCount += size;
                            if (storyLine.pointsOnly == 0) {
                                this.fragment.badgeCount++;
                            }
                        }
                        // Filtered unread stories are listed only when followed.
                        if (storyLine.isFiltered != 0 && !storyLine.isFollowed) {
                            continue;
                        }
                        unreadStories.add(new NewsBriefFragment$StoryAdapter(this.fragment, this.fragment.activityContext, storyLine));
                        continue;
                    }
                    // Read stories are listed only when unfiltered and not followed.
                    if (storyLine.isFiltered == 0 && !storyLine.isFollowed) {
                        readStoryList.add(new NewsBriefFragment$StoryAdapter(this.fragment, this.fragment.activityContext, storyLine));
                    }
                }
                // A missing or empty next token clears paging, so the following load starts at the
                // first page.
                if (results.nextPage != null && !results.nextPage.isEmpty()) {
                    this.fragment.nextPageToken = results.nextPage;
                } else {
                    this.fragment.nextPageToken = null;
                }
                newBrief.next = this.fragment.nextPageToken;
                newBrief.save();
            } catch (IOException e) {
                e.printStackTrace();
                subscriber.onError(new CircaErrorException("Server error"));
                return;
            }
            NewsBriefFragment$BriefObservableResult result = new NewsBriefFragment$BriefObservableResult();
            result.unreadStories = unreadStories;
            result.readStories = readStoryList;
            // Offsets are replaced only when something is unread; otherwise the previous list
            // stays.
            if (unreadStories.size() > 0) {
                this.fragment.adapterOffsets = new ArrayList<>(50);
            }
            // Adds one badge for the unseen nag when more than one story is unread.
            if (!this.fragment.nagShown && unreadStories.size() > 1) {
                this.fragment.badgeCount++;
            }
            // The prompt adds one badge only when there are unread stories; otherwise its flag is
            // cleared.
            if (NagHelper.showPrompt && !unreadStories.isEmpty()) {
                this.fragment.badgeCount++;
            } else {
                NagHelper.showPrompt = false;
            }
            this.fragment.storyAdapters = unreadStories;
            this.fragment.updateAdapters = readStoryList;
            // Below API 19 no views are prebuilt, and viewList stays null.
            if (Build.VERSION.SDK_INT >= 19) {
                result.viewList = this.fragment.buildViews(this.fragment.showUpdates);
            }
            EventBus.getDefault().post(new CheckBadgeEvent(this.fragment.badgeCount));
            // BriefTimeCheck compares this millisecond time against its ten-minute window.
            KeyValue.put("brief_time", "" + System.currentTimeMillis());
            subscriber.onNext(result);
            subscriber.onCompleted();
            return;
        }
        ArrayList<NewsBriefFragment$StoryAdapter> unreadStories = new ArrayList<>();
        ArrayList<NewsBriefFragment$StoryAdapter> readStoryList = new ArrayList<>();
        List<StoryLine> storyLines = storedBrief.getStories();
        this.fragment.badgeCount = 0;
        for (StoryLine storyLine : storyLines) {
            storyLine.unroll();
            if (isFavoritesOnly && !storyLine.isFollowed) {
                continue;
            }
            // Here any read value other than 1 counts as unread.
            if (storyLine.read != 1) {
                if (storyLine.isFiltered == 0) {
                    int size = storyLine.unrolledPoints.size();
                    if (storyLine.isFollowed) {
                        this.fragment.unreadUpdates += size;
                        if (storyLine.pointsOnly == 0) {
                            this.fragment.unreadUpdates++;
                        }
                    }
                    this.fragment.badgeCount += size;
                    if (storyLine.pointsOnly == 0) {
                        this.fragment.badgeCount++;
                    }
                }
                // As from the server, filtered unread stories are listed only when followed.
                if (storyLine.isFiltered != 0 && !storyLine.isFollowed) {
                    continue;
                }
                unreadStories.add(new NewsBriefFragment$StoryAdapter(this.fragment, this.fragment.getActivity(), storyLine));
                continue;
            }
            if (storyLine.isFiltered == 0 && !storyLine.isFollowed) {
                readStoryList.add(new NewsBriefFragment$StoryAdapter(this.fragment, this.fragment.getActivity(), storyLine));
            }
        }
        NewsBriefFragment$BriefObservableResult result = new NewsBriefFragment$BriefObservableResult();
        result.unreadStories = unreadStories;
        result.readStories = readStoryList;
        if (unreadStories.size() > 0) {
            this.fragment.adapterOffsets = new ArrayList<>(25);
        }
        this.fragment.storyAdapters = unreadStories;
        this.fragment.updateAdapters = readStoryList;
        if (!this.fragment.nagShown && unreadStories.size() > 1) {
            this.fragment.badgeCount++;
        }
        if (NagHelper.showPrompt && !unreadStories.isEmpty()) {
            this.fragment.badgeCount++;
        } else {
            NagHelper.showPrompt = false;
        }
        if (Build.VERSION.SDK_INT >= 19) {
            result.viewList = this.fragment.buildViews(this.fragment.showUpdates);
        }
        // Paging continues from the token saved with the stored brief.
        if (storedBrief.next != null && !storedBrief.next.isEmpty()) {
            this.fragment.nextPageToken = storedBrief.next;
        } else {
            this.fragment.nextPageToken = null;
        }
        EventBus.getDefault().post(new CheckBadgeEvent(this.fragment.badgeCount));
        KeyValue.put("brief_time", "" + System.currentTimeMillis());
        subscriber.onNext(result);
        subscriber.onCompleted();
    }
}
