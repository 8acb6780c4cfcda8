/*
 * Shows a swipeable pager of story pages for one feed section, or for a single story when a
 * "story_id" argument is given, built from Sturb and Hero rows stored through ActiveAndroid. The
 * calls run in order: onCreate registers with EventBus and restores the selection, onCreateView
 * finds the pager and the optional side pane, and onActivityCreated loads the rows, picks the
 * starting page and installs a StoryAdapter. With a side pane that load runs on an io thread
 * through Rx; otherwise it runs directly. StoryAdapter lays out an optional hero page first, then
 * one page per sturb, then a load-more page while since is non-null. MarkAsReadEvent marks the
 * shown story read in both tables and posts badge, color and analytics updates, while
 * LoadMoreEvent runs MoreTask, whose fetched page comes back as UpdateNewsListLocal and is
 * appended to the adapter.
 */
package cir.ca.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.TextView;

import cir.ca.R;
import cir.ca.analytics.Tracker;
import cir.ca.events.ChangeActionBarColor;
import cir.ca.events.ConfigurateFragment;
import cir.ca.events.FollowStory;
import cir.ca.events.HighLightSelectedEvent;
import cir.ca.events.LoadMoreEvent;
import cir.ca.events.MarkAsReadEvent;
import cir.ca.events.OpenInPaneEvent;
import cir.ca.events.RefreshFollowEvent;
import cir.ca.events.ShareContentEvent;
import cir.ca.events.ShareStory;
import cir.ca.events.StoryReadEvent;
import cir.ca.events.UpdateBadgeEvent;
import cir.ca.events.UpdateNewsList;
import cir.ca.events.UpdateNewsListFromRoot;
import cir.ca.events.UpdateNewsListLocal;
import cir.ca.events.UpdateShareEvent;
import cir.ca.events.UpdateStoryBadge;
import cir.ca.models.Filter;
import cir.ca.models.Hero;
import cir.ca.models.StoryLine;
import cir.ca.models.Sturb;
import cir.ca.services.CircaReadStoryIntentService;
import cir.ca.services.CircaRestClient;
import cir.ca.services.UserService;
import cir.ca.utils.HttpRequest;
import cir.ca.views.FadePageTransformer;
import cir.ca.views.FadePageTransformerTablets;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.observables.AndroidObservable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.Subscriptions;

public class StoriesFragment extends Fragment implements ViewPager.OnPageChangeListener, MenuItem.OnMenuItemClickListener, View.OnClickListener, View.OnLongClickListener {
    /**
     * Feed section from the "section" argument; it selects the stored rows and names the MoreTask
     * request. It is also matched against names such as "bridge", "_followed", "breaking" and
     * "all", and against prefixes such as "search" and "brief".
     */
    public String section;
    private Context appContext;
    /**
     * Paging cursors for the feed. A non-null since adds the load-more page to
     * StoryAdapter.getCount; UpdateNewsListFromRoot replaces both cursors, while
     * UpdateNewsListLocal replaces only since.
     */
    public String since;
    public String until;
    /**
     * Set from the "story_id" argument; when present, loadSturbs yields that one story and
     * loadHeroes yields none, so there is no hero page.
     */
    private String argStoryId;
    /**
     * Story on the page last marked read, set in the MarkAsReadEvent handler and saved as
     * "current". FollowStory and UpdateShareEvent use it, and when it is restored,
     * onActivityCreated skips the "target_story" search.
     */
    public String storyId;

    protected ViewPager pager;
    /**
     * Current pager page, -1 until known; onActivityCreated reads the "position" argument only
     * while it is still -1, so a value restored in onCreate takes precedence.
     */
    public int selectedIndex = -1;
    /**
     * Page of the latest MarkAsReadEvent; the handler copies its old value into listPosition
     * before overwriting it, and trackStoryExit treats 0 in section "all" as the top story.
     */
    private int lastPosition = -1;
    /**
     * From the "bridge_followed" argument; loadSturbs marks the single loaded story as followed
     * when it is set.
     */
    private boolean bridgeFollowed = false;
    /**
     * Inverse of the "focus" preference, passed to each page under "focus".
     */
    boolean focusMode = true;
    /**
     * Found in the inflated layout; it stays null when the layout has no side_pane view, and
     * hasSidePane tests exactly that null to choose the side-pane path.
     */
    private FrameLayout sidePane = null;
    boolean hybridMode = false;

    TextView followLabel;
    /**
     * Holds the latest share text for the current story, built or updated by the UpdateShareEvent
     * handler.
     */
    private Intent shareIntent;

    /**
     * Page position to the AltStoryFragment that StoryAdapter.getItem created for it; destroyItem
     * removes the entry, so onPageSelected finds only pages that currently exist.
     */
    HashMap<Integer, Fragment> fragments;
    /**
     * Sturb of the page last marked read; share analytics and trackStoryExit read it, and the
     * handler replaces it only after reporting the swipe exit.
     */
    private Sturb currentSturb;

    private StoriesFragment.MoreTask moreTask;
    /**
     * Action view of the share menu item, whose clicks reach onClick.
     */
    private View shareView;

    /**
     * True between onResume and onPause; UpdateStoryBadge is ignored while it is false.
     */
    private boolean resumed = false;

    /**
     * Rx load started on the side-pane path; onDestroy unsubscribes it so a load still running
     * does not deliver to a destroyed fragment.
     */
    private Subscription loadSubscription;

    boolean tooltipShown = false;

    SwipeRefreshLayout refreshLayout;


    /**
     * On animation end the label is left as white "Following" with its animation cleared.
     */
    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            followLabel.setAnimation(null);
            followLabel.setText("Following");
            followLabel.setTextColor(Color.WHITE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    // Types the "Following" label in step by step
    private Animation typeInAnim = new AlphaAnimation(1.0f, 1.0f) {
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation transformation) {
            super.applyTransformation(interpolatedTime, transformation);
            // interpolatedTime runs from 0 to 1 and the alpha stays at 1.0, so the animation only
            // paces the text: up to 0.3 the label shows "Followi", up to 0.6 "Followin", then the
            // full word; at 0.45 it reads "Followin".
            if (interpolatedTime <= .3) {
                followLabel.setText("Followi");
            } else if (interpolatedTime <= .6) {
                followLabel.setText("Followin");
            } else {
                followLabel.setText("Following");
            }
        }
    };

    Interpolator interpolator = new LinearInterpolator();


