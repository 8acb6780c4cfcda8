/*
 * Shows one section's stories in a RecyclerView and keeps the list in step with the local database
 * and with loads started from here. onActivityCreated and onResume read cached Sturb and Hero rows
 * and hand each batch to onEventMainThread, which picks or feeds the adapter, shows the empty view
 * and drives the collapsing header; fetchStories, loadStories and loadNextPage run on RxJava's io
 * scheduler and deliver to a NewsListObserver on the main thread. EventBus events from other
 * screens trigger reloads, section changes, highlights and follow or read marks. The since and
 * until fields carry the paging window between batches, saved state, KeyValue storage and the
 * story screens opened from the list. onActivityCreated must run before any load, because it sets
 * section, context and the layout flags the rest of the code reads.
 */
package cir.ca.fragments;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import cir.ca.MainActivity;
import cir.ca.R;
import cir.ca.StoriesActivity;
import cir.ca.events.BecomeIOSEvent;
import cir.ca.events.ChangeSectionEvent;
import cir.ca.events.FollowStory;
import cir.ca.events.GuestEvent;
import cir.ca.events.HighLightSelectedEvent;
import cir.ca.events.OpenInPaneEvent;
import cir.ca.events.PushEvent;
import cir.ca.events.RefreshAdapterEvent;
import cir.ca.events.RefreshEvent;
import cir.ca.events.RefreshFollowEvent;
import cir.ca.events.RefreshListEvent;
import cir.ca.events.RefreshStoriesEvent;
import cir.ca.events.SlamFragmentsEvent;
import cir.ca.events.StoryReadEvent;
import cir.ca.events.UpdateNewsList;
import cir.ca.helpers.NagHelper;
import cir.ca.models.Hero;
import cir.ca.models.KeyValue;
import cir.ca.models.Sturb;
import cir.ca.services.CircaSettingService;
import cir.ca.utils.Config;
import cir.ca.utils.BannerUtils;

