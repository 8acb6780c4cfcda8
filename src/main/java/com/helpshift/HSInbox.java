/*
 * Lists the user's issues. onCreate backs a ListView with the items list and shows a loading
 * dialog. onResume applies any stored app config and asks HSContext to sync, reporting to
 * successHandler and refreshHandler; when a profile id exists, it also starts a loader thread.
 * showIssues turns session.getIssues() into row maps, dismisses the dialog and rebuilds items.
 * onPause dismisses the dialog, pauses the context and quits the loader's looper.
 */
package com.helpshift;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HSInbox extends Activity {

    HSSession session;
    HSContext context;
    ProgressDialog progressDialog;

    /**
     * The adapter holds this very list, so it is cleared and refilled in place rather than
     * replaced. Each row is a map with "type" and "obj".
     */
    ArrayList items = new ArrayList();
    private IssueListAdapter adapter;

    ArrayList issues = new ArrayList();
    /**
     * Decides which rows refreshItems adds: a loading row while true, otherwise the parsed issues.
     */
    Boolean loading = false;

    // List configurations
    private ListView listView;

    private String issuesHeader = "";

    // Handlers
    Handler issuesHandler;
    private Handler refreshHandler;
    Handler errorHandler;
    Handler successHandler, failHandler;

    // Threads
    private Thread loaderThread;
    /**
     * Handler for the loader thread's looper; stopLoader quits through it, and it stays null until
     * the loader sets it.
     */
    Handler loaderHandler;

    public HSInbox () {
        new InboxInitTask(HSInbox.this);

        issuesHandler = new InboxLoadedHandler(this);
        refreshHandler = new InboxRefreshHandler(this);
        errorHandler = new InboxErrorHandler(this);
        successHandler = new InboxSyncHandler(this);
        failHandler = new InboxFailHandler(this);
    }

    /**
     * Appends without clearing, so callers clear items first. Loading gives stub, header, loading
     * = 3 rows; two issues give stub, header plus 2 = 4; no issues gives only the stub.
     */
    final void refreshItems() {
        addItem(items, "stub", null);
        if (this.loading) {
            addItem(items, "issues-header", issuesHeader);
            addItem(items, "issues-loading", ResLookup.getString(this, "hs_fetching_issues_msg"));
        } else if (this.issues.size() > 0) {
            addItem(items, "issues-header", issuesHeader);
            items.addAll(issues);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Wraps any value in the {"type", "obj"} map shape that the list rows use.
     */
    static void addItem(ArrayList items, Object type, Object obj) {
        HashMap item = new HashMap();
        item.put("type", type);
        item.put("obj", obj);
        items.add(item);
    }

    final void startLoader() {
        // Each call starts a new thread; the previous one is stopped only through stopLoader.
        loaderThread = new Thread(new InboxLoaderRunnable(this));
        loaderThread.start();
    }

    final void stopLoader() {
        if (loaderHandler != null) {
            // Quitting the looper ends the loader thread's message loop; with no handler yet,
            // nothing is done.
            loaderHandler.getLooper().quit();
        }
    }

    // Rebuilds the issue list from the session and refreshes the view
    static void showIssues(HSInbox inbox) {
        try {
            JSONArray issueArray = inbox.session.getIssues();
            inbox.issues.clear();
            for (int i = 0; i < issueArray.length(); i++) {
                HashMap issue = new HashMap();
                JSONObject issueObject = issueArray.getJSONObject(i);
                issue.put("title", issueObject.getString("title"));
                issue.put("id", issueObject.getString("id"));
                // A missing count defaults to 0, but a missing title or id throws and stops the
                // loop, leaving the issues parsed so far.
                issue.put("notifCount", issueObject.optInt("newMessagesCnt", 0));
                addItem(inbox.issues, "issues", issue);
            }
        } catch (JSONException ex) {
            Log.d ("HelpShiftDebug", ex.toString(), ex) ;
        }
        // progressDialog is created in onCreate, so this must not run before it.
        inbox.progressDialog.dismiss();
        inbox.items.clear();
        inbox.refreshItems();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.context = new HSContext(this);
        this.session  = context.session;

        AttachmentSender sender = context.sender;

        this.issuesHeader = ResLookup.getString(this, "hs_issues_header");
        try {

            JSONObject appConfig = session.getAppConfig();
            // An empty stored config is skipped so it does not overwrite current AppConfig values.
            if (appConfig.length() != 0) {
                AppConfig.update(appConfig);
            }

        } catch (JSONException ex) {
            Log.d ("HelpShiftDebug", ex.toString(), ex) ;
        }
        Intent callingIntent = this.getIntent();

        Bundle callingBundle = callingIntent.getExtras();
        Boolean isRoot = Boolean.valueOf(callingBundle.getBoolean("showInFullScreen"));
        if (isRoot) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setContentView(ResLookup.getIdentifier(this, "layout", "hs_inbox"));
        if (((String) AppConfig.config.get("hl")).equals("true")) {
            LinearLayout hsFooter = (LinearLayout) findViewById(ResLookup.getIdentifier(this, "id", "hs_inboxFooter"));
            ImageView logoImage = new ImageView(HSInbox.this);
            logoImage.setImageDrawable(DrawableLoader.loadDrawable(HSInbox.this, (String) HSConfig.values.get("newHSLogo")));
            logoImage.setBackgroundResource(android.R.color.black);
            hsFooter.addView(logoImage);
        }
        progressDialog = ProgressDialog.show(this, "", ResLookup.getString(this, "hs_dm_loading"));
        // Lets the user dismiss the loading dialog with Back.
        progressDialog.setCancelable(true);


        // The adapter is given the items list itself, which refreshItems later changes in place.
        this.adapter = new IssueListAdapter(this, android.R.layout.simple_list_item_1, this.items);
        this.listView = (ListView) findViewById(ResLookup.getIdentifier(this, "id", "hs_mainList"));
        this.listView.setAdapter(adapter);
        this.listView.setOnItemClickListener(new InboxItemClickListener(this));

   }

    @Override
    public void onPause () {
        super.onPause();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // The context is paused before the loader is stopped; onResume restarts both, in the
        // opposite order.
        context.pause();
        stopLoader();
    }

    @Override
    public void onResume() {
        try {
            JSONObject appConfig = session.getAppConfig();
            if (appConfig.length() != 0) {
                AppConfig.update(appConfig);
            }
            // A JSONException from getAppConfig skips this sync call as well.
            context.sync(successHandler, refreshHandler);
        } catch (JSONException ex) {
            Log.d ("HelpShiftDebug", ex.toString(), ex) ;
        }

        // Without a profile id there is nothing to load, so no thread is started.
        if (!TextUtils.isEmpty(session.getProfileId())) {
            this.startLoader();
        }
        context.resume();
        super.onResume();
    }
}