    /**
     * Page marked read before the current one, reported as "Story List Position".
     */
    private int listPosition = 0;
    /**
     * storyId before the latest MarkAsReadEvent, compared with the new one to detect a swipe to
     * another story.
     */
    private String previousStoryId;

    /**
     * In single-story mode this reads the newest row for argStoryId by "downloaded"; when none is
     * stored, a bare Sturb holding only the id is created instead, so that mode yields exactly one
     * entry. Otherwise it returns every row of the section with filtered 0, newest download first,
     * which may be empty.
     */
    public final List<Sturb> loadSturbs() {
        List<Sturb> sturbs;
        if (argStoryId != null) {
            sturbs = new Select()
                    .from(Sturb.class)
                    .where("story_id = ?", argStoryId)
                    .orderBy("downloaded DESC")
                    .limit(1)
                    .execute();
            if (sturbs.isEmpty()) {
                sturbs = new ArrayList<>();
                Sturb sturb = new Sturb();
                sturb.story_id = argStoryId;
                if (bridgeFollowed) {
                    sturb.isFollowed = true;
                }
                sturbs.add(sturb);
            } else if (bridgeFollowed) {
                sturbs.get(0).isFollowed = true;
            }
        } else {
            sturbs = new Select().from(Sturb.class).where("section = ? AND filtered = ? ", section, 0).orderBy("downloaded DESC").execute();
        }
        return sturbs;
    }

    /**
     * Heroes for the section with filtered 0, or an empty list in single-story mode; StoryAdapter
     * uses only the first one, as page 0.
     */
    public final List<Hero> loadHeroes() {
        List<Hero> heroes;
        if (argStoryId != null) {
            heroes = new ArrayList<>();
        } else {
            heroes = new Select().from(Hero.class).where("section=? AND filtered = ? ", section, 0).execute();
        }
        return heroes;
    }

    /**
     * Clicks on the share action view open the share chooser through shareStory.
     */
    @Override
    public void onClick(View v) {
        shareStory();
    }

    /**
     * Returning false leaves long presses on the follow and share views unconsumed.
     */
    @Override
    public boolean onLongClick(View v) {
        return false;
    }

    /**
     * Acts only with a side pane: an index equal to or past the sturb count is pulled back by one,
     * so with 10 sturbs position 10 becomes 9, and the pager jumps there without animation.
     */
    public void onEventMainThread(OpenInPaneEvent event) {
        if (hasSidePane()) {
            StoriesFragment.StoryAdapter adapter = (StoriesFragment.StoryAdapter) pager.getAdapter();
            if (event.position >= adapter.getSturbCount()) {
                event.position--;
            }
            pager.setCurrentItem(event.position, false);
        }
    }

