/*
 * Logs the user out of the app's server after signing out of Google+ or Facebook, then finishes
 * with result code 666. onCreate chooses the path: with Play services and a "google" intent extra
 * it builds a Google API client that onStart connects, and onConnected clears the default account
 * and starts LogOut. Otherwise it opens a new Facebook session whose status callback clears the
 * token and starts LogOut. LogOut first clears the stored user, auth token, local tables and
 * preferences, then posts to "auth/logout" and either finishes the activity or shows a banner.
 */
package cir.ca;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import cir.ca.analytics.Tracker;
import cir.ca.models.Filter;
import cir.ca.models.KeyValue;
import cir.ca.models.ReadStory;
import cir.ca.models.StoryLine;
import cir.ca.models.Sturb;
import cir.ca.services.CircaRestClient;
import cir.ca.services.UserService;
import cir.ca.utils.BannerUtils;
import cir.ca.utils.HttpRequest;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.facebook.Session;
import com.facebook.SessionState;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.plus.Plus;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity that logs out and finishes if the logout was successful
 */
public class LogoutActivity extends FragmentActivity
        implements
        View.OnClickListener,
        GooglePlayServicesClient.OnConnectionFailedListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    /**
     * Created on both paths but shown only on the Google path; onConnectionFailed tries a
     * resolution only while it is showing, and onConnected dismisses it.
     */
    private ProgressDialog progressDialog;

    /**
     * Set once in onCreate. onStart and onStop touch googleApiClient only when this is true.
     */
    private boolean playServicesAvailable;

    /* Request code used to invoke sign in user interactions */
    private static final int RC_SIGN_IN = 9000;

    /* Client used to interact with Google APIs */
    GoogleApiClient googleApiClient;
    /**
     * Made visible by LogOut.onPreExecute and not hidden again here, so it stays up after a failed
     * request too.
     */
    View loadingView;
    /**
     * Reuses the generic layout's register button with a new label; both branches of onCreate hide
     * it, and the Facebook callback fades it out.
     */
    Button logoutButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.overridePendingTransition(R.anim.activity_slide_up_in_quick, R.anim.activity_slide_up_out_quick);
        playServicesAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS;

        setContentView(R.layout.activity_generic);

        loadingView = findViewById(R.id.vLoading);
        logoutButton = (Button) findViewById(R.id.bRegister);
        logoutButton.setText("Log Out");
        logoutButton.setOnClickListener(this);

        // A "google" extra without Play services falls through to the Facebook branch.
        if (playServicesAvailable && getIntent().hasExtra("google")) {
            logoutButton.setVisibility(View.GONE);
            findViewById(R.id.bGoogle).setVisibility(View.GONE);
            findViewById(R.id.bGoogle).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Does nothing until the client is connected. The revoke callback reconnects,
                    // which would run onConnected again and start another LogOut.
                    if (googleApiClient.isConnected()) {
                        Plus.AccountApi.clearDefaultAccount(googleApiClient);
                        Plus.AccountApi.revokeAccessAndDisconnect(googleApiClient).setResultCallback(
                                new ResultCallback() {
                                    @Override
                                    public final void onResult(Result result) {
                                        googleApiClient.connect();
                                    }
                                }
                        );
                        googleApiClient.disconnect();
                        new LogOut(LogoutActivity.this).execute();
                        v.animate().alpha(0).start();
                    }
                }
            });

            // Built here but connected in onStart, whose onConnected callback performs the logout.
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(Plus.API)
                    .addScope(Plus.SCOPE_PLUS_LOGIN)
                    .build();

            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Signing in...");
            // Shown while the client connects, so that a failure that needs the user is resolved.
            progressDialog.show();
        } else {
            logoutButton.setVisibility(View.GONE);
            // Opening the session with this read permission makes Facebook call the callback below
            // on each state change.
            List<String> permissions = new ArrayList<String>();
            permissions.add("email");
            final Session.StatusCallback callback = new Session.StatusCallback() {
                // Set when an opened session is closed here, so the closed-state callback that the
                // close itself triggers starts no second LogOut.
                private boolean loggingOut;

                @Override
                public void call(Session session, SessionState state, Exception exception) {
                    if (exception != null)
                        BannerUtils.showBannerText(getSupportFragmentManager(), "FB Error please try again");

                    // Opened and closed states lead to the same token clear and server logout, once:
                    // the close below calls back again, closed. Any other state waits for a later
                    // callback.
                    if (session.isOpened()) {
                        loggingOut = true;
                        session.closeAndClearTokenInformation();
                        new LogOut(LogoutActivity.this).execute();
                        logoutButton.animate().alpha(0).start();
                    } else if (session.isClosed() && !loggingOut) {
                        session.closeAndClearTokenInformation();
                        new LogOut(LogoutActivity.this).execute();
                        logoutButton.animate().alpha(0).start();
                    }
                }
            };
            Session.OpenRequest openRequest = new Session.OpenRequest(this).setPermissions(permissions).setCallback(callback);
            // The session is made active so onActivityResult can hand login results to it through
            // Session.getActiveSession().
            Session session = new Session.Builder(this).build();
            Session.setActiveSession(session);
            session.openForRead(openRequest);

            // Built on this path too; onStart connects it whenever Play services is available, so
            // onConnected can also start LogOut here.
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(Plus.API)
                    .addScope(Plus.SCOPE_PLUS_LOGIN)
                    .build();

            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Signing in...");
        }

        // Starts hidden; LogOut and the Facebook callback write their errors into it.
        BannerUtils.createHiddenBanner(getSupportFragmentManager(), R.id.banner);
    }

    /**
     * Static, so it holds the activity only through this field. An AsyncTask runs once per
     * instance, so every caller creates a new LogOut.
     */
    protected static class LogOut extends AsyncTask<Void, Void, JSONObject> {
        private LogoutActivity activity;

        LogOut(LogoutActivity activity) {
            this.activity = activity;
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            return logout();
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);

            // Rebuilds the options menu, since the user is now logged out.
            activity.invalidateOptionsMenu();

            // A null result means logout() caught an exception. A body with "data" counts as
            // success; any other body is read as error.message, and if that key is missing the
            // JSONException is only printed.
            if (result != null) {
                if (result.has("data")) {
                    activity.setResult(666);
                    activity.finish();
                } else {
                    try {
                        BannerUtils.showBannerText(activity.getSupportFragmentManager(), "API Error " + result.getJSONObject("error").getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else { //Connection error
                BannerUtils.showBannerText(activity.getSupportFragmentManager(), "Connection Error");
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            BannerUtils.hideBanner(activity.getSupportFragmentManager());
            activity.loadingView.setVisibility(View.VISIBLE);
        }

        /**
         * Local logout happens before the request, so the user, token, tables and tracker queue
         * are cleared even when the server call fails; preferences are cleared only if requestJson
         * returns without throwing.
         */
        private JSONObject logout() {
            JSONObject result = null;

            try {
                CircaRestClient client = new CircaRestClient(activity);
                // Built before clearUser and clearAuthToken, which erase the token and user id
                // read here.
                String params = "auth_token=" + CircaRestClient.getAuthToken() + "&user_id=" + UserService.getUserId(activity)
                        + "&tz_offset=" + CircaRestClient.getTimezoneOffset();
                // Flushes queued tracker events while the auth token is still set.
                Tracker.dispatchOfflineQueue(activity, CircaRestClient.getAuthToken());

                UserService.clearUser(activity);
                CircaRestClient.clearAuthToken();

                try {
                    // All deletes run in one transaction, and "Id > 0" matches every row whose id
                    // is positive.
                    ActiveAndroid.beginTransaction();
                    new Delete().from(ReadStory.class).where("Id > 0").execute();
                    new Delete().from(StoryLine.class).where("Id > 0").execute();
                    new Delete().from(Sturb.class).where("Id > 0").execute();
                    new Delete().from(Filter.class).where("Id > 0").execute();
                    new Delete().from(KeyValue.class).where("Id > 0").execute();
                    new Delete().from(Sturb.class).where("section = ?", "_followed").execute();
                    ActiveAndroid.setTransactionSuccessful();
                } finally {
                    // Ending the transaction without setTransactionSuccessful rolls back, so an
                    // exception in any delete keeps all the tables.
                    if (ActiveAndroid.inTransaction()) {
                        ActiveAndroid.endTransaction();
                    }
                }

                // Throws HttpRequestException or JSONException on failure; both are caught below
                // and leave result null, which onPostExecute reports as "Connection Error".
                result = client.requestJson("auth/logout", params);
                // commit() writes synchronously, which is acceptable on this background thread.
                PreferenceManager.getDefaultSharedPreferences(activity).edit().clear().commit();
            } catch (HttpRequest.HttpRequestException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);

        // RC_SIGN_IN is the request code passed to startResolutionForResult. Other results are
        // forwarded to the Facebook session, and null intents are ignored.
        if (requestCode == RC_SIGN_IN && responseCode == RESULT_OK) {
            // The error was resolved, so connect again
            googleApiClient.connect();
        } else if (intent != null) {
            // Passes the Facebook login activity's result back so the session can change state and
            // call the callback.
            Session.getActiveSession().onActivityResult(this, requestCode, responseCode, intent);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The same slide-up pair is applied in startActivity and finish, so every enter and exit
        // animates alike.
        this.overridePendingTransition(R.anim.activity_slide_up_in_quick, R.anim.activity_slide_up_out_quick);
    }

    @Override
    public void startActivity(Intent i) {
        super.startActivity(i);
        this.overridePendingTransition(R.anim.activity_slide_up_in_quick, R.anim.activity_slide_up_out_quick);
    }

    @Override
    public void finish() {
        super.finish();
        this.overridePendingTransition(R.anim.activity_slide_up_in_quick, R.anim.activity_slide_up_out_quick);
    }

    /**
     * Does nothing; the only listener set to this is on logoutButton, which both branches hide.
     */
    @Override
    public void onClick(View view) {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Mirrors the connect in onStart; googleApiClient is built in both branches of onCreate.
        if (playServicesAvailable) googleApiClient.disconnect();

        // Closes the session opened in onStart.
        Tracker.endSession(this);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // The dialog shows only on the Google path before onConnected, so failures on the Facebook
        // path are left alone.
        if (progressDialog.isShowing()) {
            // Try to resolve the connection error while the dialog is showing
            if (connectionResult.hasResolution()) {
                try {
                    // The outcome arrives in onActivityResult with RC_SIGN_IN, which reconnects on
                    // RESULT_OK.
                    connectionResult.startResolutionForResult(this, RC_SIGN_IN);
                } catch (IntentSender.SendIntentException e) {
                    // The resolution could not start, so a plain reconnect is tried.
                    googleApiClient.connect();
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Started here, as onStop ends it: a pause that no stop follows starts no second session.
        Tracker.startSession(this);
        if (playServicesAvailable) googleApiClient.connect();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        switch (item.getItemId()) {
            // The up button closes the activity without logging out.
            case android.R.id.home:
                finish();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return (ret);
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Runs on every successful connect. It clears the default account and disconnects before
        // starting the server logout.
        progressDialog.dismiss();
        Plus.AccountApi.clearDefaultAccount(googleApiClient);
        googleApiClient.disconnect();
        new LogOut(LogoutActivity.this).execute();
    }

    @Override
    public void onConnectionSuspended(int i) {
    }
}