import com.activeandroid.query.Select;
import com.squareup.picasso.Picasso;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.observables.AndroidObservable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class NewsListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Request code for the story screen; the result returns to the host activity, because
     * startActivityForResult is called on the activity and not on this fragment.
     */
    private static final int SELECT_STORY = 501;
    /**
     * These key names serve as saved-state keys, argument keys and intent extras; since and until
     * also prefix the per-section KeyValue entries, as in "since_" followed by the section.
     */
    private static final String KEY_SINCE = "since";
    private static final String KEY_UNTIL = "until";
    private static final String KEY_ORIENTATION = "orientation";
    private static final String KEY_SECTION = "section";
    private static final String KEY_POSITION = "position";
    private static final String KEY_ADJUST = "adjust";
    private static final String KEY_LENGTH = "length";
    private static final String KEY_TARGET_STORY = "target_story";
    private static final String KEY_LEFT = "left";
    private static final String KEY_TOP = "top";
    private static final String KEY_WIDTH = "width";
    private static final String KEY_HEIGHT = "height";
    RecyclerView recyclerView;
    /**
     * Null until the first batch arrives; its type (compact, tablet, hybrid or plain) is chosen
     * once, in onEventMainThread, and after that it is only fed new data.
     */
    NewsListFragment$NewsAdapter adapter;
    Subscription refreshSubscription;
    ProgressBar progressBar;
    SwipeRefreshLayout swipeRefresh;
    View bottomShadow;
    /**
     * Per-section marker read from the "updates" preferences, empty when none is stored, and
     * passed to the adapter with each full data set.
     */
    String updateMarker;
    private View emptyView;
    private ViewStub emptyStub;
    private ViewStub followedEmptyStub;
    ImageView headerImage;
    View pinnedHeader;
    /**
     * Scaled density, used to turn header offsets into toolbar alpha and to inset the card bounds
     * passed to the story screen.
     */
    float density;
    /**
     * Orientation at the time state was saved, or the current one on a fresh start; -1 until
     * onActivityCreated runs.
     */
    private int savedOrientation = -1;
    /**
     * True only between onResume and onPause, so a fragment that is not on screen ignores section
     * changes.
     */
    private boolean resumed = false;
    private boolean compact = false;
    private Subscription loadSubscription;
    private Subscription resumeSubscription;
    /**
     * Set from the "multi" argument: the list sits beside a story pane, stories open in that pane,
     * and pull to refresh posts SlamFragmentsEvent.
     */
    boolean multiPane = false;
    /**
     * Adapter position to scroll to once a batch is shown; carried across rotation in saved state
     * and in the arguments.
     */
    int scrollPosition = 0;
    boolean tablet = false;
    boolean hybrid = false;
    String section;
    boolean search = false;
    int screenWidth = 0;
    private boolean largeScreen = false;
    boolean landscape = false;
    /**
     * Row to highlight, -1 for none.
     */
    int highlightedPosition = -1;
    String placeholder = "";
    boolean preview = false;
    /**
     * Paging window of the current list, restored from KeyValue, updated from each batch that
     * carries paging values and sent along when a story opens.
     */
    String since;
    String until;
    /**
     * Set in onPause and cleared once onResume has started its cache read; while it is set, a
     * batch does not restore the saved scroll position.
     */
    private boolean wasPaused = false;
    Drawable backgroundDrawable;
    /**
     * True when the last batch began with two stubs of the same story, so the next such batch does
     * not start another reload.
     */
    boolean reloadRequested = false;
    boolean loadingMore;
    boolean reloadPending;
    MainActivity mainActivity;
    Context context;
    boolean hasHeader;
    // State the list's adapters, holders and loads read under their own names
    String listType;
    String searchTerm;
    String categoryName;
    String lastUpdated;
    String nextPageUrl;
    boolean isSearch;
    boolean isPreview;
    boolean isTablet;
    boolean isRoot;
    boolean isDualPane;
    boolean isSplitView;
    boolean isFlatList;
    boolean hideDateHeaders;
    boolean useThumbnails;
    boolean heroAsItem;
    boolean headerLocked;
    boolean selectOnClick;
    boolean keepSelection;
    boolean isLoadingPage;
    boolean isLastPage;
    boolean hasPageError;
    int selectedPosition = -1;
    int pendingScrollPosition;
    View progressView;
    SwipeRefreshLayout swipeRefreshLayout;
    ImageView heroImageView;
    View heroReadIndicator;
    Drawable rowBackground;
    Object heroNagItem;
    Object heroNagContent;
    Subscription loadMoreSubscription;

    /**
     * Moves the header image, its shadow and the pinned header with the first row's top edge. A
     * positive top is clamped to 0, so the header never slides down past its resting place. The
     * image and shadow move at three quarters of the header's speed. Toolbar alpha is -top /
     * density: with top = -100 and density 2, the image and shadow shift by -75, the header by
     * -100 and the alpha is 50.
     */
    private void translateHeader(int top) {
        if (top > 0) {
            top = 0;
        }
        headerImage.setTranslationY(top * 0.75f);
        bottomShadow.setTranslationY(top * 0.75f);
        pinnedHeader.setTranslationY(top);
        if (mainActivity != null) {
            mainActivity.setToolbarAlpha((int) (-top / density), 0);
        }
    }

    // Reads the paging keys of the section and stores them; "done" clears them
    private void parsePaging(JsonReader reader) throws IOException {
        reader.beginObject();
        since = null;
        until = null;
        // "done" only clears a value read after it: {"done":true,"since":"a"} leaves since null,
        // while {"since":"a","done":true} keeps "a".
        boolean done = false;
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("done")) {
                done = reader.nextBoolean();
                continue;
            }
            // A JSON null fails this test and falls through to skipValue, so the field keeps the
            // null it was reset to above.
            if (name.equals("since") && reader.peek() != JsonToken.NULL) {
                since = reader.nextString();
                if (done) {
                    since = null;
                }
                continue;
            }
            if (name.equals("until") && reader.peek() != JsonToken.NULL) {
                until = reader.nextString();
                if (done) {
                    until = null;
                }
                continue;
            }
            reader.skipValue();
        }
        reader.endObject();
        // Both keys are written on every call, null or not; onActivityCreated reads them back for
        // this section on the next start.
        KeyValue.put("since_" + section, since);
        KeyValue.put("until_" + section, until);
    }

    /**
     * Warms Picasso's cache with fetch(), which downloads without a target view. The hybrid layout
     * fetches stub thumbnails at their own size, the plain layout fetches full stub images scaled
     * to 320 by 320; in both, only the first hero's image is fetched, also at 320 by 320.
     */
    private void prefetchImages(List<Sturb> stubs, List<Hero> heroes) {
        if (hybrid) {
            for (Sturb sturb : stubs) {
                Picasso.with(context).load(Config.THUMB_URL + sturb.thumb + ".jpg").fetch();
            }
            if (heroes != null && heroes.size() > 0) {
                Picasso.with(context).load(Config.IMAGE_URL + heroes.get(0).image + ".jpg").resize(320, 320).fetch();
            }
        } else {
            for (Sturb sturb : stubs) {
                Picasso.with(context).load(Config.IMAGE_URL + sturb.thumb + ".jpg").resize(320, 320).fetch();
            }
            if (heroes != null && heroes.size() > 0) {
                Picasso.with(context).load(Config.IMAGE_URL + heroes.get(0).image + ".jpg").resize(320, 320).fetch();
            }
        }
    }

    /**
     * Turns off the rating and registration prompts: stores the flag in KeyValue, clears
     * NagHelper's prompt switch, tells adapters to rebind so the prompt card goes, and starts
     * CircaSettingService with the setting name and value as extras. Needs an attached activity.
     */
    private void neverNag() {
        KeyValue.put("ratings_never_nag", "true");
        NagHelper.registrationPromptEnabled = false;
        EventBus.getDefault().post(new RefreshAdapterEvent());
        Intent intent = new Intent(getActivity(), CircaSettingService.class);
        intent.putExtra("setting", "ratings_never_nag");
        intent.putExtra("value", "true");
        getActivity().startService(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stays registered from onCreate to onDestroy, so events also arrive while the fragment is
        // paused or before its view exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Only a compact list of the followed section gets this menu; its help item starts a
        // refresh.
        if (compact && getArguments().getString("section") != null && getArguments().getString("section").equals("_followed")) {
            inflater.inflate(R.menu.news_menu, menu);
            menu.findItem(R.id.action_follow_help).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    onRefresh();
                    return true;
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering first stops further events; then the load, refresh and resume
        // subscriptions are cancelled and ButterKnife.reset clears bound views.
        EventBus.getDefault().unregister(this);
        if (loadSubscription != null)
            loadSubscription.unsubscribe();
        if (refreshSubscription != null) {
            refreshSubscription.unsubscribe();
            refreshSubscription = null;
        }
        if (resumeSubscription != null)
            resumeSubscription.unsubscribe();
        ButterKnife.reset(this);
    }

    /**
     * Single entry point for showing a batch, whether it comes from the cache, a load or EventBus;
     * batches for other sections are dropped. The empty view is set first, then the batch reaches
     * the adapter by one of four paths, then paging, the duplicate check and scroll restoring
     * follow, all under the fragment's monitor.
     */
    public void onEventMainThread(UpdateNewsList updateNewsList) {
        if (getActivity() != null && updateNewsList.section.equals(section)) {
            synchronized (this) {
                // Followed, search and brief sections each show their own empty text; in every
                // other section an empty batch leaves the list blank with any empty view hidden.
                // The empty view is inflated from its stub on first need and only shown or hidden
                // after that.
                if (section.equals("_followed")) {
                    if (updateNewsList.stubs.size() == 0) {
                        if (emptyView == null) {
                            emptyView = followedEmptyStub.inflate();
                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (emptyView != null) {
                            emptyView.setVisibility(View.GONE);
                        }
                    }
                } else if (search) {
                    if (updateNewsList.stubs.size() == 0) {
                        if (emptyView == null) {
                            emptyView = emptyStub.inflate();
                            emptyView.findViewById(R.id.no_filter_posts).setVisibility(View.GONE);
                            ((TextView) emptyView.findViewById(R.id.no_posts)).setText("No results found for your query");

                        } else {
                            emptyView.findViewById(R.id.no_filter_posts).setVisibility(View.GONE);
                            ((TextView) emptyView.findViewById(R.id.no_posts)).setText("No results found for your query");
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (emptyView != null) {
                            emptyView.setVisibility(View.GONE);
                        }
                    }
                } else if (section.startsWith("brief")) {
                    if (updateNewsList.stubs.size() == 0) {
                        if (emptyView == null) {
                            emptyView = emptyStub.inflate();
                            emptyView.findViewById(R.id.no_filter_posts).setVisibility(View.GONE);
                            ((TextView) emptyView.findViewById(R.id.no_posts)).setText("No Unread Briefs");
                        } else {
                            emptyView.findViewById(R.id.no_filter_posts).setVisibility(View.GONE);
                            ((TextView) emptyView.findViewById(R.id.no_posts)).setText("No Unread Briefs");
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (emptyView != null) {
                            emptyView.setVisibility(View.GONE);
                        }
                    }
                } else {
                    if (emptyView != null) {
                        emptyView.setVisibility(View.GONE);
                    }
                }
                // With no heroes the batch is appended: always when more pages exist, and only if
                // non-empty when none are left. For example, a next page of 20 stubs with more
                // true is added below the current rows, and since and until move to that page's
                // values.
                if (adapter != null && updateNewsList.hero == null && updateNewsList.more) {
                    adapter.addStubs(updateNewsList.stubs, updateNewsList.since, updateNewsList.until);
                    if (updateNewsList.since != null) {
                        since = updateNewsList.since;
                        until = updateNewsList.until;
                    }
                } else if (adapter != null && updateNewsList.hero == null && !updateNewsList.more) {
                    if (updateNewsList.stubs.size() > 0) {
                        adapter.addStubs(updateNewsList.stubs, updateNewsList.since, updateNewsList.until);
                        if (updateNewsList.since != null) {
                            since = updateNewsList.since;
                            until = updateNewsList.until;
                        }
                    }
                } else if (adapter != null) {
                    if (updateNewsList.hero == null ||
                            (updateNewsList.hero.size() == 0 || landscape || compact || tablet)) {
                        if (mainActivity != null && !search)
                            mainActivity.setToolbarAlpha(255, 0);
                        headerImage.setVisibility(View.GONE);
                        bottomShadow.setVisibility(View.GONE);
                        recyclerView.setOnScrollListener(null);
                    } else {
                        recyclerView.setOnScrollListener(scrollListener);
                        headerImage.setVisibility(View.VISIBLE);
                        bottomShadow.setVisibility(View.VISIBLE);
                        if (mainActivity != null) {

                            // If the first row is on screen, the header is set at once from its
                            // current top, the same way translateHeader does; if it has scrolled
                            // away, the shadow is hidden and the toolbar made opaque.
                            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForPosition(0);
                            if (viewHolder != null) {
                                int top = viewHolder.itemView.getTop();
                                if (top > 0) top = 0;
                                headerImage.setTranslationY(0.75f * top);
                                bottomShadow.setTranslationY(0.75f * top);
                                pinnedHeader.setTranslationY(top);
                                if (mainActivity != null)
                                    mainActivity.setToolbarAlpha((int) (-top / density), 0);
                            } else {
                                bottomShadow.setVisibility(View.GONE);
                                if (mainActivity != null)
                                    mainActivity.setToolbarAlpha(255, 0);
                            }
                        }
                    }
                    // The adapter receives the paging values held before this batch, which are
                    // replaced just below; the scroll position is reset so a replaced list is not
                    // scrolled to an old row.
                    adapter.setData(updateNewsList.hero, updateNewsList.stubs, since, until, updateMarker);
                    scrollPosition = 0;
                    if (updateNewsList.since != null) {
                        since = updateNewsList.since;
                        until = updateNewsList.until;
                    }
                } else {
                    // First batch: the adapter type follows the layout flags in the order compact,
                    // tablet, hybrid, plain. Hybrid and plain lists get sticky headers; the
                    // scrolling header is wired only when the batch has heroes and the screen is
                    // not landscape.
                    if (compact) {
                        adapter = new NewsListFragment$CompactNewsAdapter(this, context, updateNewsList.stubs, updateNewsList.hero, updateNewsList.since, updateNewsList.until);
                        recyclerView.setOnScrollListener(null);
                    } else {
                        if (tablet) {
                            adapter = new NewsListFragment$TabletNewsAdapter(this, context, updateNewsList.stubs, updateNewsList.hero, updateNewsList.since, updateNewsList.until);
                            if (mainActivity != null)
                                mainActivity.setToolbarAlpha(255, 0);
                            recyclerView.setOnScrollListener(null);
                        } else if (hybrid) {
                            adapter = new NewsListFragment$HybridNewsAdapter(this, context, updateNewsList.stubs, updateNewsList.hero, updateNewsList.since, updateNewsList.until);
                            recyclerView.addItemDecoration(new StickyRecyclerHeadersDecoration(adapter));
                            if (updateNewsList.hero != null && updateNewsList.hero.size() != 0 && !landscape) {
                                recyclerView.setOnScrollListener(scrollListener);
                            } else {
                                if (mainActivity != null)
                                    mainActivity.setToolbarAlpha(255, 0);
                                recyclerView.setOnScrollListener(null);
                            }
                        } else {
                            adapter = new NewsListFragment$NewsAdapter(this, context, updateNewsList.stubs, updateNewsList.hero, updateNewsList.since);
                            recyclerView.addItemDecoration(new StickyRecyclerHeadersDecoration(adapter));
                            if (updateNewsList.hero == null || (updateNewsList.hero.size() == 0 || landscape || compact)) {
                                if (mainActivity != null)
                                    mainActivity.setToolbarAlpha(255, 0);
                                recyclerView.setOnScrollListener(null);
                            } else {
                                recyclerView.setOnScrollListener(scrollListener);
                            }
                        }
                    }
                    // Tablet, landscape and compact lists keep an opaque toolbar; search lists are
                    // skipped by this step.
                    if ((tablet || landscape || compact) && mainActivity != null && !search) {
                        mainActivity.setToolbarAlpha(255, 0);
                    }
                    recyclerView.setAdapter(adapter);
                }
                // If the first two stubs share a story_id, a full reload is started. A batch that
                // still has that pair right after the reload starts no other.
                boolean duplicate = updateNewsList.stubs.size() > 1
                        && updateNewsList.stubs.get(0).story_id.equals(updateNewsList.stubs.get(1).story_id);
                if (duplicate && !reloadRequested) {
                    reload();
                }
                // A batch without the duplicated pair clears the flag, so a later duplicate starts
                // a reload again.
                reloadRequested = duplicate;
                // A batch without paging values keeps the current ones.
                if (updateNewsList.since != null) {
                    since = updateNewsList.since;
                    until = updateNewsList.until;
                }
                // Posting waits until the new rows are laid out before scrolling. In the pane
                // layout a list at the top is instead nudged down by 50 pixels after 50 ms.
                if (scrollPosition != 0 && !wasPaused) {
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.scrollToPosition(scrollPosition);
                        }
                    });
                } else if (multiPane && scrollPosition == 0) {
                    recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.scrollBy(0, 50);
                        }
                    }, 50L);
                }
                // Set in onActivityCreated when the orientation differs from the saved one; focus
                // is requested on the first batch after the rotation and the flag is cleared.
                if (orientationChanged) {
                    orientationChanged = false;
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.requestFocus();
                        }
                    });
                }
            }
        }
    }

    /**
     * Drives the header from the first row. Once that row is off screen, findViewHolderForPosition
     * returns null and the header stays where it was last moved.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForPosition(0);
            if (viewHolder != null) {
                translateHeader(viewHolder.itemView.getTop());
            }
        }
    };

    /**
     * This and RefreshListEvent both run the same full reload.
     */
    public void onEventMainThread(RefreshEvent refreshEvent) {
        reload();
    }

    /**
     * Scrolls smoothly back to the first row.
     */
    public void onEventMainThread(BecomeIOSEvent becomeIOSEvent) {
        recyclerView.smoothScrollToPosition(0);
    }

    public void onEventMainThread(RefreshListEvent refreshListEvent) {
        reload();
    }

    /**
     * Rebinds the current rows in place, for example after neverNag switches the prompt off;
     * before the first batch there is nothing to rebind.
     */
    public void onEventMainThread(RefreshAdapterEvent adapterEvent) {

        if (adapter != null) {

            adapter.refresh();
        }
    }

    /**
     * The banner is tagged with the activity's toString, the same tag reload uses to hide it;
     * needs an attached activity.
     */
    public void onEventMainThread(PushEvent pushEvent) {
        BannerUtils.postShowBanner("Updated Story Tap To Refresh",
                R.drawable.ic_bug_report_white_18dp, getActivity().toString());
    }

    /**
     * Runs on the main thread, where fetchStories binds its load to the fragment.
     */
    public void onEventMainThread(RefreshFollowEvent refreshFollowEvent) {
        // Other sections ignore this event.
        if (section.equals("_followed")) {
            fetchStories(false);
        }
    }

    /**
     * Applies only to the fragment on screen. The new section is written into the arguments so a
     * recreated fragment opens it, and the list scrolls up while the reload starts.
     */
    public void onEventMainThread(ChangeSectionEvent changeSectionEvent) {
        if (resumed) {
            section = changeSectionEvent.section;
            listType = section;
            getArguments().putString(KEY_SECTION, this.section);
            recyclerView.smoothScrollToPosition(0);
            reload();
        }
    }

    /**
     * Before onCreateView the event is dropped, so no highlight is kept from it.
     */
    public void onEventMainThread(HighLightSelectedEvent event) {
        if (recyclerView != null) {
            setHighlightedPosition(event.position);
        }
    }

    /**
     * Runs on an EventBus background thread. The sticky RefreshFollowEvent reaches the followed
     * list's handler at once and again in its next onResume, which removes the sticky copy. The
     * first hero is checked before the stubs, and among the stubs only the first match changes;
     * each change is saved to the database and the rows are redrawn through recyclerView.post,
     * because views may be touched only on the main thread.
     */
    public void onEventBackgroundThread(FollowStory followStory) {
        if (followStory.storyId != null) {
            EventBus.getDefault().postSticky(new RefreshFollowEvent());
            if (adapter != null) {
                boolean update = false;
                List<Hero> heroes = adapter.getHeroes();
                if (heroes != null && heroes.size() > 0) {
                    Hero hero = adapter.getHeroes().get(0);
                    if (hero.story_id.equals(followStory.storyId)) {
                        hero.isFollowed = followStory.follow;

                        hero.save();
                        update = true;
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyItemChanged(0);
                            }
                        });
                    }
                }
                if (!update) {
                    for (final Sturb sturb : adapter.getStories()) {
                        if (sturb.story_id.equals(followStory.storyId)) {
                            sturb.isFollowed = followStory.follow;
                            sturb.save();
                            recyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.notifyDataSetChanged();
                                }
                            });
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Same scheme as the FollowStory handler, limited to this fragment's section: the matching
     * story is marked read, its badge cleared and the row redrawn on the main thread.
     */
    public void onEventBackgroundThread(StoryReadEvent storyReadEvent) {
        if (storyReadEvent.section != null && storyReadEvent.storyId != null && storyReadEvent.section.equals(this.section)) {
            if (adapter != null) {
                boolean update = false;
                List<Hero> heroes = adapter.getHeroes();
                if (heroes != null && heroes.size() > 0) {
                    Hero hero = adapter.getHeroes().get(0);
                    if (hero.story_id.equals(storyReadEvent.storyId)) {
                        update = true;

                        hero.isRead = true;
                        hero.badge = 0;
                        hero.save();
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyItemChanged(0);
                            }
                        });
                    }
                }
                if (!update) {
                    for (final Sturb sturb : adapter.getStories()) {
                        if (sturb.story_id.equals(storyReadEvent.storyId)) {
                            sturb.badge = 0;
                            sturb.isRead = true;
                            sturb.save();
                            recyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.notifyDataSetChanged();
                                }
                            });
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onPause() {
        super.onPause();
        // wasPaused makes onResume re-read the cache and keeps that batch from restoring a stale
        // scroll position.
        resumed = false;
        wasPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // Sticky events posted while this fragment was away are consumed here: the followed list
        // starts a load, other lists rebind their rows.
        if (section.equals("_followed")) {
            if (EventBus.getDefault().getStickyEvent(RefreshFollowEvent.class) != null) {
                EventBus.getDefault().removeStickyEvent(RefreshFollowEvent.class);
                fetchStories(false);
            }
        } else {
            RefreshStoriesEvent refreshStoriesEvent = EventBus.getDefault().getStickyEvent(RefreshStoriesEvent.class);
            if (refreshStoriesEvent != null) {
                EventBus.getDefault().removeStickyEvent(RefreshStoriesEvent.class);
                if (adapter != null) adapter.refresh();
            }
        }

        // Re-reads the cached stories of the section after coming back
        if (wasPaused || adapter != null) {
            // Same database query as loadStories, but the batch goes straight to
            // onEventMainThread; its more flag is true whenever since is set. The query runs on io
            // and the delivery on the main thread.
            resumeSubscription = AndroidObservable.bindFragment(this, Observable.create(new Observable.OnSubscribe<UpdateNewsList>() {
                        @Override
                        public void call(Subscriber<? super UpdateNewsList> subscriber) {
                            List<Sturb> stubs = new Select().from(Sturb.class)
                                    .where("section=? AND filtered = ? ", section, 0)
                                    .orderBy("downloaded DESC").execute();
                            List<Hero> heroes = new Select().from(Hero.class)
                                    .where("section=? AND  filtered = ? ", section, 0)
                                    .execute();
                            subscriber.onNext(new UpdateNewsList(section, heroes, stubs, since != null, since, until));
                            subscriber.onCompleted();
                        }
                    }))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<UpdateNewsList>() {
                        @Override
                        public void call(UpdateNewsList updateNewsList) {
                            onEventMainThread(updateNewsList);
                        }
                    });
            // The batch is delivered through the main looper after onResume returns, so by then
            // wasPaused is already false.
            wasPaused = false;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news_list, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.story_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        emptyStub = (ViewStub) view.findViewById(R.id.empty_stub);
        followedEmptyStub = (ViewStub) view.findViewById(R.id.followed_empty_stub);
        headerImage = (ImageView) view.findViewById(R.id.section_header);
        pinnedHeader = view.findViewById(R.id.pinned_header);
        bottomShadow = (ImageView) view.findViewById(R.id.section_empty_container);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        swipeRefresh.setOnRefreshListener(this);
        // Both field names refer to the same views, so code using either reaches the same widget.
        swipeRefreshLayout = swipeRefresh;
        progressView = progressBar;
        heroImageView = headerImage;
        heroReadIndicator = view.findViewById(R.id.row_read_indicator);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mainActivity stays null under any other host, and every toolbar call here checks it.
        if (getActivity() instanceof MainActivity) {
            mainActivity = (MainActivity) getActivity();
        }
        // Application context, handed to the adapters and used for image prefetching and NagHelper
        // settings.
        context = getActivity().getApplicationContext();
        compact = getArguments().getBoolean("compact", false);
        // Hybrid defaults to on; a large screen in portrait turns it off below.
        hybrid = getArguments().getBoolean("hybrid", true);
        if (compact) setHasOptionsMenu(true);

        if (Build.VERSION.SDK_INT < 21)
            backgroundDrawable = getResources().getDrawable(R.drawable.bottom_shadow);

        multiPane = getArguments().getBoolean("multi", false);
        Resources resources = getResources();
        Configuration config = resources.getConfiguration();
        landscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Large and extra-large screens count as large screens; extra-large, or large in
        // landscape, use the tablet layout with an opaque toolbar.
        if (((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_XLARGE)
                || ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_LARGE)) {
            largeScreen = true;
            if (config.orientation == Configuration.ORIENTATION_LANDSCAPE ||
                    ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                            == Configuration.SCREENLAYOUT_SIZE_XLARGE)) {
                tablet = true;
                if (mainActivity != null)
                    mainActivity.setToolbarAlpha(255, 0);
            } else {
                hybrid = false;
            }
        }
        DisplayMetrics metrics;
        TypedValue tv = new TypedValue();
        if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            TypedValue.complexToDimensionPixelSize(tv.data, getResources()
                    .getDisplayMetrics());

        }
        metrics = resources.getDisplayMetrics();


        // On restore the saved position is mapped across a rotation on large screens: doubled into
        // portrait and halved into landscape, so 7 becomes 14 or 3. On other screens any nonzero
        // position moves down one row, so 3 becomes 4.
        if (savedInstanceState != null) {
            savedOrientation = savedInstanceState.getInt(KEY_ORIENTATION);
            since = savedInstanceState.getString(KEY_SINCE);
            until = savedInstanceState.getString(KEY_UNTIL);
            scrollPosition = savedInstanceState.getInt(KEY_POSITION);
            if (scrollPosition != 0 && largeScreen) {
                int o = config.orientation;
                if (savedOrientation != o && o == Configuration.ORIENTATION_PORTRAIT) {
                    scrollPosition = scrollPosition << 1;
                } else if (savedOrientation != o && o == Configuration.ORIENTATION_LANDSCAPE) {
                    scrollPosition = scrollPosition / 2;
                }
            } else if (scrollPosition != 0) {
                scrollPosition++;
            }
            // 555 marks that no header offset was saved
            final int adjustTop = savedInstanceState.getInt(KEY_ADJUST, 555);

            // Posted so the header moves after the list's first layout; in landscape, or when no
            // offset was saved, the toolbar is made opaque.
            if (adjustTop != 555 && !landscape) {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        translateHeader(adjustTop);
                    }
                });
            } else if (mainActivity != null) {
                mainActivity.setToolbarAlpha(255, 0);
            }
        } else {
            savedOrientation = config.orientation;
        }
        // lastOrientation is what onSaveInstanceState stores, so the next restore compares against
        // this orientation.
        lastOrientation = config.orientation;
        screenWidth = metrics.widthPixels;

        density = metrics.scaledDensity;


        // A section argument is required; every later step calls methods on it.
        section = getArguments().getString("section");
        swipeRefresh.setProgressViewOffset(false, getResources().getDimensionPixelSize(R.dimen
                .progress_bar_offset), getResources().getDimensionPixelSize(R.dimen
                .image_splashScreen));
        search = section.startsWith("search");
        if (section.equals("preview")) preview = true;
        listType = section;
        isSearch = search;
        isPreview = preview;
        isTablet = tablet;
        isDualPane = tablet;
        isSplitView = multiPane;
        isRoot = !multiPane;
        selectOnClick = multiPane;
        keepSelection = multiPane;
        useThumbnails = hybrid;

        SharedPreferences preferences = getActivity().getSharedPreferences("updates", Context.MODE_PRIVATE);
        // The marker is stored per section in the "updates" preferences; an empty string when none
        // is stored.
        updateMarker = preferences.getString(section, "");

        if (getView() != null) {
            swipeRefresh = (SwipeRefreshLayout) getView().findViewById(R.id.refresh_layout);
            swipeRefresh.setOnRefreshListener(this);

        }

        // A tablet created fresh takes its starting row from the arguments, which
        // onSaveInstanceState also writes.
        if (tablet && !wasPaused && savedInstanceState == null) {
            scrollPosition = getArguments().getInt(KEY_POSITION);
        }


        // Only portrait screens with a single list reach this step; tablets start with an opaque
        // toolbar, other phones get the header listener.
        if (!landscape && !multiPane) {
            if (tablet) {
                recyclerView.setOnScrollListener(null);
                if (mainActivity != null)
                    mainActivity.setToolbarAlpha(255, 0);
            } else {
                recyclerView.setOnScrollListener(scrollListener);
            }

        }
        // Stays false on a fresh start, where savedOrientation was set to the current orientation
        // above.
        orientationChanged = lastOrientation != savedOrientation;

        // Paging values stored by parsePaging for this section replace those read from saved
        // state.
        since = KeyValue.get(KEY_SINCE + "_" + section);
        until = KeyValue.get(KEY_UNTIL + "_" + section);

        // Cached rows are shown at once, before any load returns; the followed list in the pane
        // layout is posted even when empty, so its empty view appears.
        if (adapter == null) {
            // Load any of our stubs until we load more
            List<Sturb> stubs = new Select().from(Sturb.class)
                    .where("section=? AND filtered = ? ", section, 0)
                    .orderBy("downloaded DESC").execute();
            List<Hero> heroes = new Select().from(Hero.class)
                    .where("section=? AND  filtered = ? ", section, 0)
                    .execute();

            if (((stubs != null && stubs.size() > 0) || multiPane && section.equals("_followed"))) {
                EventBus.getDefault().post(new UpdateNewsList(section, heroes, stubs, since != null, since, until));
            }
        }
        // In the pane layout only brief and followed lists load here; the load clears when
        // returning from a pause or after a rotation.
        if (!multiPane || section.equals("brief") || section.equals("_followed"))
            fetchStories(wasPaused || orientationChanged);

        // Inflating a ViewStub replaces it in the layout, so findViewById no longer finds it and
        // the back button is added only once.
        if (multiPane) {
            ViewStub backButton = (ViewStub) getView().findViewById(R.id.back_button_stub);

            if (backButton != null) {
                View back = backButton.inflate();
                Toolbar toolbar = (Toolbar) back.findViewById(R.id.back_button_toolbar);
                back.findViewById(R.id.back_button_toolbar).setBackgroundResource(R.drawable
                        .toolbar_background);
                toolbar.setNavigationIcon(R.drawable.ic_close_white_24px);
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getActivity() != null)
                            getActivity().onBackPressed();
                    }
                });
                back.findViewById(R.id.back_button_shadow).setBackgroundResource(R.drawable.toolbar_shadow);
            }
        }
    }


    /**
     * Before the first batch there is no adapter; the position is kept for it.
     */
    public final void setHighlightedPosition(int position) {
        highlightedPosition = position;
        // Both fields are kept equal; the adapter rebinds every row to show the change.
        selectedPosition = position;
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        // Pull to refresh starts from the top with no selection; in the pane layout
        // SlamFragmentsEvent is posted before the load starts.
        scrollPosition = 0;
        highlightedPosition = -1;
        selectedPosition = -1;
        if (multiPane) {
            EventBus.getDefault().post(new SlamFragmentsEvent());
        }

        fetchStories(false);
    }

    /**
     * Hero rows shift positions by one: with a hero shown, position 0 is the hero and position 3
     * is item 2 of getItems(); without heroes positions map straight to items. Does nothing
     * without an adapter or a card.
     */
    public final void openStory(int position, View card) {
        if (adapter != null && card != null) {
            // In the pane layout the story opens beside the list; index is the adapter position, 0
            // for the hero.
            if (multiPane) {

                int index = 0;
                String length;
                String storyId;
                List<Hero> heroes = adapter.getHeroes();
                if (heroes != null && heroes.size() > 0) {
                    if (position == 0) {
                        storyId = heroes.get(0).story_id;
                    } else {
                        storyId = adapter.getItems().get(position - 1).story_id;
                        index = position;
                    }
                } else {
                    index = position;
                    storyId = adapter.getItems().get(position).story_id;
                }
                // The length passed on counts list items only, not the hero.
                length = "" + adapter.getItems().size();
                EventBus.getDefault().post(new OpenInPaneEvent(section, index, since, until, storyId, length));
            } else {
                Intent intent = new Intent(getActivity(), StoriesActivity.class);

                intent.putExtra("section", section);


                List<Hero> heroes = adapter.getHeroes();
                String storyId;

                if (heroes != null && heroes.size() > 0) {
                    if (position == 0) {
                        storyId = heroes.get(0).story_id;

                        intent.putExtra("offsetY", heroes.get(0).imageFocusY);
                        intent.putExtra("position", 0);
                    } else {
                        storyId = adapter.getItems().get(position - 1).story_id;

                        // The holder in the card's tag gives the position sent; with any other
                        // tag, no position or offset is sent for a non-hero row.
                        if (card.getTag() instanceof NewsListFragment$NewsItemViewHolder) {
                            intent.putExtra("position", ((NewsListFragment$NewsItemViewHolder) card.getTag()).position);
                            intent.putExtra("offsetY", (float) adapter.getItems().get(position - 1).imageFocusY);
                        } else if (card.getTag() instanceof NewsListFragment$CompactViewHolder) {
                            intent.putExtra("position", ((NewsListFragment$CompactViewHolder) card.getTag()).position);
                            intent.putExtra("offsetY", (float) adapter.getItems().get(position - 1).imageFocusY);
                        }
                    }
                } else {
                    storyId = adapter.getItems().get(position).story_id;
                    intent.putExtra("offsetY", (float) adapter.getItems().get(position).imageFocusY);
                    if (card.getTag() instanceof NewsListFragment$NewsItemViewHolder)
                        intent.putExtra("position", ((NewsListFragment$NewsItemViewHolder) card.getTag()).position);
                    else
                        intent.putExtra("position", ((NewsListFragment$CompactViewHolder) card.getTag()).position);
                }
                int length = adapter.getItems().size();
                intent.putExtra(KEY_LENGTH, "" + length);
                intent.putExtra(KEY_SINCE, since);
                intent.putExtra(KEY_UNTIL, until);
                intent.putExtra(KEY_TARGET_STORY, storyId);

                // Card bounds on screen, inset by 16 dp at the sides and 8 dp at top and bottom:
                // at density 2, a 720 by 300 card at (0, 100) gives left 32, top 116, width 656,
                // height 268.
                int[] screenLocation = new int[2];
                card.getLocationOnScreen(screenLocation);
                int left = (int) (screenLocation[0] + 16 * density);
                int top = (int) (screenLocation[1] + 8 * density);
                int width = (int) (card.getWidth() - 16 * density * 2);
                int height = (int) (card.getHeight() - 8 * density * 2);
                intent.putExtra(KEY_LEFT, left).putExtra(KEY_TOP, top)
                        .putExtra(KEY_WIDTH, width).putExtra(KEY_HEIGHT, height);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    ActivityOptions.makeScaleUpAnimation(card, 0,
                            0, screenWidth, card.getHeight()).toBundle();
                }

                getActivity().startActivityForResult(intent, SELECT_STORY);
            }
        }
    }

    /**
     * Hides this activity's update banner and clears the header image and shadow before loading;
     * needs an attached activity.
     */
    private void reload() {
        BannerUtils.postHideBanner(getActivity().toString());
        headerImage.setImageDrawable(null);
        bottomShadow.setVisibility(View.GONE);
        fetchStories(false);
    }


    /**
     * Orientation seen in onActivityCreated, saved as KEY_ORIENTATION for the next restore.
     */
    private int lastOrientation;
    /**
     * True for the first batch after a rotation; onEventMainThread clears it.
     */
    private boolean orientationChanged = false;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_POSITION, scrollPosition);
        outState.putString(KEY_SINCE, since);
        outState.putString("more", until);
        outState.putInt(KEY_ORIENTATION, lastOrientation);

        // The first row's top is saved only while that row is on screen; otherwise restore finds
        // no KEY_ADJUST and uses its 555 default.
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForPosition(0);
        if (viewHolder != null) {
            int top = viewHolder.itemView.getTop();
            outState.putInt(KEY_ADJUST, top);
        }
        // Paging and position are also copied into the arguments, which a recreated fragment
        // receives again.
        getArguments().putString(KEY_SINCE, since);
        getArguments().putString(KEY_UNTIL, until);
        getArguments().putInt(KEY_POSITION, scrollPosition);
    }

    /**
     * A GuestEvent reloads the current section.
     */
    public void onEventMainThread(GuestEvent guestEvent) {
        fetchStories(false);
    }

    /**
     * Any load still running is cancelled, so only the latest result reaches the list. Stories are
     * loaded from the server into the database and read back from there.
     */
    final void fetchStories(final boolean clear) {
        // Only search lists show the progress bar here.
        if (search) progressBar.setVisibility(View.VISIBLE);
        dismissDialog();

        // bindFragment delivers only while the fragment is attached; the LoadSection work runs on
        // io and its results reach NewsListObserver on the main thread.
        if (loadSubscription != null && !loadSubscription.isUnsubscribed())
            loadSubscription.unsubscribe();
        loadSubscription = AndroidObservable.bindFragment(this, Observable.create(new NewsListFragment$LoadSection(this, clear)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NewsListFragment$NewsListObserver(this));
    }

    /**
     * Reads only the database for this section; the scroll position is reset so the list opens at
     * the top.
     */
    public final void loadStories(boolean clear) {
        dismissDialog();
        scrollPosition = 0;
        refreshSubscription = AndroidObservable.bindFragment(this, Observable.create(new Observable.OnSubscribe<UpdateNewsList>() {
                    @Override
                    public void call(Subscriber<? super UpdateNewsList> subscriber) {
                        List<Sturb> stubs = new Select().from(Sturb.class)
                                .where("section=? AND filtered = ? ", section, 0)
                                .orderBy("downloaded DESC").execute();
                        List<Hero> heroes = new Select().from(Hero.class)
                                .where("section=? AND  filtered = ? ", section, 0)
                                .execute();
                        subscriber.onNext(new UpdateNewsList(section, heroes, stubs, since != null, since, until));
                        subscriber.onCompleted();
                    }
                }))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NewsListFragment$NewsListObserver(this));
    }

    /**
     * Needs an attached activity; banners go through its support fragment manager.
     */
    public final void showDialog(String text) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        BannerUtils.showBannerText(fm, text);
    }

    private void dismissDialog() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        BannerUtils.hideBanner(fm);
    }

    /**
     * Static entry points into private members and fields for other classes of this package.
     */
    static void neverNag(NewsListFragment fragment) {
        fragment.neverNag();
    }

    static void updateHeaderOffset(NewsListFragment fragment, int top) {
        fragment.translateHeader(top);
    }

    static void setRefreshing(NewsListFragment fragment, boolean refreshing) {
        fragment.swipeRefresh.setRefreshing(refreshing);
    }

    /**
     * Reads the "next" object of a response into the paging keys; the next page starts at since.
     */
    static void parseNextPage(NewsListFragment fragment, JsonReader reader) throws IOException {
        fragment.parsePaging(reader);
        // nextPageUrl holds the since value, which is null once the response marks the section
        // done.
        fragment.nextPageUrl = fragment.since;
    }

    /**
     * The rows themselves come with the UpdateNewsList the load posts; the bound rows are redrawn.
     */
    static void updateAdapter(NewsListFragment fragment, List<Sturb> stories, List<Hero> heroes) {
        // NotifyAdapter is posted to the list, so the redraw runs on the main thread after the
        // current frame.
        fragment.recyclerView.post(new NewsListFragment$NotifyAdapter(fragment));
    }

    /**
     * Called when a load ends: a next page may be asked for again, and a batch given here is shown.
     */
    final void updateList(UpdateNewsList updateNewsList) {
        // Clearing loadMoreSubscription and isLoadingPage lets loadNextPage run again; a null
        // batch only resets this state.
        loadMoreSubscription = null;
        isLoadingPage = false;
        if (updateNewsList != null) {
            onEventMainThread(updateNewsList);
        }
    }

    /**
     * Loads the page after the stories shown, from the paging keys of the last response.
     */
    final void loadNextPage(boolean more) {
        // Runs in its own subscription beside any fetchStories load, so neither cancels the other;
        // updateList clears isLoadingPage.
        isLoadingPage = more;
        loadMoreSubscription = AndroidObservable.bindFragment(this, Observable.create(new NewsListFragment$LoadNextPage(this)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NewsListFragment$NewsListObserver(this));
    }

    /**
     * The registration prompt the card shows comes from the settings NagHelper keeps.
     */
    final void loadHeroNag(boolean force) {
        // Settings are reloaded first, so the prompt text read next is current.
        NagHelper.loadSettings(context);
        heroNagContent = NagHelper.promptText;
    }

    final void showError(String text) {
        // Marks the page error and shows the text as a banner.
        hasPageError = true;
        showDialog(text);
    }

    final void scrollToPosition(int position) {
        recyclerView.scrollToPosition(position);
    }

    final void openItem(int position, View card) {
        openStory(position, card);
    }

    /**
     * Both names route to setHighlightedPosition, so highlight and selection stay equal.
     */
    final void selectPosition(int position) {
        setHighlightedPosition(position);
    }

    final void setSelectedPosition(int position) {
        setHighlightedPosition(position);
    }
}