    /**
     * Does nothing when detached, without a side pane, or in section "bridge". Otherwise it swaps
     * the pager listener for one that also posts HighLightSelectedEvent so the side list follows
     * the page. It then adds a compact NewsListFragment under tag "side", starting at
     * selectedIndex, unless one already exists in the fragment manager.
     */
    final void addSideNewsList() {
        if (getFragmentManager() == null) {
            return;
        }
        if (!hasSidePane() || section.equals("bridge")) {
            return;
        }
        // This replaces the fragment itself as listener, so its body repeats the work of
        // onPageSelected.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

                EventBus.getDefault().post(new HighLightSelectedEvent(position));
                selectedIndex = position;
                AltStoryFragment fragment = (AltStoryFragment) fragments.get(position);
                if (fragment != null) {
                    fragment.markAsReadIfVisible();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        NewsListFragment newsListFragment = (NewsListFragment) getFragmentManager().findFragmentByTag("side");
        if (newsListFragment == null) {
            newsListFragment = new NewsListFragment();
            Bundle newsListArgs = new Bundle();
            newsListArgs.putString("section", section);
            newsListArgs.putBoolean("compact", true);
            newsListArgs.putInt("position", selectedIndex);
            newsListArgs.putBoolean("tab_nav", true);
            newsListArgs.putBoolean("multi", true);
            newsListFragment.setArguments(newsListArgs);
            getFragmentManager().beginTransaction().replace(R.id.side_pane, newsListFragment, "side").commit();
        }
    }

    /**
     * Sets selectedIndex to the page of story_id; shifted adds one for the hero page at 0, so a
     * match at sturbs[2] gives page 3, and the first match wins. When the story is absent, a Sturb
     * with only its id is inserted at the front and the page becomes 1 when shifted, else 0. A
     * null list leaves selectedIndex as it was.
     */
    final void selectStoryInList(List<Sturb> sturbs, String story_id, boolean shifted) {
        if (sturbs == null) {
            return;
        }
        boolean inList = false;
        for (int i = 0, sturbsSize = sturbs.size(); i < sturbsSize; i++) {
            Sturb sturb = sturbs.get(i);
            if (sturb.story_id.equals(story_id)) {
                if (shifted) {
                    selectedIndex = i + 1;
                } else {
                    selectedIndex = i;
                }

                inList = true;
                break;
            }
        }

        if (!inList) {
            Sturb sturb = new Sturb();
            sturb.story_id = story_id;
            sturbs.add(0, sturb);
            // not found
            if (shifted) {
                selectedIndex = 1;
            } else {
                selectedIndex = 0;
            }
        }
    }

    public final boolean hasSidePane() {
        return sidePane != null;
    }

    /**
     * The arguments must hold "section", and onCreateView must already have set pager and
     * sidePane, since both are used here without checks.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Activity activity = getActivity();

        refreshLayout = null;
        section = getArguments().getString("section");

        appContext = activity.getApplicationContext();

        if (selectedIndex == -1) {
            selectedIndex = getArguments().getInt("position", 0);
        }

        // The cursors start from the arguments, which MoreTask rewrites after each fetched page.
        since = getArguments().getString("since");
        until = getArguments().getString("until");

        argStoryId = getArguments().getString("story_id");

        String email = UserService.getEmail(appContext);
        if (email != null && email.startsWith("guest")) {
        }

        // Display options come from the default shared preferences: graphic content defaults to
        // shown, and "focus" true turns focusMode off.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(appContext);
        showGraphic = sharedPref.getBoolean("show_graphic_content", true);

        bridgeFollowed = getArguments().getBoolean("bridge_followed", false);
        getArguments().getBoolean("widget", false);

        boolean cursorMode = sharedPref.getBoolean("focus", false);
        focusMode = !cursorMode;
        hybridMode = sharedPref.getBoolean("hybrid", false);


        pager.setOnPageChangeListener(StoriesFragment.this);
        // Only a saved state flagged "live" posts the dark action bar color.
        if (savedInstanceState != null) {
            boolean live = savedInstanceState.getBoolean("live", false);

            if (live) {
                EventBus.getDefault().post(new ChangeActionBarColor(android.R.drawable.alert_dark_frame));
            }
        }
        // Both paths below pick the same starting page; they differ in threading, in the fragment
        // manager given to the adapter and in when the delayed mark-as-read is posted.
        if (hasSidePane()) {
            pager.setPageTransformer(false, new FadePageTransformerTablets());
            // Tablets: load the lists off the main thread, then fill the pager
            loadSubscription = AndroidObservable.bindFragment(this,
                    Observable.create(new Observable.OnSubscribe() {
                        @Override
                        public void call(Object subscriberObject) {
                            // The raw OnSubscribe hands over an untyped subscriber, cast here so
                            // it can take LoadResult values.
                            Subscriber<? super StoriesFragment.LoadResult> subscriber = (Subscriber<? super StoriesFragment.LoadResult>) subscriberObject;
                            List<Sturb> sturbs = loadSturbs();
                            List<Hero> heroes = loadHeroes();

                            // A restored storyId means the page was already chosen, so the
                            // "target_story" argument is consulted only on a fresh start.
                            if (storyId == null) {
                                String targetStory = getArguments().getString("target_story");
                                if (!TextUtils.isEmpty(targetStory)) {
                                    // If the hero page is selected and already shows the target,
                                    // nothing changes. Past the hero page the sturb before the
                                    // selection is checked: idx is selectedIndex-1, so
                                    // selectedIndex 3 checks sturbs[2].
                                    if (selectedIndex == 0 && heroes != null && heroes.size() > 0) {
                                        // Nothing changes when the hero itself is the target.
                                        if (!heroes.get(0).story_id.equals(targetStory)) {
                                            int idx = selectedIndex - 1;
                                            if (idx == -1) {
                                                idx = 0;
                                            }

                                            // With selectedIndex 0, idx is 0, so this branch runs
                                            // only for an empty list: the target is inserted as
                                            // the sole sturb and page 1 is selected.
                                            if (idx >= sturbs.size() || sturbs.size() == 0) {
                                                selectedIndex = 0;
                                                selectStoryInList(sturbs, targetStory, true);
                                            } else {
                                                // Page 0 is the hero, not sturbs[0], so the
                                                // target is searched for even when it is first.
                                                selectStoryInList(sturbs, targetStory, true);
                                            }
                                        }
                                    } else {
                                        // Reached with heroes only when selectedIndex is not 0, so
                                        // page p shows sturbs[p-1].
                                        if (heroes != null && heroes.size() > 0) {
                                            int idx = selectedIndex - 1;
                                            if (idx == -1) {
                                                idx = 0;
                                            }
                                            // An out-of-range page, say 12 with 5 sturbs, also
                                            // triggers the search, which moves to the target's
                                            // page or inserts it and selects page 1.
                                            if (idx >= sturbs.size() || sturbs.size() == 0) {
                                                selectStoryInList(sturbs, targetStory, true);
                                            } else if (!sturbs.get(idx).story_id.equals(targetStory)) {
                                                selectStoryInList(sturbs, targetStory, true);
                                            }

                                        } else {
                                            // Without a hero, pages equal list indices, so the
                                            // search is unshifted.
                                            if (sturbs.size() == 0 || !sturbs.get(selectedIndex).story_id.equals(targetStory)) {
                                                selectStoryInList(sturbs, targetStory, false);
                                            }
                                        }
                                    }
                                }
                            }

                            // Both lists travel together to the main thread in one LoadResult.
                            subscriber.onNext(new StoriesFragment.LoadResult(StoriesFragment.this, sturbs, heroes));
                            subscriber.onCompleted();
                            Subscriptions.empty();
                        }
                    }))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<StoriesFragment.LoadResult>() {
                        @Override
                        public final void onCompleted() {
                        }

                        @Override
                        public final void onError(Throwable e) {
                        }

                        @Override
                        public final void onNext(final StoriesFragment.LoadResult result) {
                            if (result != null && result.sturbs != null) {
                                new StringBuilder("SET SELECTED ").append(selectedIndex);
                                pager.setAdapter(new StoriesFragment.StoryAdapter(StoriesFragment.this, getFragmentManager(), result.sturbs, result.heroes));
                                pager.setCurrentItem(StoriesFragment.this.selectedIndex, true);
                                // The side pane existed when this load began, so the delayed
                                // MarkAsReadEvent is posted for any starting page. The runnable
                                // reads selectedIndex when it runs 250 ms later, so a page chosen
                                // meanwhile is the one marked.
                                if (selectedIndex == 0 || hasSidePane()) {
                                    pager.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            EventBus.getDefault().post(new MarkAsReadEvent(StoriesFragment.this.selectedIndex));
                                        }
                                    }, 250);
                                }
                                // Runs only after the adapter is set, so the side list opens on
                                // the chosen page.
                                addSideNewsList();
                            }
                        }
                    });

        } else {
            // The same loading and page choice run here directly on the main thread.
            pager.setPageTransformer(false, new FadePageTransformer());
            final List<Sturb> sturbs = loadSturbs();
            final List<Hero> heroes = loadHeroes();

            if (storyId == null) {
                String targetStory = getArguments().getString("target_story");
                if (!TextUtils.isEmpty(targetStory)) {
                    if (selectedIndex == 0 && heroes != null && heroes.size() > 0) {
                        if (!heroes.get(0).story_id.equals(targetStory)) {
                            int idx = selectedIndex - 1;
                            if (idx == -1) {
                                idx = 0;
                            }

                            // As above, selectedIndex 0 makes idx 0, so the first branch means an
                            // empty list and the target becomes page 1.
                            if (idx >= sturbs.size() || sturbs.size() == 0) {
                                selectStoryInList(sturbs, targetStory, true);
                            } else {
                                // Page 0 is the hero, not sturbs[0], so the target is searched
                                // for even when it is first.
                                selectStoryInList(sturbs, targetStory, true);
                            }
                        }
                    } else {
                        if (heroes != null && heroes.size() > 0) {
                            int idx = selectedIndex - 1;
                            if (idx == -1) {
                                idx = 0;
                            }

                            if (idx >= sturbs.size() || sturbs.size() == 0) {
                                selectStoryInList(sturbs, targetStory, true);
                            } else if (!sturbs.get(idx).story_id.equals(targetStory)) {
                                selectStoryInList(sturbs, targetStory, true);
                            }

                        } else {
                            // Pages equal list indices here, so the search is unshifted.
                            if (sturbs.size() == 0 || !sturbs.get(selectedIndex).story_id.equals(targetStory)) {
                                selectStoryInList(sturbs, targetStory, false);
                            }
                        }
                    }
                }
            }

            addSideNewsList();
            // With no stored stories no adapter is set; UpdateNewsListFromRoot checks for a
            // missing adapter before appending.
            if (sturbs != null && sturbs.size() != 0) {
                pager.setAdapter(new StoriesFragment.StoryAdapter(StoriesFragment.this, getChildFragmentManager(), sturbs, heroes));
                // The jump is posted to run after the current main-thread work and is not
                // animated.
                pager.post(new Runnable() {
                    @Override
                    public void run() {
                        StoriesFragment.this.pager.setCurrentItem(selectedIndex, false);
                    }
                });
                // Page 0 and the "_followed" and "breaking" sections get a direct MarkAsReadEvent
                // after 250 ms, reading selectedIndex when it runs.
                if (selectedIndex == 0 || section.equals("_followed") || section.equals("breaking")) {
                    pager.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new MarkAsReadEvent(StoriesFragment.this.selectedIndex));
                        }
                    }, 250);
                }
            }

        }
    }

    /**
     * EventBus registration here is matched by unregister in onDestroy. Saved state restores
     * selectedIndex, 0 when the key is missing, and storyId.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        EventBus.getDefault().register(this);

        fragments = new HashMap<>();
        if (savedInstanceState != null) {
            selectedIndex = savedInstanceState.getInt("selected");
            storyId = savedInstanceState.getString("current");

        }
    }

    /**
     * "live" is written as false here.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selected", selectedIndex);
        outState.putString("current", storyId);
        outState.putBoolean("live", false);
    }


    /**
     * Carries both lists from the io thread to onNext; the fragment parameter is not stored.
     */
    static class LoadResult {
        public List<Sturb> sturbs;
        public List<Hero> heroes;

        LoadResult(StoriesFragment storiesFragment, List<Sturb> sturbs, List<Hero> heroes) {
            this.sturbs = sturbs;
            this.heroes = heroes;

        }
    }

    boolean showGraphic;

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
        }
    }

    @Override
    public void onResume() {

        super.onResume();
        resumed = true;

    }


    public StoriesFragment() {
    }

    /**
     * The layout is inflated without a parent, one page on each side of the current one is kept
     * created, and the side pane lookup decides which loading path onActivityCreated takes.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.story_activity, null);
        pager = (ViewPager) view.findViewById(R.id.story_pager);
        pager.setOffscreenPageLimit(1);
        pager.setOnPageChangeListener(this);

        sidePane = (FrameLayout) view.findViewById(R.id.side_pane);

        return view;
    }

    /**
     * followLabel and shareView come from the action views; clicks on the follow view go through
     * the listener below, while onMenuItemClick covers the items themselves.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.story_menu, menu);

        MenuItem item = menu.findItem(R.id.android_action_follow);

        followLabel = (TextView) item.getActionView().findViewById(R.id.follow_label);
        item.getActionView().findViewById(R.id.follow_icon);

        item.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // followingStory mirrors the latest UpdateStoryBadge for this story. A followed
                // story asks for confirmation and then posts FollowStory with false as its last
                // argument; an unfollowed one posts it directly with true.
                if (followingStory) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                    alertDialogBuilder.setTitle("Unfollow Story");
                    alertDialogBuilder.setMessage("Are you sure you want to unfollow this storyline?");

                    alertDialogBuilder.setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    EventBus.getDefault().post(new FollowStory(storyId, true, false));
                                    dialog.dismiss();
                                }
                            });
                    alertDialogBuilder.setNegativeButton("No",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                    alertDialogBuilder.show();
                } else {
                    EventBus.getDefault().post(new FollowStory(storyId, true, true));
                }
            }
        });
        item.getActionView().setOnLongClickListener(this);
        item.setOnMenuItemClickListener(this);


        item = menu.findItem(R.id.android_action_share);
        item.getActionView().setOnLongClickListener(this);
        shareView = item.getActionView();
        item.getActionView().findViewById(R.id.share_icon);
        shareView.setOnClickListener(this);
    }

    /**
     * Maps the current page to a story the way StoryAdapter lays pages out, looks up its StoryLine
     * by story_id and shares the headline with a short link through a chooser. Setting
     * Tracker.notificationShown here is what trackStoryExit later reports as "Shared".
     */
    private void shareStory() {
        Tracker.notificationShown = true;
        int pageNum = pager.getCurrentItem();
        String finalShare = "";
        if (pager != null && pager.getAdapter() != null) {
            Hero hero = ((StoriesFragment.StoryAdapter) pager.getAdapter()).getHero();
            // The load-more page after the sturbs has no story to share.
            if (pageNum - (hero != null ? 1 : 0) >= ((StoriesFragment.StoryAdapter) pager.getAdapter()).getSturbCount()) {
                return;
            }
            // Page 0 with a hero shares the hero; without a hero page p shares sturbs[p], and with
            // a hero page p shares sturbs[p-1], so page 3 shares sturbs[2].
            if (pageNum == 0 && hero != null) {
                StoryLine storyLine = new Select().from(StoryLine.class)
                        .where("story_id = ?", hero.story_id)
                        .executeSingle();
                // With no StoryLine row finalShare stays empty and the chooser still opens.
                if (storyLine != null) {
                    finalShare = storyLine.headline + " http://stories.example/s/" + storyLine.short_uri + " ";
                }
            } else if (pageNum == 0) {
                if (pager.getAdapter().getCount() == 0) {
                    return;
                }
                Sturb sturb = ((StoriesFragment.StoryAdapter) pager.getAdapter()).getSturb(pageNum);
                StoryLine storyLine = new Select().from(StoryLine.class)
                        .where("story_id = ?", sturb.story_id)
                        .executeSingle();
                if (storyLine != null) {
                    finalShare = storyLine.headline + " http://stories.example/s/" + storyLine.short_uri + " ";
                }
            } else if (pageNum != 0 && hero == null) {
                Sturb sturb = ((StoriesFragment.StoryAdapter) pager.getAdapter()).getSturb(pageNum);
                StoryLine storyLine = new Select().from(StoryLine.class)
                        .where("story_id = ?", sturb.story_id)
                        .executeSingle();
                if (storyLine != null) {
                    finalShare = storyLine.headline + " http://stories.example/s/" + storyLine.short_uri;
                }
            } else {
                Sturb sturb = ((StoriesFragment.StoryAdapter) pager.getAdapter()).getSturb(pageNum - 1);
                StoryLine storyLine = new Select().from(StoryLine.class)
                        .where("story_id = ?", sturb.story_id)
                        .executeSingle();
                if (storyLine != null) {
                    finalShare = storyLine.headline + " http://stories.example/s/" + storyLine.short_uri + " ";
                }
            }
            // Share analytics are sent only once some page has been marked read and currentSturb
            // is set.
            if (currentSturb != null) {
                JSONObject analyticsObj = new JSONObject();
                try {
                    analyticsObj.put("Story ID", currentSturb.story_id);
                    analyticsObj.put("Point ID", "na");
                    analyticsObj.put("Story Slug", currentSturb.slug);
                    analyticsObj.put("Shared From", "story");
                    analyticsObj.put("Shared To", "na");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Tracker.logEvent(appContext, "Share", analyticsObj);
            }

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, finalShare);
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share Using"));
        }
    }

    @Override
    public void onPause() {

        super.onPause();
        resumed = false;
    }

    /**
     * A running MoreTask is cancelled. The exit is then reported with a target chosen from Tracker
     * flags in order, map view, then bridge, then back button, and the flag that was used is
     * cleared.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (moreTask != null && moreTask.getStatus() == AsyncTask.Status.RUNNING) {
            moreTask.cancel(true);
        }

        if (Tracker.dailyDeliverChanged) {
            Tracker.dailyDeliverChanged = false;
            trackStoryExit(currentSturb, "map_view");
        } else if (Tracker.commuteActive) {
            Tracker.commuteActive = false;
            trackStoryExit(currentSturb, "bridge");
        } else {
            trackStoryExit(currentSturb, "back_button");
        }

    }

    boolean followingStory = false;

    /**
     * A null storyID matches any story; updates arriving while paused are dropped and not replayed
     * later.
     */
    public void onEventMainThread(UpdateStoryBadge updateStoryBadge) {
        if (updateStoryBadge.storyID == null || updateStoryBadge.storyID.equals(storyId)) {
            if (!resumed) {
                return;
            }
            followingStory = updateStoryBadge.status;
        }
    }

    /**
     * Keeps the latest share text for the current story, creating the intent on the first event.
     */
    public void onEventMainThread(UpdateShareEvent event) {
        if (storyId != null && storyId.equals(event.storyId)) {
            if (shareIntent != null) {
                shareIntent.putExtra(Intent.EXTRA_TEXT, event.sharebody);
            } else {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, event.sharebody);
                sendIntent.setType("text/plain");
                shareIntent = sendIntent;
            }
        }
    }

    public void onEventMainThread(FollowStory event) {
    }

    /**
     * Posted by MoreTask and delivered on the main thread, where the adapter may change. Taking
     * since first lets getCount drop the load-more page: a hero, 10 sturbs and a set since make 12
     * pages, and appending 5 with since null leaves 16.
     */
    public void onEventMainThread(UpdateNewsListLocal updateNewsListLocal) {
        since = updateNewsListLocal.since;
        StoriesFragment.StoryAdapter adapter = (StoriesFragment.StoryAdapter) pager.getAdapter();
        adapter.addStories(updateNewsListLocal.stubs);
    }

    /**
     * Ignores other sections and null lists; when no adapter exists, only the cursors change.
     */
    public void onEventMainThread(UpdateNewsListFromRoot event) {
        if (!event.section.equals(section)) {
            return;
        }
        if (event.stubs == null) {
            return;
        }
        since = event.since;
        until = event.until;
        StoriesFragment.StoryAdapter adapter = (StoriesFragment.StoryAdapter) pager.getAdapter();
        if (adapter != null) {
            adapter.addStories(event.stubs);
        }
    }

    public void onEventMainThread(ShareStory shareStory) {
        shareStory();
    }

    public void onEventBackgroundThread(ShareContentEvent event) {
    }

    public void onEventMainThread(ChangeActionBarColor color) {
    }

    /**
     * A new load replaces any earlier task, cancelling it first.
     */
    public void onEventMainThread(LoadMoreEvent event) {
        if (moreTask != null) {
            moreTask.cancel(true);
        }
        moreTask = new StoriesFragment.MoreTask(this);
        moreTask.execute();
    }

    /**
     * Delivered off the main thread by EventBus. It maps the page to its story as shareStory does,
     * shifts the position history, reports a swipe exit when the story changed, then marks the
     * story read in memory and in both tables and posts badge, read and color events. After pages
     * 2 then 5, listPosition is 2 and lastPosition 5.
     */
    public void onEventBackgroundThread(MarkAsReadEvent event) {
        new StringBuilder("MARK AS READ EVENT ").append(event.position);
        int selectedTab = event.position;
        previousStoryId = storyId;
        listPosition = lastPosition;
        lastPosition = selectedTab;
        Sturb sturb = null;

        Hero hero = ((StoriesFragment.StoryAdapter) pager.getAdapter()).getHero();

        int badge = 0;
        // With a hero, page p is sturbs[p-1]; the load-more page past the last sturb returns
        // before anything changes.
        if (hero != null && selectedTab != 0) {
            if (selectedTab - 1 >= ((StoriesFragment.StoryAdapter) pager.getAdapter()).getSturbCount()) {
                return;
            }
            sturb = ((StoriesFragment.StoryAdapter) pager.getAdapter()).getSturb(selectedTab - 1);
            storyId = sturb.story_id;
            badge = sturb.badge;
        } else if (hero != null && selectedTab == 0) {
            sturb = new Sturb();
            sturb.story_id = hero.story_id;
            sturb.isFollowed = hero.isFollowed;
            sturb.pinned = false;
            sturb.isRead = hero.isRead;
            sturb.liveMode = hero.liveMode;
            storyId = hero.story_id;
            badge = hero.badge;
            hero.isRead = true;
        } else if (((StoriesFragment.StoryAdapter) pager.getAdapter()).hasStories()) {
            if (selectedTab >= ((StoriesFragment.StoryAdapter) pager.getAdapter()).getSturbCount()) {
                return;
            }
            sturb = ((StoriesFragment.StoryAdapter) pager.getAdapter()).getSturb(selectedTab);
            if (sturb != null) {
                storyId = sturb.story_id;
                badge = sturb.badge;
            }
        }
        // The swipe exit is reported for the story left, before currentSturb moves on.
        if (previousStoryId != null && !previousStoryId.equals(storyId)) {
            trackStoryExit(currentSturb, "swipe");
        }
        currentSturb = sturb;
        if (sturb != null) {
            // Only an unread story starts CircaReadStoryIntentService with its id;
            // Tracker.storiesRead still counts every event that resolved a story.
            if (!sturb.isRead) {
                Intent readIntent = new Intent(getActivity(), CircaReadStoryIntentService.class);
                readIntent.putExtra("story_id", sturb.story_id);
                getActivity().startService(readIntent);
            }
            sturb.isRead = true;
            Tracker.storiesRead++;
            if (sturb != null) {
                boolean status = sturb.isFollowed;
                // Mark the story read and clear its badge in both tables
                try {
                    // Both updates commit together; endTransaction runs only while the transaction
                    // is still open.
                    ActiveAndroid.beginTransaction();
                    new Update(Sturb.class).set("read = ?, badge = ?", true, 0).where("story_id = ?", sturb.story_id).execute();
                    new Update(Hero.class).set("read = ?, badge = ?", true, 0).where("story_id = ?", sturb.story_id).execute();
                    ActiveAndroid.setTransactionSuccessful();
                } finally {
                    if (ActiveAndroid.inTransaction()) {
                        ActiveAndroid.endTransaction();
                    }
                }
                // UpdateStoryBadge carries the followed flag, which this fragment's own handler
                // copies into followingStory while resumed.
                EventBus.getDefault().post(new UpdateStoryBadge(status, sturb.story_id, false));
                EventBus.getDefault().post(new StoryReadEvent(pager.getCurrentItem(), section, sturb.story_id, status));

                // A story that had a badge lowers the global badge by one and leaves a sticky
                // RefreshFollowEvent for subscribers that register later.
                if (badge > 0) {
                    EventBus.getDefault().post(new UpdateBadgeEvent(-1));
                    EventBus.getDefault().postSticky(new RefreshFollowEvent());
                }

                // liveMode 1, 2 and 3 choose the heavy, plain and authoritative backgrounds; 0 or
                // less gives green, and any other positive value posts no color.
                if (sturb.liveMode > 0) {
                    if (sturb.liveMode == 1) {
                        EventBus.getDefault().post(new ChangeActionBarColor(R.drawable.bg_nav_categories_heavy));
                    } else if (sturb.liveMode == 2) {
                        EventBus.getDefault().post(new ChangeActionBarColor(R.drawable.bg_nav_categories));
                    } else if (sturb.liveMode == 3) {
                        EventBus.getDefault().post(new ChangeActionBarColor(R.drawable.bg_nav_categories_authoritative));
                    }
                } else {
                    EventBus.getDefault().post(new ChangeActionBarColor(R.drawable.bg_nav_categories_green));
                }
                if (getActivity() == null) {

                }

            }
        }
    }

    /**
     * Only the share and follow items are reported as handled; the follow item posts FollowStory
     * without the confirmation step.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean handled = false;
        if (item.getItemId() == R.id.android_action_share) {
            shareStory();
            handled = true;
        } else if (item.getItemId() == R.id.android_action_follow) {
            EventBus.getDefault().post(new FollowStory(storyId, true, false));
            handled = true;
        }

        return handled;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Used until addSideNewsList swaps listeners; a page not yet in fragments is skipped.
     */
    @Override
    public void onPageSelected(int position) {
        selectedIndex = position;
        AltStoryFragment fragment = (AltStoryFragment) fragments.get(position);
        if (fragment != null) {
            fragment.markAsReadIfVisible();
        }
    }

    /**
     * Builds a "Story Viewed" event for sturb, copying the Tracker counters and flags and then
     * resetting them so the next story starts from zero; nothing is sent for a null sturb. Every
     * shown caller passes currentSturb, so the promotional and followed fields describe the same
     * story.
     */
    private void trackStoryExit(Sturb sturb, String exitTarget) {
        if (sturb != null) {
            JSONObject analyticsObj = new JSONObject();
            try {
                analyticsObj.put("Story ID", sturb.story_id);
                analyticsObj.put("Story Slug", sturb.slug);
                analyticsObj.put("Exited To", exitTarget);

                // Filter.filters() is called before reverseFilters is read to turn the topic into
                // a name.
                Filter.filters();
                analyticsObj.put("Story Topic", Filter.reverseFilters.get(sturb.topic));

                analyticsObj.put("Story List Position", listPosition);
                analyticsObj.put("Exited To", exitTarget);

                analyticsObj.put("Cards Seen", Tracker.shareCount);
                analyticsObj.put("See More Sources", Tracker.debugEnabled);
                analyticsObj.put("Sources Viewed", Tracker.pageCount);

                analyticsObj.put("Shared", Tracker.notificationShown);
                Tracker.notificationShown = false;

                analyticsObj.put("Followed", Tracker.ratingPrompted);
                Tracker.ratingPrompted = false;
                Tracker.pageCount = 0;
                // When called from the mark-as-read handler, lastPosition already holds the new
                // page and listPosition the page being left.
                if (lastPosition == 0 && section.equals("all")) {
                    analyticsObj.put("Promotional Status", "Top Story");
                } else if (currentSturb.pinned) {
                    analyticsObj.put("Promotional Status", "Editor's Pick");
                } else {
                    analyticsObj.put("Promotional Status", "Normal");
                }
                analyticsObj.put("Followed status", currentSturb.isFollowed);

                // Entry source precedence is first launch, hybrid, notification, push, then the
                // section prefix; a section matching no prefix adds no "Entered From". Each
                // Tracker flag that was used is cleared.
                if (Tracker.firstLaunch) {
                    Tracker.firstLaunch = false;
                    analyticsObj.put("Entered From", "bridge");
                    Tracker.backgroundOpen = false;
                } else if (Tracker.hybridMode) {
                    analyticsObj.put("Entered From", "topic");
                    Tracker.hybridMode = false;
                } else if (Tracker.openedFromNotification) {
                    analyticsObj.put("Entered From", "push");
                    Tracker.openedFromNotification = false;
                } else if (Tracker.openedFromPush) {
                    analyticsObj.put("Entered From", "push");
                    Tracker.openedFromPush = false;

                } else {
                    if (section.startsWith("search")) {
                        analyticsObj.put("Entered From", "search");
                    } else {
                        if (section.startsWith("search")) {
                            analyticsObj.put("Entered From", "search");
                        } else {
                            if (section.startsWith("_followed")) {
                                analyticsObj.put("Entered From", "followed stories");
                            } else {
                                if (section.startsWith("brief")) {
                                    analyticsObj.put("Entered From", "wire");

                                }
                            }
                        }
                    }
                }
                analyticsObj.put("showed_swipe_tooltip", false);
                analyticsObj.put("showed_follow_tootip", false);
                analyticsObj.put("showed_share_tootip", false);
                analyticsObj.put("showed_citations_tooltip", false);
                analyticsObj.put("showed_onboard", false);

                // Per-story counters and flags are cleared after their values were copied into the
                // event.
                Tracker.debugEnabled = false;
                Tracker.focusMode = false;
                Tracker.cardCount = 0;
                Tracker.launchedFromLink = false;
                Tracker.resumedFromBackground = false;
                Tracker.pushEnabled = false;
                Tracker.wireLoaded = false;
                Tracker.shareCount = 0;
                Tracker.logEvent(getActivity(), "Story Viewed", analyticsObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // Loads the next page of the feed and appends it to the pager
    private class MoreTask extends AsyncTask {

        /**
         * Fragment whose since and until build the request.
         */
        StoriesFragment fragment;
        // The next page's since: the fragment takes it on the main thread with UpdateNewsListLocal,
        // together with the stories, since the page count depends on it.
        String since;

        MoreTask(StoriesFragment fragment) {
            this.fragment = fragment;
        }

        /**
         * Fetches the next page of "story/feed" for the section with the fragment's since and
         * until, saves each story row and posts the unfiltered ones. It returns "" on success, an
         * "Error" string for a server message, and null on any exception.
         */
        @Override
        protected String doInBackground(Object... params) {

            String result = null;
            List<Sturb> stubList;
            // Collects the unfiltered stories of this page, which are the only ones posted.
            stubList = new ArrayList<Sturb>();
            try {

                CircaRestClient api = new CircaRestClient(getActivity());
                JsonReader reader = api.requestReader("story/feed", "auth_token", CircaRestClient.getAuthToken(),
                        "section", section, "since", fragment.since, "until", fragment.until);

                try {
                    // All saves from one response share a single transaction. An "error" message
                    // or a failure returns before setTransactionSuccessful, so the finally block
                    // ends the transaction without committing its writes, and nothing is sent.
                    ActiveAndroid.beginTransaction();

                    reader.beginObject();
                    while (reader.hasNext()) {
                        String objectName = reader.nextName();

                        if (objectName.equals("data")) {
                            reader.beginObject();

                            while (reader.hasNext()) {
                                objectName = reader.nextName();

                                if (objectName.equals("hero")) {
                                    reader.beginArray();
                                    while (reader.hasNext()) {
                                        Hero hero = new Hero();
                                        hero.parse(reader);
                                        hero.section = section;
                                    }
                                    reader.endArray();
                                } else if (objectName.equals("stories")) {
                                    reader.beginArray();

                                    // In "_followed" each story's canonical field takes its
                                    // updated value before it is saved.
                                    boolean isFollowingSection = section.equals("_followed");
                                    boolean firstRun = true;
                                    while (reader.hasNext()) {
                                        Sturb sturb = new Sturb();
                                        sturb.section = section;
                                        Sturb parsedSturb = sturb.parse(reader, section);
                                        // Filtered stories are still saved but are not shown in
                                        // the pager.
                                        if (parsedSturb.isFiltered != 1) {
                                            stubList.add(parsedSturb);
                                        }

                                        if (isFollowingSection) {
                                            parsedSturb.canonical = parsedSturb.updated;
                                        }
                                        parsedSturb.save();

                                        // Only the first story of each page that is not
                                        // filtered out triggers ConfigurateFragment.
                                        if (firstRun && parsedSturb.isFiltered != 1) {
                                            EventBus.getDefault().post(new ConfigurateFragment(parsedSturb.story_id, parsedSturb.badge));
                                            firstRun = false;
                                        }
                                    }
                                    reader.endArray();
                                } else if (objectName.equals("next")) {

                                    reader.beginObject();
                                    boolean done = false;
                                    // since here is the task's own field, while until is the
                                    // fragment's, because MoreTask declares only since.
                                    since = null;
                                    until = null;
                                    while (reader.hasNext()) {
                                        objectName = reader.nextName();
                                        // done clears only values read after it: with "done" true
                                        // before "since", since becomes null, but a since read
                                        // earlier is kept.
                                        if (objectName.equals("done")) {
                                            done = reader.nextBoolean();
                                        } else if (objectName.equals("since")) {
                                            if (reader.peek() == JsonToken.NULL) {
                                                reader.nextNull();
                                            } else {
                                                since = reader.nextString();
                                                if (done) {
                                                    since = null;
                                                }
                                            }
                                        } else if (objectName.equals("until")) {
                                            if (reader.peek() == JsonToken.NULL) {
                                                reader.nextNull();
                                            } else {
                                                until = reader.nextString();
                                                if (done) {
                                                    until = null;
                                                }
                                            }
                                        } else {
                                            reader.skipValue();
                                        }
                                    }
                                    reader.endObject();

                                    // Writing the cursors back into the arguments lets a recreated
                                    // fragment read them in onActivityCreated.
                                    getArguments().putString("since", since);
                                    getArguments().putString("until", until);

                                } else {
                                    reader.skipValue();
                                }
                            }
                            reader.endObject();
                        } else if (objectName.equals("error")) {
                            reader.beginObject();
                            while (reader.hasNext()) {
                                objectName = reader.nextName();
                                if (objectName.equals("message")) {
                                    result = "Error " + reader.nextString();
                                    return result;
                                } else {
                                    reader.skipValue();
                                }
                            }
                            reader.endObject();
                        } else {
                            reader.skipValue();
                        }
                    }
                    ActiveAndroid.setTransactionSuccessful();
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                } finally {
                    ActiveAndroid.endTransaction();
                }
            } catch (HttpRequest.HttpRequestException e) {
                e.printStackTrace();
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            // Nothing is posted when every story was filtered or none came back; more is true
            // while a since exists. UpdateNewsList carries both cursors to other subscribers, and
            // UpdateNewsListLocal goes to this fragment's main-thread handler.
            if (!stubList.isEmpty()) {
                boolean more = false;
                if (since != null) {
                    more = true;
                }

                EventBus.getDefault().post(new UpdateNewsList(section, null, stubList, more, since, until));
                EventBus.getDefault().post(new UpdateNewsListLocal(stubList, since));
            }

            return "";
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute((String) result);
        }
    }

    /**
     * Page layout: the hero at 0 when heroes is non-empty, then one page per sturb, then a
     * load-more page while the fragment's since is non-null. With a hero, 10 sturbs and since set,
     * page 11 is the load-more page.
     */
    public class StoryAdapter extends FragmentPagerAdapter {
        private boolean hasHero = false;
        private List<Sturb> sturbs;
        private List<Hero> heroes;

        private StoriesFragment fragment;

        public StoryAdapter(StoriesFragment fragment, FragmentManager fm, List<Sturb> sturbs,
                            List<Hero> heroes) {
            super(fm);
            this.fragment = fragment;
            this.sturbs = sturbs;
            this.heroes = heroes;

            if (heroes == null || heroes.size() == 0) {
                this.hasHero = false;
            } else {
                this.hasHero = true;
            }
        }

        /**
         * The fragment is removed from its manager rather than kept, so returning to the position
         * makes the adapter call getItem again; the map entry is dropped too.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ViewPager pager = (ViewPager) container;

            View view = ((Fragment) object).getView();
            pager.removeView(view);

            FragmentManager manager = ((Fragment) object).getFragmentManager();
            if (manager != null) {
                FragmentTransaction trans = manager.beginTransaction();
                trans.remove((Fragment) object);
                trans.commit();
            }
            fragment.fragments.remove(position);

        }

        /**
         * Fills the page's arguments from the hero, from the load-more cursors, or from the sturb
         * at the position less the hero offset, and records the new page in fragment.fragments.
         */
        @Override
        public Fragment getItem(int position) {
            String headline = "";
            String thumb = "";
            String story_id = "";

            Bundle args = new Bundle();
            if (hasHero && position == 0) {
                Hero stub = heroes.get(0);
                headline = stub.headline;
                String deck = stub.deck;
                story_id = stub.story_id;
                thumb = stub.image;
                args.putString("title", headline);
                args.putBoolean("guest", UserService.guest);
                args.putString("category", stub.topic);
                args.putString("deck", deck);
                args.putBoolean("followed", stub.isFollowed);
                args.putInt("badge", stub.badge);
                args.putString("section", section);
                args.putString("image", thumb);
                args.putString("story_id", story_id);
                args.putBoolean("hybrid", false);
                args.putLong("updated", stub.updated);
                args.putBoolean("show_graphic", showGraphic);
                args.putString("date", stub.dateOutput);
                args.putString("attribution", stub.attribution);
                args.putBoolean("focus", focusMode);
                args.putInt("focusY", stub.imageFocusY);
            } else if (since != null && hasHero && position == sturbs.size() + 1) {
                args.putString("since", since);
                args.putString("until", until);
                args.putBoolean("hybrid", hybridMode);
                args.putBoolean("focus", focusMode);
                args.putBoolean("show_graphic", showGraphic);
                args.putString("section", section);
            } else if (since != null && !hasHero && position == sturbs.size()) {
                args.putString("since", since);
                args.putString("until", until);
                args.putBoolean("hybrid", hybridMode);
                args.putBoolean("focus", focusMode);
                args.putBoolean("show_graphic", showGraphic);
                args.putString("section", section);
            } else {

                Sturb stub;

                if (!hasHero) {
                    stub = sturbs.get(position);
                } else {
                    stub = sturbs.get(position - 1);
                }


                headline = stub.headline;
                story_id = stub.story_id;
                thumb = stub.thumb;
                String deck = stub.deck;
                args.putBoolean("hybrid", hybridMode);
                args.putString("date", stub.dateOutput);
                args.putBoolean("guest", UserService.guest);
                args.putString("attribution", stub.attribution);
                args.putString("category", stub.topic);
                args.putString("title", headline);
                args.putString("deck", deck);
                args.putString("title", headline);
                args.putBoolean("followed", stub.isFollowed);
                args.putInt("badge", stub.badge);
                args.putString("slug", stub.deck);
                args.putString("section", section);
                args.putString("image", thumb);
                args.putString("story_id", story_id);
                args.putLong("updated", stub.updated);
                args.putBoolean("show_graphic", showGraphic);
                args.putBoolean("focus", focusMode);
                args.putInt("focusY", stub.imageFocusY);

            }

            // The page that was opened gets the geometry of the tapped list item
            if (fragment.selectedIndex == position) {
                args.putInt("left", fragment.getArguments().getInt("left", 0));
                args.putInt("top", fragment.getArguments().getInt("top", 0));
                args.putInt("width", fragment.getArguments().getInt("width", 0));
                args.putInt("height", fragment.getArguments().getInt("height", 0));
                args.putInt("offset", fragment.getArguments().getInt("offset", 0));
            }


            // "size" is the sturb count, not the page count, so with a hero and no since it is one
            // less than getCount.
            args.putInt("size", getSturbCount());
            args.putInt("position", position);

            AltStoryFragment storyFragment = new AltStoryFragment();
            storyFragment.setArguments(args);
            AltStoryFragment.pageCreated();
            fragment.fragments.remove(position);

            fragment.fragments.put(position, storyFragment);
            return storyFragment;
        }

        /**
         * A hero and a set since give 10 sturbs 12 pages; with only one of them 11; with neither
         * 10.
         */
        @Override
        public int getCount() {
            if (sturbs == null && heroes == null) {
                return 0;
            }
            if (since != null && hasHero) {

                return sturbs.size() + 2;
            }
            if (since != null) {
                return sturbs.size() + 1;
            }
            if (hasHero) {

                return sturbs.size() + 1;
            }
            return sturbs.size();
        }

        /**
         * Called from main-thread handlers; appending to the shared list and notifying happen
         * under the adapter's lock.
         */
        synchronized public final void addStories(List<Sturb> stories) {
            synchronized (this) {
                sturbs.addAll(stories);
                this.notifyDataSetChanged();
            }
        }

        /**
         * position is a list index; callers remove the hero offset first.
         */
        public final Sturb getSturb(int position) {
            return sturbs.get(position);
        }

        /**
         * Only the first hero is shown.
         */
        public final Hero getHero() {
            if (hasHero) {
                return heroes.get(0);
            }

            return null;
        }

        public final boolean hasStories() {
            return sturbs != null && sturbs.size() > 0;
        }

        public final int getSturbCount() {
            return sturbs.size();
        }
    }
}
