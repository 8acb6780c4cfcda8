/*
 * Shows a scrolling brief of stories and points, loads it in the background and reports reading
 * progress when the user leaves or reloads. loadBrief runs a BriefObservable on an I/O thread and
 * hands the result to a NewsBriefFragment$BriefObserver on the main thread. populateAdapters turns
 * a loaded result into views through buildViews and buildStoryViews, then sets up a Winder and the
 * scroll callbacks. buildStoryViews links the splash holders into a previous/next chain, which
 * handleFling walks, and fills adapterOffsets, which OpenInPaneEvent and sendReadStories use to
 * map stories to view positions. Each reload resets furthestPosition, so every reload path first
 * calls sendReadStories to report progress and reset the follow, unfollow and share counters.
 */
package cir.ca.fragments;

import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import cir.ca.MainActivity;
import cir.ca.R;
import cir.ca.StoriesActivity;
import cir.ca.analytics.Tracker;
import cir.ca.events.ActivateEvent;
import cir.ca.events.BlockRefreshEvent;
import cir.ca.events.CheckBadgeEvent;
import cir.ca.events.FollowStory;
import cir.ca.events.GenericEvent;
import cir.ca.events.GoTopEvent;
import cir.ca.events.OpenInPaneEvent;
import cir.ca.events.RefreshEvent;
import cir.ca.events.RefreshFollowEvent;
import cir.ca.events.StoryFollowedEvent;
import cir.ca.events.UpdateBadgeEvent;
import cir.ca.helpers.NagHelper;
import cir.ca.models.StoryLine;
import cir.ca.services.CircaIntentService;
import cir.ca.services.CircaReadStoryIntentService;
import cir.ca.utils.BannerUtils;
import cir.ca.utils.NetUtils;
import cir.ca.views.BriefScrubber;
import cir.ca.views.CustomScrollView;
import cir.ca.views.FlingCallBack;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscription;
import rx.android.observables.AndroidObservable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Implements SwipeRefreshLayout.OnRefreshListener, so a pull-to-refresh gesture on the layout
 * found by setupSwipeRefresh ends up in onRefresh.
 */
