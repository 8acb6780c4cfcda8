package cir.ca;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.SearchRecentSuggestions;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cir.ca.adapters.DrawerAdapter;
import cir.ca.analytics.Tracker;
import cir.ca.events.ChangeSectionEvent;
import cir.ca.events.GuestEvent;
import cir.ca.events.HideBannerEvent;
import cir.ca.events.RefreshEvent;
import cir.ca.events.ShowBannerEvent;
import cir.ca.events.ShowHelpEvent;
import cir.ca.events.UpdateSectionsEvent;
import cir.ca.fragments.NewsBriefFragment;
import cir.ca.fragments.NewsListFragment;
import cir.ca.models.Filter;
import cir.ca.models.KeyValue;
import cir.ca.providers.SearchSuggestProvider;
import cir.ca.services.CircaRestClient;
import cir.ca.services.CircaSettingService;
import cir.ca.services.CommuteService;
import cir.ca.services.Nag;
import cir.ca.services.UserService;
import cir.ca.utils.BannerUtils;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * The start: the story list of a section, the drawer of sections and topics, and search.
 */
public class MainActivity extends ActionBarActivity implements AdapterView.OnItemClickListener {
    /** The list layout: true shows the hybrid rows, false the plain rows with large pictures. */
    public boolean hybridMode;
    /** The drawer row of the section shown; 0, the header row, stands for all stories. */
    public int currentSection;
    Toolbar toolbar;
    private String section = "all";
    private final List<Filter> filters = new ArrayList<>();
    private DrawerAdapter drawerAdapter;
    private DrawerLayout drawerLayout;
    private volatile boolean signingIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();
        hybridMode = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("hybrid", false);
        filters.addAll(storedFilters());
        drawerAdapter = new DrawerAdapter(this, filters);
        ListView drawerList = (ListView) findViewById(R.id.drawer_list);
        drawerList.setAdapter(drawerAdapter);
        drawerList.setOnItemClickListener(this);
        BannerUtils.createHiddenBanner(getSupportFragmentManager(), R.id.banner);
        EventBus.getDefault().register(this);
        Nag.getInstance(this).checkRatingNag();
        if (UserService.getAuthToken(this) != null) {
            startService(new Intent(this, CommuteService.class));
            startSession(false);
        }
        if (savedInstanceState == null) {
            showList("all", getString(R.string.app_name));
            handleIntent(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * A search shows its results and is kept as a recent suggestion; "briefs" opens the brief; a
     * story_id opens that story.
     */
    private void handleIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            new SearchRecentSuggestions(this, SearchSuggestProvider.AUTHORITY, SearchSuggestProvider.MODE).saveRecentQuery(query, null);
            showList("search_" + query, query);
        } else if ("briefs".equals(intent.getAction())) {
            showBrief();
        } else if (!TextUtils.isEmpty(intent.getStringExtra("story_id"))) {
            Intent story = new Intent(this, StoriesActivity.class);
            story.putExtra("story_id", intent.getStringExtra("story_id"));
            story.putExtra("section", "NA");
            story.putExtra("position", 0);
            startActivity(story);
        }
    }