public class NewsBriefFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Fully opaque colors (alpha 255). highlightView applies them to the text of the highlighted
     * holder.
     */
    private static int darkTextColor = Color.argb(255, 51, 51, 51);
    static int linkColor = Color.argb(255, 99, 200, 196);
    private static int greyTextColor = Color.argb(255, 153, 153, 153);
    private static int blackColor = Color.argb(255, 0, 0, 0);
    private static int lightGreyColor = Color.argb(255, 191, 191, 191);
    CustomScrollView scrollView;
    MainActivity mainActivity;
    public boolean refreshing = false;
    /**
     * Start of the reading session in milliseconds. sendReadStories subtracts it from the current
     * time to get the reported duration, then sets it back to 0.
     */
    long sessionStart = 0L;
    BriefScrubber scrubber;
    int pointIndex;
    SwipeRefreshLayout swipeRefresh;
    private int orientation;
    /**
     * Counts follows since the last report. toggleFollow increments it, and sendReadStories sends
     * it and zeroes it once readMarked is true.
     */
    int followedCount = 0;
    int unfollowedCount = 0;
    private int sharedCount = 0;
    int lastPosition;
    /**
     * Display width in pixels. On large or xlarge screens in landscape, onActivityCreated replaces
     * it with the tablet_width_landscape dimension.
     */
    int screenWidth;
    private Subscription loadSubscription;
    boolean nagInserted = false;
    /**
     * Taken from the "focus" argument. When true, populateAdapters installs a FocusFlingCallback
     * and no touch listener.
     */
    boolean focusRequested = false;
    /**
     * Display height minus the action bar and the status bar. buildViews uses it as the height of
     * the load-more rows so that they fill the visible area.
     */
    int contentHeight = 0;
    NewsBriefFragment$BriefObservableResult observableResult;
    /**
     * Index of the point to restore. It is written to both outState and the arguments and read
     * back in onActivityCreated. Refresh paths reset it to 0.
     */
    int selectedIndex = 0;
    boolean isTablet = false;
    /**
     * True when the orientation saved in the arguments differs from the current one. In that case
     * selectedIndex survives populateAdapters and loadBrief is called with fresh set to false.
     */
    boolean orientationChanged = false;
    Context activityContext;
    Context appContext;
    /**
     * Replaced on every populateAdapters call. It stays null until the first population, and
     * sendReadStories relies on that null to skip building the read list.
     */
    NewsBriefFragment$Winder winder;
    private int cardMargin = 0;
    int actionBarHeight = 0;
    /**
     * Stories shown as full cards (result.unreadStories). Their order matches adapterOffsets and
     * the splash holder chain.
     */
    ArrayList<NewsBriefFragment$StoryAdapter> storyAdapters;
    /**
     * Stories listed compactly in the header (result.readStories). Whether this list is empty
     * decides which load-more layout buildViews uses.
     */
    ArrayList<NewsBriefFragment$StoryAdapter> updateAdapters;
    /**
     * Once markRead sets it, each sendReadStories call adds the session statistics to the service
     * intent.
     */
    private boolean readMarked = false;
    ViewGroup container;
    /**
     * Splash holder that handleFling measures from. buildViews points it at the first story,
     * handleFling moves it along the chain, and updateCurrentHolder sets it from outside.
     */
    NewsBriefFragment$SplashViewHolder currentHolder;
    /**
     * Splash holders in display order. buildStoryViews recreates the list on each build, and
     * FollowStory events search it by story id.
     */
    private ArrayList<NewsBriefFragment$SplashViewHolder> splashHolders;
    /**
     * Furthest view position the reader has reached. loadBrief resets it to 0, and sendReadStories
     * compares it with adapterOffsets and badgeCount.
     */
    int furthestPosition = 0;
    /**
     * One entry per unread story: the 1-based position of its first view. Example: a story with
     * two points takes three views, so stories 0 and 1 get 1 and 4.
     */
    ArrayList<Integer> adapterOffsets;
    int badgeCount = 0;
    ProgressBar progressBar;
    private int totalReadTime = 0;
    private Subscription refreshSubscription;
    boolean showUpdates = false;
    /**
     * Screen density (pixels per dp), set in onActivityCreated. It scales the 8dp and 24dp
     * paddings and converts the scroll offset.
     */
    static float density;
    boolean nagShown = false;
    boolean nagSectionAdded = false;
    /**
     * When non-null, buildViews adds a load-more row. When null, the header with read updates is
     * added instead, and sendReadStories may report completion. Every refresh path clears it to
     * load from the first page.
     */
    String nextPageToken;
    boolean resetScroll = false;
    private boolean pendingRefresh = false;
    int unreadUpdates = 0;
    String lastTitleImage;
    boolean hasPendingRead;
    int lastPointOffset = 0;
    /**
     * Animates the scrubber's "active" property from its radius to twice its radius over 150 ms.
     * It is created once in onActivityCreated.
     */
    ObjectAnimator activeAnimator;
    boolean autoScroll = true;
    // Set by the Winder while it is part-way through a story taller than the screen
    boolean partialScrolled = false;

    // Fast flings jump one story forward or back.
    void handleFling(int velocity) {
        // Only velocities beyond plus or minus 6000 move between stories. Slower flings are not
        // handled here.
        if (velocity > 6000) {
            if (currentHolder != null) {
                NewsBriefFragment$SplashViewHolder holder = currentHolder;
                // For a multi-point story, expandArea is the last point view, so its bottom marks
                // the end of the whole story. A single-view story ends at its own splash view.
                if (holder.expandArea == null) {
                    holder.bottom = holder.itemView.getBottom();
                } else {
                    holder.bottom = holder.expandArea.getBottom();
                }
                // Scrolls so that the end of the current story sits just under the action bar,
                // which brings the next story to the top.
                scrollView.smoothScrollTo(0, currentHolder.bottom - actionBarHeight);
                // At the last story nextHolder is null, so currentHolder becomes null and later
                // forward flings do nothing until a new build sets it again.
                currentHolder = currentHolder.nextHolder;
            }
        } else if (velocity < -6000 && currentHolder != null && currentHolder.previousHolder != null) {
            scrollView.smoothScrollTo(0, currentHolder.previousHolder.itemView.getTop() - actionBarHeight);
            currentHolder = currentHolder.previousHolder;
        }
    }

    /**
     * Replaces everything on screen with the stories in result. The old views, scroll position and
     * scrubber state are cleared before the new views are added.
     */
    final void populateAdapters(NewsBriefFragment$BriefObservableResult result) {
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
        // After a rotation, selectedIndex is kept so the same point can be restored. Otherwise the
        // brief starts at the top.
        if (!orientationChanged) {
            resetScroll = false;
            selectedIndex = 0;
        }
        currentHolder = null;
        container.removeAllViews();
        scrollView.setScrollY(0);
        scrubber.reset();
        storyAdapters = result.unreadStories;
        updateAdapters = result.readStories;
        ArrayList<View> views;
        // A prebuilt view list from the result is used as is. Otherwise buildViews inflates the
        // views, which also rebuilds splashHolders, adapterOffsets and currentHolder.
        if (result.viewList != null) {
            views = result.viewList;
        } else {
            views = buildViews(showUpdates);
        }
        // The container stays invisible while views are added, bound and wired up, and is shown
        // again at the end of the block.
        container.setVisibility(View.INVISIBLE);
        if (views != null) {
            Context context = appContext;
            for (View view : views) {
                container.addView(view);
                Object tag = view.getTag();
                // Only views tagged with a base holder are bound. Each bind gets the application
                // context and the tablet flag.
                if (tag instanceof NewsBriefFragment$BaseViewHolder) {
                    ((NewsBriefFragment$BaseViewHolder) tag).bind(context, isTablet);
                }
            }
            ArrayList<NewsBriefFragment$StoryAdapter> adapters = storyAdapters;
            setupSwipeRefresh();
            // The Winder is built from the unread adapters only. Read stories and extra rows such
            // as load-more are not passed to it.
            winder = new NewsBriefFragment$Winder(this, scrollView, scrubber, adapters, container);
            // In focus mode the fling callback is one whose onFling does nothing, and no touch
            // listener is attached.
            if (!focusRequested) {
                setupSwipeRefresh();
                scrollView.setOnTouchListener(new BriefTouchListener(this));
                scrollView.setFlingCallback(new BriefFlingCallback());
            } else {
                scrollView.setFlingCallback(new FocusFlingCallback());
            }
            // With no unread stories there is nothing to fling through, so the callback is removed
            // and updateAlpha gets 255 instead of 0.
            if (storyAdapters.isEmpty()) {
                scrollView.setFlingCallback((FlingCallBack) null);
                if (mainActivity != null) {
                    mainActivity.updateAlpha(255, 1);
                }
            } else if (mainActivity != null) {
                mainActivity.updateAlpha(0, 1);
            }
            if (winder != null) {
                // Point 0 is selected directly. For any other index the choice is left to
                // InitialScrollRunnable, which post runs after the views added above are queued
                // for layout.
                if (selectedIndex == 0) {
                    winder.selectPoint(selectedIndex);
                }
                scrollView.post(new InitialScrollRunnable());
            }
            container.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Flips the follow state of the adapter's story. It saves the story, posts a
     * StoryFollowedEvent, logs analytics and asks CircaIntentService to follow or unfollow.
     */
    private void toggleFollow(NewsBriefFragment$StoryAdapter adapter, int position) {
        StoryLine line = adapter.getStoryLine();
        Intent intent = new Intent(getActivity(), CircaIntentService.class);
        // The service id is the part of storyId before the first underscore. Example: "123_abc"
        // gives "123". storyId must contain an underscore, because indexOf returning -1 makes
        // substring throw.
        String id = line.storyId.substring(0, line.storyId.indexOf("_"));
        intent.putExtra("id", id);
        if (line.isFollowed) {
            unfollowedCount++;
            intent.putExtra("action", "unfollow");
            adapter.getStoryLine().isFollowed = false;
            adapter.getStoryLine().save();
            EventBus.getDefault().post(new StoryFollowedEvent(id, "all", false));
        } else {
            followedCount++;
            intent.putExtra("action", "follow");
            adapter.getStoryLine().isFollowed = true;
            adapter.getStoryLine().save();
            EventBus.getDefault().post(new StoryFollowedEvent(id, "all", true));
        }
        // The properties are built after the flip, so "Action Taken" holds the new follow state.
        // If put throws, the stack trace is printed and the event is logged with whatever
        // properties were added.
        JSONObject properties = new JSONObject();
        try {
            properties.put("Story ID", adapter.getStoryLine().storyId.substring(0, adapter.getStoryLine().storyId.indexOf("_")));
            properties.put("Story Slug", adapter.getStoryLine().slug);
            properties.put("Followed From", "brief");
            properties.put("Action Taken", adapter.getStoryLine().isFollowed);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (adapter.getStoryLine().isFollowed) {
            Tracker.logEvent(activityContext, "Follow Event", properties);
        } else {
            Tracker.logEvent(activityContext, "Unfollow Event", properties);
        }
        getActivity().startService(intent);
    }

    /**
     * Goes through reloadIfOnline, so the connectivity check and the offline banner apply.
     */
    final void fetchBrief(boolean force) {
        reloadIfOnline();
    }

    private void startActiveAnimator() {
        if (activeAnimator != null) {
            activeAnimator.start();
        }
    }

    /**
     * Reports read stories in non-scrolling mode, counting only stories up to furthestPosition.
     */
    public void onEventMainThread(ActivateEvent event) {
        sendReadStories(false);
    }

    /**
     * Turns on the session statistics in every later sendReadStories report.
     */
    public final void markRead() {
        readMarked = true;
    }

    /**
     * The values are also written into the arguments bundle, because onActivityCreated reads
     * "selected", "updates" and "orientation" from getArguments rather than from the saved state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (winder != null) {
            outState.putInt("selected", selectedIndex);
            getArguments().putInt("selected", selectedIndex);
        }
        getArguments().putBoolean("updates", showUpdates);
        getArguments().putInt("orientation", orientation);
        getArguments().putBoolean("doit", true);
    }

    /**
     * Reports progress before reloading, because loadBrief resets furthestPosition to 0. The
     * cleared page token and index make the reload start at the top of the first page.
     */
    @Override
    public void onRefresh() {
        nextPageToken = null;
        selectedIndex = 0;
        sendReadStories(false);
        loadBrief(true, showUpdates);
    }

    /**
     * Does nothing until onCreateView has returned a view. The spinner's start offset is the
     * combined action bar and status bar height.
     */
    final void setupSwipeRefresh() {
        if (getView() != null) {
            swipeRefresh = (SwipeRefreshLayout) getView().findViewById(R.id.swipeRefresh);
            swipeRefresh.setOnRefreshListener(this);
            swipeRefresh.setProgressViewOffset(false, getResources().getDimensionPixelSize(R.dimen.action_bar_height_plus_status_bar_height), getResources().getDimensionPixelSize(R.dimen.action_bar_indicator_refresh_end));
        }
    }

    /**
     * Marks v as the active item by restoring full-strength colors and alpha on its holder.
     * Behavior depends on the holder's viewType: 1 point, 2 image point, 3 event, 4 splash, 5
     * quote, 22 load more.
     */
    public final void highlightView(View v, int adapterIndex) {
        if (v != null) {
            NewsBriefFragment$BaseViewHolder tag = (NewsBriefFragment$BaseViewHolder) v.getTag();
            // Untagged views take two paths. A FrameLayout is treated as the header with an action
            // bar. Anything else must be a LinearLayout wrapper whose first child carries the
            // holder, otherwise the cast throws.
            if (tag == null) {
                if (v instanceof FrameLayout) {
                    View actionBar = v.findViewById(R.id.action_bar);
                    if (actionBar != null) {
                        // The header's action layout fades in over 500 ms while its clipped view
                        // fades out. CheckBadgeEvent(0) is posted in between.
                        View actionLayout = actionBar.findViewById(R.id.actionLayout);
                        actionLayout.setVisibility(View.VISIBLE);
                        actionLayout.animate().alpha(1).setDuration(500);
                        EventBus.getDefault().post(new CheckBadgeEvent(0));

                        actionBar.findViewById(R.id.clippedView).animate().setDuration(500).alpha(0)
                                .setListener(new AnimatorListenerAdapter() {
                                });
                    }
                    return;
                }
                LinearLayout containerLayout = (LinearLayout) v;
                View containerChild = containerLayout.getChildAt(0);
                tag = (NewsBriefFragment$BaseViewHolder) containerChild.getTag();
            }
            if (tag != null) {
                final int type = tag.viewType;
                if (type == 1) {
                    final NewsBriefFragment$PointViewHolder viewHolder = (NewsBriefFragment$PointViewHolder) tag;
                    viewHolder.title.setTextColor(blackColor);
                    viewHolder.title.setLinkTextColor(linkColor);

                } else if (type == 2) {
                    final NewsBriefFragment$ImagePointViewHolder viewHolder = (NewsBriefFragment$ImagePointViewHolder) tag;
                    viewHolder.img.setAlpha(1f);
                    viewHolder.title.setTextColor(blackColor);
                    viewHolder.title.setLinkTextColor(linkColor);

                } else if (type == 22) {
                    final NewsBriefFragment$LoadMoreHolder viewHolder = (NewsBriefFragment$LoadMoreHolder) tag;
                    // Reaching the load-more row works like tapping it: progress is reported in
                    // scrolling mode and the next page is loaded.
                    selectedIndex = 0;
                    viewHolder.label.setText("Loading more");
                    sendReadStories(true);
                    selectedIndex = 0;
                    loadBrief(true, showUpdates);

                } else if (type == 3) {
                    final NewsBriefFragment$EventViewHolder viewHolder = (NewsBriefFragment$EventViewHolder) tag;
                    viewHolder.img.setAlpha(1f);
                    viewHolder.eventDeck.setTextColor(blackColor);
                    viewHolder.eventDate.setTextColor(blackColor);
                    viewHolder.eventLocation.setTextColor(greyTextColor);
                    viewHolder.eventName.setTextColor(darkTextColor);
                    viewHolder.eventDeck.setLinkTextColor(linkColor);

                } else if (type == 4) {
                    final NewsBriefFragment$SplashViewHolder viewHolder = (NewsBriefFragment$SplashViewHolder) tag;
                    // A points-only story has its first point folded into the splash as tapArea.
                    // Recursing on it highlights that point's own holder instead of the deck.
                    if (viewHolder.tapArea == null) {
                        if (badgeCount > 0) {
                            viewHolder.deck.setAlpha(1f);
                        } else {
                            viewHolder.deck.setAlpha(1f);
                        }
                    } else {
                        highlightView(viewHolder.tapArea, 0);
                    }

                } else if (type == 5) {
                    final NewsBriefFragment$QuoteViewHolder viewHolder = (NewsBriefFragment$QuoteViewHolder) tag;
                    viewHolder.quote.setTextColor(darkTextColor);
                    viewHolder.who.setTextColor(greyTextColor);
                    viewHolder.quoteDeck.setTextColor(blackColor);
                    viewHolder.quoteDeck.setLinkTextColor(linkColor);
                }
            }
        }
    }

    /**
     * The inflated layout has no parent, so it gets no layout params from the container.
     * ButterKnife fills the injected view fields, such as scrollView, before they are used.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_brief, null);
        ButterKnife.inject(this, rootView);
        // FOCUS_BLOCK_DESCENDANTS stops the scroll view's children from taking focus.
        scrollView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for the onEventMainThread handlers below. EventBus delivers them on the main
        // thread. onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    public void onEventMainThread(GoTopEvent event) {
        // Jumps to the very first point of the brief.
        winder.selectPoint(0);
    }

    /**
     * event.position is a story index. adapterOffsets turns it into that story's first view
     * position. Positions past the end are ignored, and nothing happens before the first build.
     */
    public void onEventMainThread(OpenInPaneEvent event) {
        if (adapterOffsets == null) return;
        if (event.position < adapterOffsets.size()) {
            int offset = adapterOffsets.get(event.position);
            winder.selectPoint(offset);
        }
    }

    /**
     * Reloads from the first page through the connectivity check. Unlike onRefresh, it does not
     * report read stories first.
     */
    public void onEventMainThread(RefreshEvent event) {
        nextPageToken = null;
        selectedIndex = 0;
        reloadIfOnline();
    }

    /**
     * Converts the pixel scroll to dp, truncates it and scales by 1.5. Example: scrollY 300 at
     * density 2 gives 150 dp and an alpha value of 225.
     */
    public final void setScrollOffset(int scrollY) {
        int offset = (int) ((int) (scrollY / density) * 1.5);
        mainActivity.updateAlpha(offset, 1);
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The saved index and orientation come from the arguments that onSaveInstanceState wrote.
        // A fragment created without them starts at 0 in portrait.
        selectedIndex = getArguments().getInt("selected", 0);
        if (getArguments().getInt("orientation", Configuration.ORIENTATION_PORTRAIT) != getResources().getConfiguration().orientation) {
            orientationChanged = true;
        }

        mainActivity = (MainActivity) getActivity();
        activityContext = getActivity();
        appContext = activityContext.getApplicationContext();

        orientation = getResources().getConfiguration().orientation;
        getResources().getDimensionPixelSize(R.dimen.margin_large);
        cardMargin = getResources().getDimensionPixelSize(R.dimen.margin_medium);
        // Display size in pixels. x gives screenWidth and y is used for contentHeight below.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        focusRequested = getArguments().getBoolean("focus", false);

        TypedValue tv = new TypedValue();
        // The theme's actionBarSize attribute resolves to a dimension resource, which is converted
        // to pixels below.
        getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
        final Configuration configuration = getResources().getConfiguration();
        int statusbarHeight = 0;
        // The platform's status_bar_height dimension is used when it exists. Otherwise the status
        // bar is taken as 0 high.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusbarHeight = getResources().getDimensionPixelSize(resourceId);
        }

        actionBarHeight = getResources().getDimensionPixelSize(tv.resourceId);
        // Large and xlarge screen layouts count as tablets. The holders get this flag when bound,
        // and on tablets they hide their action bars and drop the section headers.
        if ((configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE || (configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            isTablet = true;
            if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                screenWidth = getResources().getDimensionPixelSize(R.dimen.tablet_width_landscape);
            }
        }
        // Example: a 1920 px tall display with a 112 px action bar and a 48 px status bar leaves
        // contentHeight at 1760.
        contentHeight = size.y - actionBarHeight - statusbarHeight;
        density = getResources().getDisplayMetrics().density;
        getResources().getDimensionPixelSize(R.dimen.list_header_height_pre19);
        getResources().getDimensionPixelSize(R.dimen.fab_margin);
        showUpdates = getArguments().getBoolean("updates", false);
        // Needs the injected scrubber, so it can only be created after onCreateView.
        if (activeAnimator == null) {
            activeAnimator = ObjectAnimator.ofFloat(scrubber, "active", scrubber.getRadius(), scrubber.getRadius() * 2).setDuration(150);
        }
        setupSwipeRefresh();

        // After a rotation the load is not fresh, which keeps the current state instead of
        // starting over.
        loadBrief(!orientationChanged, showUpdates);
    }

    @Override
    public void onResume() {
        super.onResume();

        // ResumeObservable runs on an I/O thread and delivers to ResumeObserver on the main
        // thread. bindFragment ties delivery to this fragment, and onPause unsubscribes.
        loadSubscription = AndroidObservable.bindFragment(this, Observable.create(new ResumeObservable())).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResumeObserver());

        // The BlockRefreshEvent lookup is taken before both sticky events are removed. A
        // RefreshFollowEvent leads to a reload only when that lookup returned null.
        if (EventBus.getDefault().getStickyEvent(RefreshFollowEvent.class) != null) {
            Object event = EventBus.getDefault().getStickyEvent(BlockRefreshEvent.class);
            EventBus.getDefault().removeStickyEvent(RefreshFollowEvent.class);
            EventBus.getDefault().removeStickyEvent(BlockRefreshEvent.class);
            if (event == null) {
                nextPageToken = null;
                reloadIfOnline();
            }
        }
    }

    /**
     * Any GenericEvent reloads from the first page, provided the network is up.
     */
    public void onEventMainThread(GenericEvent event) {
        nextPageToken = null;
        reloadIfOnline();
    }

    /**
     * Does nothing once the fragment has no activity. Offline, it stops the refresh spinner and
     * shows a banner instead of loading.
     */
    final void reloadIfOnline() {
        if (getActivity() != null) {
            if (NetUtils.isNetworkAvailable(getActivity())) {
                // Banners are keyed by the activity's toString, so hide and show act on this
                // activity's banner.
                BannerUtils.postHideBanner(getActivity().toString());
                loadBrief(true, showUpdates);

            } else {
                if (swipeRefresh != null) {
                    swipeRefresh.setRefreshing(false);
                }
                BannerUtils.postShowBanner(getResources().getString(R.string.offline_msg), R.color.banner_offline, getActivity().toString());
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen reports how far the reader got in non-scrolling mode.
        sendReadStories(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the resume check is cancelled here. The brief load in refreshSubscription keeps
        // running until onDestroy or the next loadBrief.
        progressBar.setVisibility(View.GONE);

        if (loadSubscription != null) loadSubscription.unsubscribe();
    }

    /**
     * Builds the list of read story ids and hands it, with session statistics when readMarked is
     * set, to CircaReadStoryIntentService. scrolling=true reports every unread story, as used
     * before loading the next page. false reports only those reached.
     */
    public final void sendReadStories(boolean scrolling) {
        // sessionCounter grows by furthestPosition on every call, even when no read list is built.
        Tracker.sessionCounter += furthestPosition;
        ArrayList<String> storyIds = new ArrayList<>();
        // Nothing is collected before the first population (winder null) or when there are no
        // unread stories. A furthestPosition of 0 also means nothing was reached.
        if (winder != null && !storyAdapters.isEmpty()) {
            if (furthestPosition != 0) {
                int totalNewBadges = 0;
                int furthest = furthestPosition;

                // In scrolling mode every unread story is sent as a trimmed id and badges are not
                // counted.
                if (scrolling) {
                    for (NewsBriefFragment$StoryAdapter adapter : storyAdapters) {
                        storyIds.add(adapter.getStoryLine().storyId.substring(0, adapter.getStoryLine().storyId.indexOf("_")));
                    }
                } else {
                    // A story counts as read when its first view position is at or before
                    // furthest. Example: offsets 1, 4, 6 with furthest 5 report the first two
                    // stories.
                    int len = adapterOffsets.size();
                    for (int j = 0; j < len; j++) {
                        int val = adapterOffsets.get(j);

                        if (val <= furthest) {
                            NewsBriefFragment$StoryAdapter adapter = storyAdapters.get(j);
                            StoryLine line = adapter.getStoryLine();
                            // Followed stories subtract their badge count and are sent as trimmed
                            // ids. Unfollowed stories are sent with their full storyId.
                            if (line.isFollowed) {
                                totalNewBadges -= line.badgeCount;
                            }

                            if (!line.isFollowed) {
                                storyIds.add(line.storyId);
                            } else {
                                storyIds.add(line.storyId.substring(0, line.storyId.indexOf("_")));
                            }
                        }
                    }
                }

                if (!storyIds.isEmpty()) {
                    // A badge update is posted only when at least one reached, followed story had
                    // badges, which makes the total negative.
                    if (totalNewBadges < 0) {
                        EventBus.getDefault().post(new UpdateBadgeEvent(totalNewBadges));
                    }
                }
            }
        }

        // The intent is sent on every call while appContext is set, even with an empty id array.
        Intent intent = new Intent(appContext, CircaReadStoryIntentService.class);
        if (readMarked) {
            boolean completed = false;
            // The session counts as completed when there is no further page and furthestPosition
            // has reached badgeCount.
            if (nextPageToken == null && (furthestPosition >= badgeCount)) {
                completed = true;
            }

            intent.putExtra("badge", badgeCount);
            intent.putExtra("furthest", furthestPosition);
            intent.putExtra("followed", followedCount);
            intent.putExtra("unfollowed", unfollowedCount);
            intent.putExtra("shared", sharedCount);
            intent.putExtra("completed", completed);
            // reset_nag is added only when NagHelper's prompt is showing and the session
            // completed.
            if (NagHelper.showPrompt) {
                if (completed) {
                    intent.putExtra("reset_nag", true);
                }
            }
            intent.putExtra("duration", System.currentTimeMillis() - sessionStart);
            // The counters and the start time are cleared so the next report covers only what
            // happens after this one.
            sharedCount = 0;
            followedCount = 0;
            sessionStart = 0;
            unfollowedCount = 0;
        }
        intent.putExtra("story_ids", storyIds.toArray(new String[storyIds.size()]));
        intent.putExtra("refresh_followed", true);

        if (appContext != null) {
            appContext.startService(intent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any brief load still running, then stops receiving events.
        if (refreshSubscription != null) {
            refreshSubscription.unsubscribe();
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Updates the follow state of the first splash holder whose trimmed story id matches the
     * event, then rebinds its follow button. Ids that match no holder are ignored.
     */
    public void onEventMainThread(FollowStory event) {
        if (splashHolders == null) {
            return;
        }

        for (NewsBriefFragment$SplashViewHolder splashHolder : splashHolders) {
            NewsBriefFragment$StoryAdapter adapter = splashHolder.adapter;
            String id = adapter.getStoryLine().storyId.substring(0, adapter.getStoryLine().storyId.indexOf("_"));
            if (id.equals(event.storyId)) {
                adapter.getStoryLine().isFollowed = event.follow;

                bindFollowButton(splashHolder, adapter);
                if (splashHolder.equals(currentHolder)) {
                    bindFollowButton(splashHolder, adapter);
                }
                return;
            }
        }
    }

    /**
     * Builds the full list of views in order: story views, an optional prompt card, a load-more
     * row when more pages exist, and on the last page a header listing the read updates.
     */
    ArrayList<View> buildViews(boolean showOverview) {
        ArrayList<View> views = new ArrayList<>();
        LayoutInflater inflater = getActivity().getLayoutInflater();
        storyAdapters.size();
        // Must come first: buildStoryViews resets splashHolders and adapterOffsets, and the header
        // code below expects views.get(0) to carry the first splash holder.
        views.addAll(buildStoryViews(storyAdapters, 0));
        if (NagHelper.showPrompt) {
            LinearLayout nestedLayout = new LinearLayout(getActivity());
            nestedLayout.setOrientation(LinearLayout.VERTICAL);

            View view = inflater.inflate(R.layout.card_view_horizontal, null);
            // Adds an 8dp bottom padding, converted to pixels with density.
            view.setPadding(0, 0, 0, (int) (8 * density));

            ((TextView) view.findViewById(R.id.main_button_label)).setText(NagHelper.buttonLabel);
            ((TextView) view.findViewById(R.id.lead)).setText(NagHelper.promptText);
            view.setOnClickListener(new PromptClickListener());
            views.add(view);
        }
        // With no read stories and another page available, a load-more row as tall as the content
        // area is added, with a tapped button that reports progress and loads the next page.
        if (updateAdapters.isEmpty() && nextPageToken != null) {

            View loadMoreView = inflater.inflate(R.layout.list_item_load_more, null);
            View buttonLayout = loadMoreView.findViewById(R.id.load_more_button);
            loadMoreView.setTag(new NewsBriefFragment$LoadMoreHolder(loadMoreView));

            buttonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedIndex = 0;
                    sendReadStories(true);
                    selectedIndex = 0;
                    loadBrief(true, showUpdates);
                }
            });
            if (updateAdapters.isEmpty()) {
                loadMoreView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, contentHeight));
            }
            views.add(loadMoreView);
        }

        if (!updateAdapters.isEmpty()) {
            // With read stories and another page available, the load-more row is wrapped in a
            // content-height LinearLayout, and taps are taken on its label.
            if (nextPageToken != null) {

                LinearLayout nestedLayout = new LinearLayout(getActivity());
                nestedLayout.setOrientation(LinearLayout.VERTICAL);
                nestedLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, contentHeight));

                View loadMoreView = inflater.inflate(R.layout.list_item_load_more, null);
                NewsBriefFragment$LoadMoreHolder loadMoreHolder = new NewsBriefFragment$LoadMoreHolder(loadMoreView);
                loadMoreHolder.label.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedIndex = 0;
                        sendReadStories(true);
                        selectedIndex = 0;
                        loadBrief(true, showUpdates);
                    }
                });
                nestedLayout.addView(loadMoreView);
                views.add(nestedLayout);
            }
        }

        // The header only appears once no further page exists. Its header and dismiss areas share
        // one HeaderClickListener.
        if (nextPageToken == null) {

            View headerView = inflater.inflate(R.layout.list_item_brief_header, null);
            headerView.findViewById(R.id.actionLayout);
            LinearLayout.LayoutParams marginLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            marginLayout.setMargins(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.brief_header_margin_bottom));
            headerView.setLayoutParams(marginLayout);
            views.add(headerView);
            View.OnClickListener clickListener = new HeaderClickListener();
            headerView.findViewById(R.id.header_layout).setOnClickListener(clickListener);
            headerView.findViewById(R.id.dismiss_badge).setOnClickListener(clickListener);
            LinearLayout updatesLayout = (LinearLayout) headerView.findViewById(R.id.current_updates_layout);
            // One row per read story, showing its headline and topicIds. Tapping opens the story,
            // and a pre-draw listener handles the image once the row is measured.
            if (!updateAdapters.isEmpty()) {
                int updateCount = updateAdapters.size();
                for (int i = 0; i < updateCount; i++) {
                    NewsBriefFragment$StoryAdapter adapter = updateAdapters.get(i);
                    View updateView = inflater.inflate(R.layout.view_holder_current_updates, null);
                    ((TextView) updateView.findViewById(R.id.current_updates_title)).setText(adapter.getStoryLine().headline);
                    ((TextView) updateView.findViewById(R.id.image_credit)).setText(adapter.getStoryLine().topicIds);
                    ImageView imageLayout = (ImageView) updateView.findViewById(R.id.projectOrSource);

                    updateView.setOnClickListener(new UpdateClickListener(adapter));
                    updatesLayout.addView(updateView);
                    updateView.getViewTreeObserver().addOnPreDrawListener(new UpdateLayoutListener(updateView, adapter, imageLayout));
                }
            } else {
                // Without read updates the updates section is hidden. When showOverview is set,
                // the message says everything is finished.
                headerView.findViewById(R.id.brief_updates_section).setVisibility(View.GONE);
                if (showOverview) {
                    ((TextView) headerView.findViewById(R.id.brief_header_message)).setText("You're finished with all your updates");
                }
            }

            // With no unread stories the header's badge layout is shown at full alpha and the
            // clipped view is removed from layout.
            if (storyAdapters.isEmpty()) {
                View badge = headerView.findViewById(R.id.actionLayout);
                badge.setVisibility(View.VISIBLE);
                badge.setAlpha(1);
                headerView.findViewById(R.id.clippedView).setVisibility(View.GONE);
            } else {
                // Otherwise the first story starts out current and expanded, with its frame at
                // full alpha and black deck text.
                NewsBriefFragment$SplashViewHolder splashHolder = (NewsBriefFragment$SplashViewHolder) views.get(0).getTag();
                splashHolder.itemView.setPadding(0, 0, 0, 0);
                currentHolder = splashHolder;
                currentHolder.expanded = true;
                splashHolder.frame.setAlpha(1f);
                splashHolder.deck.setTextColor(Color.BLACK);
            }
        }

        return views;
    }

    /**
     * Turns each unread story into a splash view followed by one view per point, and inserts the
     * wire nag card once at NagHelper.wirePosition. It also fills splashHolders, links the holders
     * into a chain and rebuilds adapterOffsets.
     */
    private ArrayList<View> buildStoryViews(ArrayList<NewsBriefFragment$StoryAdapter> adapters, int startIndex) {

        ArrayList<View> views = new ArrayList<>();
        splashHolders = new ArrayList<>();
        // Running count of top-level story views before the current story, not counting the nag
        // card. It feeds adapterOffsets.
        int offset = 0;

        int adapterCount = adapters.size();
        LayoutInflater inflater = getActivity().getLayoutInflater();

        boolean showedUpdatesHeader = false;
        boolean showedDailyHeader = false;
        boolean followedHeaderAdded = false;
        boolean unfollowedHeaderAdded = false;
        ArrayList<Integer> adapterOffsetList = new ArrayList<>(25);

        NewsBriefFragment$SplashViewHolder splashHolder = null;
        NewsBriefFragment$SplashViewHolder previousSplashHolder = null;
        // Global index of the current story view. Each loop pass raises it by one, and it is
        // stored as a splash holder's index.
        int viewIndex = -1;
        for (int i = 0; i < adapterCount; i++) {

            final NewsBriefFragment$StoryAdapter adapter = adapters.get(i);

            // nagShown survives later builds, so the card is inserted at most once per fragment
            // instance.
            if (!nagShown && i == NagHelper.wirePosition) {

                LinearLayout nestedLayout = new LinearLayout(getActivity());
                nestedLayout.setOrientation(LinearLayout.VERTICAL);

                View nagView = inflater.inflate(R.layout.card_view_horizontal, null);
                ((TextView) nagView.findViewById(R.id.lead)).setText(getResources().getString(R.string.nag_message2));
                nagView.findViewById(R.id.main_button_label).setVisibility(View.GONE);
                nagView.setOnClickListener(new WireNagClickListener());
                nestedLayout.addView(nagView);
                views.add(nestedLayout);
                nagShown = true;
                nagInserted = true;
                nagSectionAdded = true;
            }

            totalReadTime += adapter.getStoryLine().timeToRead;
            // With startIndex 0, as buildViews passes, each add appends. The stored value is the
            // 1-based position of this story's splash view.
            adapterOffsetList.add(i + startIndex, (offset + 1));
            // View 0 is the splash and views 1 to n are the unrolled points. Example: three points
            // give pointCount 4.
            int pointCount = adapter.getStoryLine().unrolledPoints.size() + 1;

            offset += pointCount;

            for (int j = 0; j < pointCount; j++) {

                viewIndex++;

                View v = adapter.getView(j, null, null);

                if (j == 0) {
                    boolean followed = adapter.getStoryLine().isFollowed;

                    // The first followed story, when unread updates exist, gets a label with the
                    // count. Example: 1 gives "1 Update to stories you follow" and 3 gives "3
                    // Updates to stories you follow".
                    if (!showedUpdatesHeader && followed && unreadUpdates > 0) {
                        showedUpdatesHeader = true;
                        NewsBriefFragment$SplashViewHolder headerHolder = (NewsBriefFragment$SplashViewHolder) v.getTag();
                        if (!headerHolder.isTablet) {
                            headerHolder.updateBar.setVisibility(View.VISIBLE);
                            TextView updateLabel = (TextView) headerHolder.updateBar.findViewById(R.id.headlineLabel);

                            updateLabel.setBackgroundResource(R.drawable.brief_label_followed_background);
                            updateLabel.setText(unreadUpdates == 1 ? unreadUpdates + " Update to stories you follow" : unreadUpdates + " Updates to stories you follow");
                            updateLabel.setPadding((int) (8 * density), 0, (int) (8 * density), 0);
                        }
                    } else if (!followed && !showedDailyHeader) {
                        NewsBriefFragment$SplashViewHolder headerHolder = (NewsBriefFragment$SplashViewHolder) v.getTag();
                        if (!headerHolder.isTablet) {
                            showedDailyHeader = true;
                            headerHolder.updateBar.setVisibility(View.VISIBLE);
                            View currentView = headerHolder.itemView;
                            headerHolder.itemView.setPadding(currentView.getPaddingLeft(),
                                    (int) (24 * density), currentView.getPaddingRight(), currentView.getPaddingBottom());
                            TextView updateLabel = (TextView) headerHolder.updateBar.findViewById(R.id.headlineLabel);
                            View colorBar = headerHolder.updateBar.findViewById(R.id.headline_color_bar);
                            updateLabel.setText("Your Daily Brief");

                            updateLabel.setBackgroundResource(R.drawable.brief_label_new_background);
                            updateLabel.setPadding((int) (8 * density), 0, (int) (8 * density), 0);
                            colorBar.setBackgroundColor(getResources().getColor(R.color.wire_color));
                        }
                    } else {
                        NewsBriefFragment$SplashViewHolder headerHolder = (NewsBriefFragment$SplashViewHolder) v.getTag();
                        // When the first story gets neither section label, its title's top padding
                        // is removed.
                        if (i == 0) {
                            headerHolder.title.setPadding(headerHolder.title.getPaddingLeft(),
                                    0, headerHolder.title.getPaddingRight(), headerHolder.title.getPaddingBottom());
                        }
                    }
                }

                // Single-view story, with a splash and no points. Everything, including the action
                // bar, stays on the splash.
                if (j == 0 && pointCount == 1) {

                    views.add(v);
                    splashHolder = (NewsBriefFragment$SplashViewHolder) v.getTag();

                    // Once a section's header has been used, later stories in that section hide
                    // their own story label and get a 24dp title top padding instead.
                    if (splashHolder.adapter.getStoryLine().isFollowed) {
                        if (followedHeaderAdded && showedUpdatesHeader) {
                            splashHolder.storyLabel.setVisibility(View.GONE);
                            splashHolder.title.setPadding(splashHolder.title.getPaddingLeft(), (int) (24 * density), splashHolder.title.getPaddingRight(), splashHolder.title.getPaddingBottom());
                        } else {
                            if (!splashHolder.isTablet) {
                                followedHeaderAdded = true;
                            }
                        }
                    } else {
                        if (unfollowedHeaderAdded && showedDailyHeader) {
                            splashHolder.storyLabel.setVisibility(View.GONE);
                            splashHolder.title.setPadding(splashHolder.title.getPaddingLeft(), (int) (24 * density), splashHolder.title.getPaddingRight(), splashHolder.title.getPaddingBottom());
                        } else {
                            if (!splashHolder.isTablet) {
                                unfollowedHeaderAdded = true;
                            }
                        }
                    }
                    splashHolders.add(splashHolder);

                    // Builds the doubly linked chain that handleFling walks: each new splash
                    // holder points back to the previous one, and the previous one points forward
                    // to it.
                    if (previousSplashHolder != null) {
                        splashHolder.previousHolder = previousSplashHolder;
                        previousSplashHolder.nextHolder = splashHolder;
                    }

                    splashHolder.index = viewIndex;

                    View.OnClickListener clickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            shareStory(adapter);
                        }
                    };
                    splashHolder.actionShare.setOnClickListener(clickListener);

                    bindFollowButton(splashHolder, adapter);
                    // On tablets the share and follow actions and the action bar are hidden.
                    if (splashHolder.isTablet) {
                        splashHolder.actionShare.setVisibility(View.GONE);
                        splashHolder.actionFollow.setVisibility(View.GONE);
                        splashHolder.actionBar.setVisibility(View.GONE);
                    }

                    previousSplashHolder = splashHolder;

                } else if (j == 0) {

                    splashHolder = (NewsBriefFragment$SplashViewHolder) v.getTag();

                    if (splashHolder.adapter.getStoryLine().isFollowed) {
                        if (followedHeaderAdded && showedUpdatesHeader) {
                            splashHolder.storyLabel.setVisibility(View.GONE);
                            splashHolder.title.setPadding(splashHolder.title.getPaddingLeft(), (int) (24 * density), splashHolder.title.getPaddingRight(), splashHolder.title.getPaddingBottom());
                        } else {
                            if (!splashHolder.isTablet) {
                                followedHeaderAdded = true;
                            }
                        }
                    } else {
                        if (unfollowedHeaderAdded && showedDailyHeader) {
                            splashHolder.storyLabel.setVisibility(View.GONE);
                            splashHolder.title.setPadding(splashHolder.title.getPaddingLeft(), (int) (24 * density), splashHolder.title.getPaddingRight(), splashHolder.title.getPaddingBottom());
                        } else {
                            if (!splashHolder.isTablet) {
                                unfollowedHeaderAdded = true;
                            }
                        }
                    }

                    splashHolders.add(splashHolder);
                    if (previousSplashHolder != null) {
                        previousSplashHolder.nextHolder = splashHolder;
                        splashHolder.previousHolder = previousSplashHolder;
                    }
                    splashHolder.index = viewIndex;

                    // For a points-only story, the first point is placed inside the splash's
                    // content box instead of as its own view. tapArea keeps it for highlightView.
                    if (adapter.getStoryLine().pointsOnly == 1 && (pointCount > 1)) {

                        LinearLayout popoutContent = (LinearLayout) v.findViewById(R.id.content_box);
                        popoutContent.removeAllViews();
                        View pointView = adapter.getView(1, null, null);

                        popoutContent.addView(pointView);
                        splashHolder.nestedHolder = (NewsBriefFragment$BaseViewHolder) pointView.getTag();
                        splashHolder.tapArea = pointView;
                        // Setting j to 1 makes the loop continue at point 2. offset is decreased
                        // because one fewer top-level view was added for this story.
                        j = 1;
                        offset--;

                        // When the folded point was the story's only point, the action bar moves
                        // from the splash frame into that point's view.
                        if (j == pointCount - 1) {
                            splashHolder.index = viewIndex;
                            NewsBriefFragment$BaseViewHolder lastPointHolder = (NewsBriefFragment$BaseViewHolder) pointView.getTag();

                            View.OnClickListener clickListener = new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    shareStory(adapter);
                                }
                            };
                            splashHolder.actionShare.setOnClickListener(clickListener);

                            bindFollowButton(splashHolder, adapter);
                            splashHolder.frame.removeView(splashHolder.actionBar);
                            ((LinearLayout) lastPointHolder.itemView).addView(splashHolder.actionBar);
                        }
                    }

                    views.add(v);
                    // The last story hides the divider line in its action bar.
                    if ((adapterCount - 1) == i) {
                        splashHolder.actionBar.findViewById(R.id.line).setVisibility(View.INVISIBLE);
                    }

                    previousSplashHolder = splashHolder;
                } else {
                    // On the story's last point, expandArea records the view that handleFling
                    // measures to. The action bar is moved from the splash frame to the end of
                    // this point.
                    if (j == pointCount - 1) {
                        splashHolder.index = viewIndex;
                        splashHolder.expandArea = v;

                        NewsBriefFragment$BaseViewHolder lastPointHolder = (NewsBriefFragment$BaseViewHolder) v.getTag();

                        View.OnClickListener clickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                shareStory(adapter);
                            }
                        };
                        splashHolder.actionShare.setOnClickListener(clickListener);

                        bindFollowButton(splashHolder, adapter);
                        splashHolder.frame.removeView(splashHolder.actionBar);
                        ((LinearLayout) lastPointHolder.itemView).addView(splashHolder.actionBar);

                        // On tablets the title is centered, the image stops reacting to clicks and
                        // all actions are hidden.
                        if (splashHolder.isTablet) {
                            splashHolder.title.setGravity(Gravity.CENTER);
                            splashHolder.actionFollow.setVisibility(View.GONE);
                            splashHolder.actionShare.setVisibility(View.GONE);
                            splashHolder.img.setOnClickListener(null);
                            splashHolder.actionBar.setVisibility(View.GONE);
                        }
                    }
                    if ((adapterCount - 1) == i) {
                        splashHolder.actionBar.findViewById(R.id.line).setVisibility(View.INVISIBLE);
                    }
                    views.add(v);
                }
            }
        }
        // The offsets replace the field only after every story has been processed.
        adapterOffsets = adapterOffsetList;
        return views;
    }

    /**
     * Shows either the following or the follow label and installs the matching listener, which
     * toggles through toggleFollow. The holder is stored as the button's tag.
     */
    private void bindFollowButton(NewsBriefFragment$SplashViewHolder splashHolder, NewsBriefFragment$StoryAdapter adapter) {
        View followView = splashHolder.actionFollow.findViewById(R.id.action_follow_text);
        if (adapter.getStoryLine().isFollowed) {
            View followingView = splashHolder.actionFollow.findViewById(R.id.action_unfollow_text);
            splashHolder.actionFollow.findViewById(R.id.action_unfollow_icon);
            followingView.setVisibility(View.VISIBLE);
            followView.setVisibility(View.GONE);
            splashHolder.actionFollow.setOnClickListener(new NewsBriefFragment$UnfollowClickListener(this, adapter));
            splashHolder.actionFollow.setTag(splashHolder);
        } else {
            View followingView = splashHolder.actionFollow.findViewById(R.id.action_unfollow_text);
            followView.setVisibility(View.VISIBLE);
            followingView.setVisibility(View.GONE);
            splashHolder.actionFollow.setOnClickListener(new NewsBriefFragment$FollowClickListener(this, adapter));
            splashHolder.actionFollow.setTag(splashHolder);
        }
    }

    /**
     * Opens the story screen with the trimmed id and its follow state. Tablets get the solo_brief
     * flag.
     */
    public final void openStory(NewsBriefFragment$StoryAdapter adapter) {
        String storyId = adapter.getStoryLine().storyId;
        Intent intent = new Intent(getActivity(), StoriesActivity.class);
        intent.putExtra("story_id", storyId.substring(0, storyId.indexOf("_")));
        intent.putExtra("section", "briefs");
        if (getResources().getBoolean(R.bool.isTablet)) {
            intent.putExtra("solo_brief", true);
        }
        intent.putExtra("bridge_followed", adapter.getStoryLine().isFollowed);
        // The sticky BlockRefreshEvent makes onResume skip the follow-triggered reload when the
        // user comes back from the story screen.
        EventBus.getDefault().postSticky(new BlockRefreshEvent());
        // Started through the activity, so the result goes to the activity with this request code.
        getActivity().startActivityForResult(intent, 666);
    }

    /**
     * Counts the share for the next report, logs it, and offers the headline plus the story's
     * short link to any app that accepts plain text.
     */
    public final void shareStory(NewsBriefFragment$StoryAdapter adapter) {
        sharedCount++;
        StoryLine line = adapter.getStoryLine();
        String text = line.headline + " http://stories.example/s/" + line.short_uri + " ";
        JSONObject properties = new JSONObject();
        try {
            properties.put("Story ID", adapter.getStoryLine().storyId.substring(0, adapter.getStoryLine().storyId.indexOf("_")));
            properties.put("Point ID", "na");
            properties.put("Story Slug", adapter.getStoryLine().slug);
            properties.put("Shared From", "brief");
            properties.put("Shared To", "na");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Tracker.logEvent(activityContext, "Share", properties);
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", text);
        startActivity(Intent.createChooser(intent, "Share Using"));
    }

    /**
     * Starts a new brief load. furthestPosition is reset here, which is why the callers report
     * read stories first.
     */
    public final void loadBrief(boolean fresh, boolean showUpdates) {
        furthestPosition = 0;
        progressBar.setVisibility(View.VISIBLE);
        this.showUpdates = showUpdates;
        // The earlier refreshSubscription is unsubscribed unless it already is, then the field
        // is replaced. Only the newest BriefObserver is kept.
        if (refreshSubscription != null && !refreshSubscription.isUnsubscribed()) {
            refreshSubscription.unsubscribe();
        }
        BannerUtils.hideBanner(getFragmentManager());
        // BriefObservable runs on an I/O thread, and BriefObserver receives the result on the main
        // thread while the fragment is bound.
        refreshSubscription = AndroidObservable.bindFragment(this, Observable.create(new BriefObservable(fresh))).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new NewsBriefFragment$BriefObserver(this));
    }

    /**
     * Shows message in a banner through the fragment manager.
     */
    public final void showMessage(String message) {
        BannerUtils.showBanner(getFragmentManager(), message);
    }

    /**
     * Static entry points that take the fragment explicitly, so helper classes outside this one
     * can reach the private methods and the current holder.
     */
    static void toggleFollow(NewsBriefFragment fragment, NewsBriefFragment$StoryAdapter adapter, int position) {
        fragment.toggleFollow(adapter, position);
    }

    static void bindFollowButton(NewsBriefFragment fragment, NewsBriefFragment$SplashViewHolder holder, NewsBriefFragment$StoryAdapter adapter) {
        fragment.bindFollowButton(holder, adapter);
    }

    static void updateCurrentHolder(NewsBriefFragment fragment, NewsBriefFragment$SplashViewHolder holder) {
        fragment.currentHolder = holder;
    }

    /**
     * The selected point changed: the scrubber's active dot grows again.
     */
    static void startActiveAnimator(NewsBriefFragment fragment) {
        fragment.startActiveAnimator();
    }

    /**
     * Passes the fresh flag from loadBrief on to BriefLoader.
     */
    class BriefObservable extends BriefLoader {
        BriefObservable(boolean fresh) {
            super(NewsBriefFragment.this, fresh);
        }
    }

    /**
     * The background check that onResume subscribes to. ResumeObserver receives its results.
     */
    class ResumeObservable extends BriefTimeCheck {
        ResumeObservable() {
            super(NewsBriefFragment.this);
        }
    }

    class ResumeObserver extends RefreshResultAction {
        ResumeObserver() {
            super(NewsBriefFragment.this);
        }
    }

    /**
     * The fling callback for normal mode.
     */
    class BriefFlingCallback extends ScrollCallback {
        BriefFlingCallback() {
            super(NewsBriefFragment.this);
        }
    }

    /**
     * The fling callback for focus mode. Its empty onFling leaves the position unchanged when the
     * user flings.
     */
    class FocusFlingCallback extends ScrollCallback {
        FocusFlingCallback() {
            super(NewsBriefFragment.this);
        }

        @Override
        public void onFling(int dy) {
        }
    }

    /**
     * Posted by populateAdapters after the views are added, so the restore runs from the message
     * queue rather than during population.
     */
    class InitialScrollRunnable extends ScrollRestoreRunnable {
        InitialScrollRunnable() {
            super(NewsBriefFragment.this);
        }
    }

    /**
     * Click handler for the prompt card that buildViews adds when NagHelper's prompt is showing.
     */
    class PromptClickListener extends SignUpClickListener {
        PromptClickListener() {
            super(NewsBriefFragment.this);
        }
    }

    /**
     * Click handler for the wire nag card inserted by buildStoryViews.
     */
    class WireNagClickListener extends DeliveryTimeClickListener {
        WireNagClickListener() {
            super(NewsBriefFragment.this);
        }
    }

    /**
     * Shared by the header layout and its dismiss badge.
     */
    class HeaderClickListener extends RefreshClickListener {
        HeaderClickListener() {
            super(NewsBriefFragment.this);
        }
    }

    /**
     * Opens the given read story when its row in the header is tapped.
     */
    class UpdateClickListener extends OpenStoryClickListener {
        UpdateClickListener(NewsBriefFragment$StoryAdapter adapter) {
            super(NewsBriefFragment.this, adapter);
        }
    }

    /**
     * Registered as a pre-draw listener on each update row and given that row's image view.
     */
    class UpdateLayoutListener extends HeroImageLoader {
        UpdateLayoutListener(View view, NewsBriefFragment$StoryAdapter adapter, ImageView imageView) {
            super(NewsBriefFragment.this, view, adapter, imageView);
        }
    }
}