    /** A new list for the section, with the layout of the moment. */
    private void showList(String section, String title) {
        leaveBrief();
        this.section = section;
        toolbar.setTitle(title);
        Bundle args = new Bundle();
        args.putString("section", section);
        args.putBoolean("hybrid", hybridMode);
        NewsListFragment list = new NewsListFragment();
        list.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.main_content, list).commit();
    }

    /** The list shown switches to the section, unless it is a search list or the brief, which are replaced. */
    private void showSection(String section, String title) {
        if (this.section.startsWith("search") || brief() != null) {
            showList(section, title);
        } else {
            this.section = section;
            toolbar.setTitle(title);
            EventBus.getDefault().post(new ChangeSectionEvent(section, title));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (drawerAdapter.editing) {
            return;
        }
        if (position == 1) {
            showBrief();
        } else if (position == 3) {
            EventBus.getDefault().post(new ShowHelpEvent());
        } else {
            currentSection = position;
            if (position == 0) {
                showSection("all", getString(R.string.app_name));
            } else if (position == 2) {
                showSection("_followed", "Followed Stories");
            } else {
                Filter filter = (Filter) drawerAdapter.getItem(position);
                showSection(filter.slug, filter.name);
            }
            drawerAdapter.notifyDataSetChanged();
        }
        drawerLayout.closeDrawers();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setSearchableInfo(((SearchManager) getSystemService(SEARCH_SERVICE)).getSearchableInfo(getComponentName()));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Started here, as onStop ends it: a pause that no stop follows starts no second session.
        Tracker.startSession(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!signingIn && UserService.getAuthToken(this) == null) {
            startSession(true);
        }
    }

    /**
     * Off the main thread: when nobody is signed in, at the first start or after a sign-out, a
     * guest is, as CommuteService re-registers one, then CommuteService checks the session and
     * takes the server's config, and the list loads on the GuestEvent; then the server's sections
     * become the topics, and a list shown already is refreshed with them.
     */
    private void startSession(final boolean signInGuest) {
        signingIn = signInGuest;
        final Context app = getApplicationContext();
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                try {
                    CircaRestClient client = new CircaRestClient(app);
                    JSONObject obj = signInGuest ? client.requestJson("auth/login_guest", "email=") : null;
                    if (obj != null && !obj.has("error")) {
                        UserService.saveUserFromJson(app, obj.getJSONObject("data"), "guest");
                        client.setAuthToken(UserService.getAuthToken(app));
                        app.startService(new Intent(app, CommuteService.class));
                    }
                    if (CircaRestClient.getAuthToken() != null) {
                        loadSections(client.requestJson("story/sections", "auth_token", CircaRestClient.getAuthToken()).getJSONArray("data"));
                        EventBus.getDefault().post(signInGuest ? new GuestEvent() : new RefreshEvent());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                signingIn = false;
            }
        }).subscribeOn(Schedulers.io()).subscribe();
    }

    /**
     * The sections replace the stored topics in one transaction, in the server's order; those the
     * account switched off stay off, and so do their breaking news.
     */
    private static void loadSections(JSONArray sections) throws JSONException {
        List<String> off = Arrays.asList(String.valueOf(KeyValue.get("topic_filters")).split(","));
        List<String> breakingOff = Arrays.asList(String.valueOf(KeyValue.get("breaking_notification_filters")).split(","));
        List<Filter> loaded = new ArrayList<>();
        ActiveAndroid.beginTransaction();
        try {
            new Delete().from(Filter.class).where("Id > 0").execute();
            for (int i = 0; i < sections.length(); i++) {
                Filter filter = new Filter();
                filter.parse(sections.getJSONObject(i));
                filter.position = i;
                filter.filtered = off.contains(filter.slug);
                filter.breakingFiltered = breakingOff.contains(filter.slug) ? 1 : 0;
                filter.save();
                loaded.add(filter);
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
        Filter.filters = null;
        EventBus.getDefault().post(new UpdateSectionsEvent(loaded));
    }

    /** The drawer shows the topics loaded. */
    public void onEventMainThread(UpdateSectionsEvent event) {
        filters.clear();
        filters.addAll(event.filters);
        drawerAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onStop() {
        leaveBrief();
        super.onStop();
        Tracker.endSession(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(ShowBannerEvent event) {
        if (toString().equals(event.root)) {
            BannerUtils.showBannerText(getSupportFragmentManager(), event.text);
        }
    }

    public void onEventMainThread(HideBannerEvent event) {
        if (toString().equals(event.root)) {
            BannerUtils.hideBanner(getSupportFragmentManager());
        }
    }

    /** The feedback card and the drawer's Help row open the help desk. */
    public void onEventMainThread(ShowHelpEvent event) {
        UserService.startConversation(this);
    }

    private static List<Filter> storedFilters() {
        return new Select().from(Filter.class).orderBy("position").execute();
    }

    /**
     * Sets the toolbar's background from see-through (0) to solid (255); larger values stay solid.
     * The source (0 the story list, 1 the brief) is the page that asks.
     */
    public void setToolbarAlpha(int alpha, int source) {
        if (toolbar != null && toolbar.getBackground() != null) {
            toolbar.getBackground().mutate().setAlpha(Math.max(0, Math.min(255, alpha)));
        }
    }

    public void updateAlpha(int alpha, int source) {
        setToolbarAlpha(alpha, source);
    }

    /**
     * After a topic was switched on or off: the drawer shows the stored topics again, and the
     * topics switched off go to the account's settings.
     */
    public void syncTopicFilters() {
        filters.clear();
        filters.addAll(storedFilters());
        drawerAdapter.notifyDataSetChanged();
        StringBuilder off = new StringBuilder();
        for (Filter filter : filters) {
            if (filter.filtered) {
                off.append(off.length() > 0 ? "," : "").append(filter.slug);
            }
        }
        KeyValue.put("topic_filters", off.toString());
        startService(new Intent(this, CircaSettingService.class).putExtra("setting", "story_topic_filters").putExtra("value", off.toString()));
    }

    /**
     * The drawer's switch shows large pictures when checked, which is the list without the hybrid
     * rows; the list is made again in the new layout.
     */
    public void setHybridEnabled(boolean largePictures) {
        hybridMode = !largePictures;
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("hybrid", hybridMode).commit();
        showList(section, toolbar.getTitle().toString());
    }

    /** The brief (the Wire row and the "briefs" action) takes the main content. */
    void showBrief() {
        leaveBrief();
        NewsBriefFragment brief = new NewsBriefFragment();
        brief.setArguments(new Bundle());
        getSupportFragmentManager().beginTransaction().replace(R.id.main_content, brief).commit();
    }

    private NewsBriefFragment brief() {
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.main_content);
        return shown instanceof NewsBriefFragment ? (NewsBriefFragment) shown : null;
    }

    /** The reader leaves the brief, if shown: its onStop then sends the reads with the session summary. */
    private void leaveBrief() {
        if (brief() != null) {
            brief().markRead();
        }
    }

    public static void shareInviteLink(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, "Get the news app: http://play.google.com/store/apps/details?id=cir.ca");
        activity.startActivity(Intent.createChooser(intent, "Share Using"));
    }
}
