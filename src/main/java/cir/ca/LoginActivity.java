/*
 * Sign-in screen offering email and password, Facebook, Google and Twitter login, each ending in a
 * request through CircaRestClient. Email, Facebook and Google logins run in AsyncTasks. Each
 * task's onPreExecute sets busy, disables loginViews and shows progress, and its onPostExecute
 * undoes this. On success it then saves the user, logs a Sign In event and finishes with result
 * 200. Twitter login goes through submitSocialLogin and an Rx pipeline instead. Google sign-in is
 * driven by the GoogleApiClient callbacks and onActivityResult, which share the flags
 * signInRequested, googleAuthPending, googleTokenObtained and resolvingConnection.
 */
package cir.ca;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import cir.ca.analytics.Tracker;
import cir.ca.helpers.ActionBarHelper;
import cir.ca.models.KeyValue;
import cir.ca.services.CircaRestClient;
import cir.ca.services.UserService;
import cir.ca.utils.BannerUtils;
import cir.ca.utils.Config;
import cir.ca.utils.GCMUtils;
import cir.ca.utils.HttpRequest.HttpRequestException;

import com.facebook.Session;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.now.NowAuthService;
import com.google.android.now.NowAuthService.HaveTokenAlreadyException;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.observables.AndroidObservable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LoginActivity extends ActionBarActivity implements View.OnClickListener,
        GooglePlayServicesClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    // Views are set by LoginActivity$$ViewInjector
    EditText emailView;
    EditText passwordView;
    ImageView fbButton;
    TextView doneButton;
    /**
     * Created in code in onCreate rather than injected. The twitter_button image forwards clicks
     * to it, and onActivityResult passes every result to it so the Twitter SDK can complete its
     * login.
     */
    public TwitterLoginButton twitterButton = null;
    View progressView;
    /**
     * The email, password and done views, switched as a group by DISABLE_VIEW_ACTION and
     * ENABLE_VIEW_ACTION around each login task.
     */
    List<View> loginViews;
    static final ButterKnife.Action<View> DISABLE_VIEW_ACTION = new DisableViewAction();
    static final ButterKnife.Action<View> ENABLE_VIEW_ACTION = new EnableViewAction();
    private Toolbar toolbar;
    /**
     * Null when Play services are unavailable; onStart and onStop check for that before using it.
     */
    GoogleApiClient googleApiClient;
    /**
     * True from a task's onPreExecute until its onPostExecute; while it is set, attemptLogin
     * returns at once.
     */
    boolean busy = false;
    private ProgressDialog progressDialog;
    private boolean playServicesAvailable = false;
    /**
     * Last failure reported by onConnectionFailed. While it is null, resolveGoogleConnection
     * simply connects; otherwise it tries the failure's resolution.
     */
    private ConnectionResult connectionResult;
    /**
     * Set while the resolution activity launched with request code 0 is open, so
     * onConnectionFailed ignores further failures until onActivityResult clears it.
     */
    private boolean resolvingConnection = false;

    /**
     * Set while the consent screen from a UserRecoverableAuthException (request code 1234) is
     * open, which stops onConnected from starting a second LoginGoogleTask in the meantime.
     */
    boolean googleAuthPending = false;
    /**
     * Set by a Google button click and cleared when the resolution is declined. Without it,
     * callbacks from the automatic connect in onStart only record a failure and start nothing.
     */
    boolean signInRequested = false;
    /**
     * Set once a LoginGoogleTask obtains a token. After that, onConnected and onActivityResult
     * start no further task, and getGoogleAuthToken launches no consent screen.
     */
    boolean googleTokenObtained = false;
    /**
     * Tasks are kept so that onStop can cancel a running one and a new attempt can replace a
     * finished one.
     */
    private LoginTask loginTask;
    LoginFacebookTask facebookTask;
    private ResetTask resetTask;

    /** {@inheritDoc} */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        twitterButton = new TwitterLoginButton(this);
        // No enter animation here; exits use slide_right_out through onBackPressed, startActivity
        // and finish.
        overridePendingTransition(0, 0);
        setContentView(R.layout.activity_login);

        ActionBarHelper.setupActionBar(this, getSupportActionBar(), "Sign In");
        // Play services availability decides whether the Google button gets a listener and whether
        // a client is built at all.
        int avail = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (avail == ConnectionResult.SUCCESS) {
            playServicesAvailable = true;
        } else {
            playServicesAvailable = false;
        }

        toolbar = (Toolbar) findViewById(R.id.toolbarBack);
        setSupportActionBar(toolbar);

        // Repeated because setSupportActionBar replaced the action bar configured above with the
        // toolbar's.
        ActionBarHelper.setupActionBar(this, getSupportActionBar(), "Sign In");

        // Must come before the listener setup below, which reads the injected fields.
        ButterKnife.inject(this);
        passwordView.setOnEditorActionListener(new EditorDoneListener(this));
        // The activity's own onClick recognises the Facebook button by its id.
        fbButton.setOnClickListener(this);
        doneButton.setOnClickListener(new AttemptLoginClickListener(this));
        doneButton.setOnTouchListener(new PressHighlightListener(this));

        // Without Play services the Google button gets no listener and googleApiClient stays null.
        if (playServicesAvailable) {
            findViewById(R.id.google_button).setOnClickListener(new GoogleSignInClickListener(this));
            googleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this).addApi(Plus.API)
                    .addScope(Plus.SCOPE_PLUS_LOGIN).build();
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Signing in...");
        }

        TextView forgotPass = (TextView) findViewById(R.id.forgot_password);
        ImageView twitterProxyButton = (ImageView) findViewById(R.id.twitter_button);

        forgotPass.setOnClickListener(this);

        // The visible Twitter image forwards clicks to the code-built TwitterLoginButton, whose
        // callback submits the tokens through submitSocialLogin.
        twitterButton.setCallback(new TwitterLoginCallback(this));
        twitterProxyButton.setOnClickListener(new TwitterProxyClickListener(this));
        // Prepares the hidden banner in R.id.banner that showMessage and the tasks later write to.
        BannerUtils.createHiddenBanner(getSupportFragmentManager(), R.id.banner);
    }

    public final void showMessage(String text) {
        BannerUtils.showBannerText(getSupportFragmentManager(), text);
    }


    /**
     * Moves Google sign-in forward. With no recorded failure it connects; with a resolvable
     * failure it launches the resolution with request code 0, and onActivityResult reconnects when
     * that returns. If the intent cannot be sent, it falls back to connecting. A failure that has
     * no resolution leads to no action here.
     */
    final void resolveGoogleConnection() {
        if (connectionResult == null) {
            resolvingConnection = false;
            googleApiClient.connect();
        } else if (connectionResult.hasResolution()) {
            try {
                resolvingConnection = true;
                startIntentSenderForResult(connectionResult.getResolution().getIntentSender(), 0, null, 0, 0, 0);
            } catch (IntentSender.SendIntentException e) {
                resolvingConnection = false;
                googleApiClient.connect();
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the Twitter button first, so its login can complete whatever the
        // request code.
        twitterButton.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the connection resolution started by resolveGoogleConnection.
        if (requestCode == 0) {
            // A declined resolution ends the sign-in request, so later connection callbacks stay
            // idle.
            if (resultCode != RESULT_OK) {
                signInRequested = false;
                googleAuthPending = false;
            }
            resolvingConnection = false;
            if (!googleApiClient.isConnected()) {
                googleApiClient.connect();
            } else {
                googleApiClient.disconnect();
                googleApiClient.connect();
            }
        }
        // Request code 1234 is the consent screen launched by getGoogleAuthToken. On approval, the
        // token fetch is retried in a new LoginGoogleTask unless a token was already obtained.
        if (requestCode == 1234 && resultCode == RESULT_OK) {

            if (!googleTokenObtained) {
                new LoginGoogleTask(this).execute(new String[0]);
            }

            googleAuthPending = false;
        } else {
            if (requestCode == 1234) {
                googleAuthPending = false;
            }
            // Other results go to the active Facebook session so it can finish opening; a result
            // without a data intent is not passed on.
            if (data != null && Session.getActiveSession() != null) {
                Session.getActiveSession().onActivityResult(this, requestCode,
                        resultCode, data);
            }
            // For this request and result code pair, the returned intent supplies a prepared query
            // and an email. The email is URL-encoded, appended, and the query is posted through
            // submitSocialLogin.
            if (requestCode == 988 && resultCode == 111) {
                String url = data.getStringExtra("params");
                url += "&email=" + URLEncoder.encode(data.getStringExtra("email"));
                submitSocialLogin(url);
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied after the call so the exit slides right instead of using the default animation.
        overridePendingTransition(0, R.anim.slide_right_out);
    }

    /** {@inheritDoc} */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Also runs when this screen opens another activity, so this screen leaves with the same
        // slide-out.
        overridePendingTransition(0, R.anim.slide_right_out);
    }

    /** {@inheritDoc} */
    @Override
    public void finish() {
        super.finish();
        // finish is also reached through successful logins and the home button, so every exit path
        // gets the slide.
        overridePendingTransition(0, R.anim.slide_right_out);
    }

    final void attemptLogin() {
        if (busy) return;
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(emailView.getWindowToken(), 0);
        if (TextUtils.isEmpty(emailView.getText().toString()) ||
                TextUtils.isEmpty(passwordView.getText().toString())) {
            return;
        }
        String email = emailView.getText().toString();
        boolean isEmailInvalid = email == null || !Patterns.EMAIL_ADDRESS.matcher(email).matches();
        if (isEmailInvalid) {
            Toast.makeText(getApplicationContext(), "Invalid Email", Toast.LENGTH_LONG).show();
            return;
        }


        if (loginTask != null && loginTask.getStatus() == AsyncTask.Status.RUNNING) {
            loginTask.cancel(true);
        }

        // A held task is reused only while it is still PENDING; finished ones are replaced,
        // because an AsyncTask can execute only once.
        if (loginTask == null || loginTask.getStatus() == AsyncTask.Status.FINISHED) {
            loginTask = new LoginTask(this);
        }

        // Index 0 is the email and index 1 the password, the order requestEmailLogin expects.
        loginTask.execute(new String[]{emailView.getText().toString(), passwordView.getText().toString()});
    }



    /** {@inheritDoc} */
    @Override
    public final void onConnected(Bundle bundle) {
        // Runs after every connect, but only a pending button click with no token yet and no
        // consent screen open starts the token fetch. The automatic connect in onStart therefore
        // stays silent.
        if (signInRequested &&
            !googleTokenObtained &&
            !googleAuthPending) new LoginGoogleTask(this).execute(new String[0]);
    }

    /** {@inheritDoc} */
    @Override
    public final void onConnectionSuspended(int cause) {

    }

    /**
     * Blocks until it gets a server auth code for the signed-in account, so it must run off the
     * main thread, as LoginGoogleTask does. It returns null on a network failure, on a
     * GoogleAuthException, or when consent is needed. In the consent case it also sets
     * googleAuthPending and launches the consent screen with request code 1234, and
     * onActivityResult retries when that returns. Any other exception is rethrown unchecked.
     */
    public final String getGoogleAuthToken() {
        Bundle appActivities = new Bundle();
        appActivities.putString("request_visible_actions", "");
        // Requests an offline server code for the given client id, covering Plus login and the
        // account email, with the two scopes joined by a space.
        String scope = String.format("oauth2:server:client_id:%s:api_scope:%s", "YOUR_CLIENT_ID.apps.googleusercontent.com",
                TextUtils.join(" ", Arrays.asList(new String[]{"https://www.googleapis.com/auth/plus.login",
                    "https://www.googleapis.com/auth/userinfo.email"})
                        ));
        String code = null;
        try {
            // Waits for the connection when the task runs before onConnected has fired.
            if (!googleApiClient.isConnected()) googleApiClient.blockingConnect();
            code = GoogleAuthUtil.getToken(this,
                    Plus.AccountApi.getAccountName(googleApiClient), scope, null);
        } catch (IOException transientEx) {
        } catch (UserRecoverableAuthException e) {
            // Recover
            if (!googleTokenObtained) {
                googleAuthPending = true;
                startActivityForResult(e.getIntent(), 1234);
            }
        } catch (GoogleAuthException authEx) {
            authEx.printStackTrace();

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return code;
    }

    /** {@inheritDoc} */
    @Override
    public final void onConnectionFailed(ConnectionResult result) {
        // Failures arriving while a resolution is open are ignored. Otherwise the result is kept
        // and, if the user has already asked to sign in, resolution starts at once. A failure from
        // the automatic connect is only stored until the button is clicked.
        if (resolvingConnection) return;
        connectionResult = result;
        if (signInRequested) resolveGoogleConnection();
    }

    /** {@inheritDoc} */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sign_in_button) {
            attemptLogin();
        } else if (v.getId() == R.id.facebook_login_button) {
            // Opens a new active Facebook session that asks for the email permission.
            // FacebookSessionCallback takes over when its state changes, and the login's activity
            // result reaches the session through onActivityResult.
            ArrayList<String> permissions = new ArrayList<String>();
            permissions.add("email");
            FacebookSessionCallback callback = new FacebookSessionCallback(this);
            Session.OpenRequest regRequest = new Session.OpenRequest(this)
                    .setPermissions(permissions)
                    .setCallback(callback);
            Session session = new Session.Builder(this).build();
            Session.setActiveSession(session);
            session.openForRead(regRequest);
        } else if (v.getId() == R.id.forgot_password) {
            // A reset needs a typed address, since ResetTask reads emailView itself.
            if (emailView.getText().toString().isEmpty()) {
                Toast.makeText(this, "Please enter email above", Toast.LENGTH_LONG).show();
                return;
            }
            // A running reset is cancelled and a fresh task is always created, because an
            // AsyncTask executes only once.
            if (resetTask != null && resetTask.getStatus() == AsyncTask.Status.RUNNING) {
                resetTask.cancel(true);
            }

            resetTask = new ResetTask(this);
            resetTask.execute(new Void[0]);
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /** {@inheritDoc} */
    @Override
    public void onStop() {
        super.onStop();
        // Disconnecting here lets the connect in onStart begin a fresh connection each time the
        // screen returns.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }

        if (loginTask != null && loginTask.getStatus() == AsyncTask.Status.RUNNING) {
            loginTask.cancel(true);
        }

        if (facebookTask != null && facebookTask.getStatus() == AsyncTask.Status.RUNNING) {
            facebookTask.cancel(true);
        }

        if (resetTask != null && resetTask.getStatus() == AsyncTask.Status.RUNNING) {
            resetTask.cancel(true);
        }

        Tracker.endSession(this);
    }

    /** {@inheritDoc} */
    @Override
    protected void onStart() {
        super.onStart();
        // Started here, as onStop ends it: a pause that no stop follows starts no second session.
        Tracker.startSession(this);
        // Connects on every start. With signInRequested unset, the callbacks only record a
        // failure, so nothing appears to the user.
        if (googleApiClient != null) googleApiClient.connect();
    }

    /** {@inheritDoc} */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow closes the screen the same way back does, with the same
            // slide-out.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Posts a prepared query string to auth/login on an IO thread and handles the JSON on the main
     * thread in LoginResultObserver. bindActivity ties delivery to this activity. The progress
     * view is shown here and hidden by the observer on either outcome; busy and loginViews are not
     * touched.
     */
    public final void submitSocialLogin(String params) {
        progressView.setVisibility(View.VISIBLE);
        AndroidObservable.bindActivity(this, Observable.create(new SocialLoginOnSubscribe(this, params)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LoginResultObserver(this));
    }

    /**
     * Email login. doInBackground posts the credentials and returns the response JSON or null.
     * onPostExecute re-enables the form and then branches three ways. On success it saves the data
     * object as a circa user, clears CircaRestClient's auth token, logs the event, calls
     * GCMUtils.register and finishes with 200. A null result shows Connection Error. An error
     * object shows its message, which is rewritten for AuthUserNotFoundError.
     */
    static class LoginTask extends AsyncTask {
        private LoginActivity activity;

        LoginTask(LoginActivity activity) {
            this.activity = activity;
        }

        /** {@inheritDoc} */
        @Override
        protected Object doInBackground(Object[] params) {
            return requestEmailLogin((String[]) params);
        }

        /** {@inheritDoc} */
        @Override
        protected void onPostExecute(Object result) {
            JSONObject jsonObject = (JSONObject) result;
            super.onPostExecute(jsonObject);

            // The form is restored before branching, so every outcome leaves it usable again.
            ButterKnife.apply(this.activity.loginViews, LoginActivity.ENABLE_VIEW_ACTION);
            this.activity.busy = false;
            this.activity.progressView.setVisibility(View.INVISIBLE);
            if (jsonObject != null && !jsonObject.has("error")) {
                if (jsonObject != null) {
                    try {
                        UserService.saveUserFromJson(this.activity, jsonObject.getJSONObject("data"), "circa");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    CircaRestClient.clearAuthToken();
                    // errorReason stays null on this path, so the event always records Result
                    // true.
                    String errorReason = null;
                    JSONObject eventObject = new JSONObject();
                    try {
                        eventObject.put("Type", "circa");
                        if (errorReason != null) {
                            eventObject.put("Fail Reason", errorReason);
                            eventObject.put("Result", "false");
                        } else {
                            eventObject.put("Result", "true");
                        }
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                    }
                    Tracker.logEvent(this.activity, "Sign In", eventObject);
                    GCMUtils.register(this.activity, true);
                    this.activity.setResult(200);
                    this.activity.finish();
                }
            } else if (jsonObject == null) {
                // A null result means requestEmailLogin caught an exception; it is logged as
                // server unavailable.
                String errorReason2 = "server unavailable";
                JSONObject eventObject2 = new JSONObject();
                try {
                    eventObject2.put("Type", "circa");
                    if (errorReason2 != null) {
                        eventObject2.put("Fail Reason", errorReason2);
                        eventObject2.put("Result", "false");
                    } else {
                        eventObject2.put("Result", "true");
                    }
                } catch (JSONException e3) {
                    e3.printStackTrace();
                }
                Tracker.logEvent(this.activity, "Sign In", eventObject2);
                BannerUtils
                        .showBannerText(
                                this.activity.getSupportFragmentManager(), "Connection Error");
            } else {
                JSONObject errorJson = null;
                try {
                    errorJson = jsonObject.getJSONObject("error");
                    String errorType = errorJson.optString("type");
                    // For an unknown user the server's message is replaced by Invalid username or
                    // password and the failure is logged. Other error types keep their own message
                    // and log no event.
                    if (errorType.equals("AuthUserNotFoundError")) {
                        errorJson.put("message", "Invalid username or password");
                        String errorReason3 = "user not found";
                        JSONObject eventJson3 = new JSONObject();
                        try {
                            eventJson3.put("Type", "circa");
                            if (errorReason3 != null) {
                                eventJson3.put("Fail Reason", errorReason3);
                                eventJson3.put("Result", "false");
                            } else {
                                eventJson3.put("Result", "true");
                            }
                        } catch (JSONException e4) {
                            e4.printStackTrace();
                        }
                        Tracker.logEvent(this.activity, "Sign In", eventJson3);
                    }
                } catch (JSONException e5) {
                    e5.printStackTrace();
                }
                String errorMsg = errorJson.optString("message");
                BannerUtils
                        .showBannerText(
                                this.activity.getSupportFragmentManager(),
                                errorMsg);
            }
        }

        /** {@inheritDoc} */
        @Override
        protected void onPreExecute() {
            // The counterpart of onPostExecute: it blocks new attempts, clears any old banner,
            // shows progress and disables the form.
            this.activity.busy = true;
            super.onPreExecute();
            BannerUtils.hideBanner(this.activity.getSupportFragmentManager());
            this.activity.progressView.setVisibility(View.VISIBLE);
            ButterKnife.apply(this.activity.loginViews, LoginActivity.DISABLE_VIEW_ACTION);
        }

        /**
         * Stores the password under the KeyValue key credential, then calls loginWithEmail. Any
         * encoding, HTTP or JSON exception is printed and null is returned, which onPostExecute
         * reports as a connection error.
         */
        private JSONObject requestEmailLogin(String... params) {
            JSONObject result = null;
            if (params.length > 1) {
                KeyValue.put("credential", params[1]);
            }
            CircaRestClient circaClient = new CircaRestClient(this.activity);
            try {
                result = circaClient.loginWithEmail(params[0], params[1]);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (HttpRequestException e2) {
                e2.printStackTrace();
            } catch (JSONException e3) {
                e3.printStackTrace();
            }
            return result;
        }
    }

    /**
     * Facebook login. Its params are the Facebook id, the access token, a prepared register query
     * and the provider name. doInBackground logs in with the id and token and, if the server
     * answers AuthUserNotFoundError, registers with the query instead, so a first Facebook sign-in
     * creates the account. On success onPostExecute saves the user and finishes. On a null result
     * or an error it logs a failure, shows a message, closes the Facebook session and restores the
     * button's opacity.
     */
    static class LoginFacebookTask extends AsyncTask {
        /**
         * Set from params[3] in the background, then read in onPostExecute as both the event Type
         * and the saved user type.
         */
        private String loginProvider;
        private LoginActivity activity;

        LoginFacebookTask(LoginActivity activity) {
            this.activity = activity;
        }

        /** {@inheritDoc} */
        @Override
        protected Object doInBackground(Object[] params) {
            return requestFacebookLogin((String[]) params);
        }

        /** {@inheritDoc} */
        @Override
        protected void onPostExecute(Object result) {
            JSONObject jsonResult = (JSONObject)result;
            super.onPostExecute(jsonResult);
            ButterKnife.apply(activity.loginViews, LoginActivity.ENABLE_VIEW_ACTION);

            activity.busy = false;
            activity.progressView.setVisibility(View.INVISIBLE);

            // A null result means the request threw, so the generic connect_error string is shown.
            if (jsonResult == null) {
                String status = "server unavailable";
                JSONObject json = new JSONObject();
                try {
                    json.put("Type", loginProvider);
                    if (status != null) {
                        json.put("Fail Reason", status);
                        json.put("Result", "false");
                    } else {
                        json.put("Result", "true");
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                Tracker.logEvent(activity, "Sign In", json);
                BannerUtils
                        .showBannerText(activity.getSupportFragmentManager(), activity
                                .getResources().getString(R.string.connect_error));
                Session session = Session.getActiveSession();
                if (session != null) {
                    session.closeAndClearTokenInformation();
                }

                activity.fbButton.animate().alpha(1).start();
            }
            else if (jsonResult != null && !jsonResult.has("error")) {
                try {
                    UserService.saveUserFromJson(activity, jsonResult.getJSONObject("data"), loginProvider);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String status2 = null;
                JSONObject json2 = new JSONObject();
                try {
                    json2.put("Type", loginProvider);
                    if (status2 != null) {
                        json2.put("Fail Reason", status2);
                        json2.put("Result", "false");
                    } else {
                        json2.put("Result", "true");
                    }
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
                Tracker.logEvent(activity, "Sign In", json2);
                GCMUtils.register(activity, true);
                CircaRestClient.clearAuthToken();
                activity.setResult(200);
                activity.finish();
            } else {
                // Server errors are also logged as server unavailable, but the banner shows the
                // server's own message.
                String status3 = "server unavailable";
                JSONObject json3 = new JSONObject();
                try {
                    json3.put("Type", loginProvider);
                    if (status3 != null) {
                        json3.put("Fail Reason", status3);
                        json3.put("Result", "false");
                    } else {
                        json3.put("Result", "true");
                    }
                } catch (JSONException e3) {
                    e3.printStackTrace();
                }
                Tracker.logEvent(activity, "Sign In", json3);
                try {
                    BannerUtils
                            .showBannerText(activity.getSupportFragmentManager(), jsonResult.getJSONObject("error").getString("message"));
                    Session session2 = Session.getActiveSession();
                    if (session2 != null) {
                        session2.closeAndClearTokenInformation();
                    }
                    activity.fbButton.animate().alpha(1).start();
                } catch (JSONException e4) {
                    e4.printStackTrace();
                }
            }
        }

        /** {@inheritDoc} */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            activity.busy = true;
            ButterKnife.apply(activity.loginViews, LoginActivity.DISABLE_VIEW_ACTION);
            BannerUtils.hideBanner(activity.getSupportFragmentManager());
            activity.progressView.setVisibility(View.VISIBLE);
        }

        private JSONObject requestFacebookLogin(String... params) {
            CircaRestClient circaRestClient = new CircaRestClient(activity);
            try {
                // Read first so onPostExecute has the provider even when the request below throws.
                loginProvider = params[3];
                if (params.length > 1) {
                    KeyValue.put("credential", params[1]);
                }
                JSONObject jsonObject = circaRestClient.loginWithFacebook(params[0], params[1]);
                // Only an unknown user falls through to auth/register with the prepared query; any
                // other error is returned unchanged.
                if (jsonObject.has("error")) {
                    JSONObject error = jsonObject.getJSONObject("error");
                    String type = error.optString("type");
                    if (type.equals("AuthUserNotFoundError")) {
                        jsonObject = circaRestClient.requestJson("auth/register", params[2]);
                    }
                }
                return jsonObject;
            } catch (HttpRequestException e) {
                e.printStackTrace();
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Google login, run on a worker thread. It gets a server auth code, posts it with the Plus
     * profile to auth/login, and returns the JSON. onPostExecute tells apart a null result, a punt
     * key (no code yet), a nodata key, and the server's data or error object. On null or error it
     * invalidates the token, clears the default account and revokes access, and the result
     * callback then reconnects.
     */
    static class LoginGoogleTask extends AsyncTask {
        /**
         * The code from getGoogleAuthToken, kept so onPostExecute can invalidate it after a
         * failure.
         */
        private String authToken;
        /**
         * Package-visible so the reconnect callbacks can reach the Google client.
         */
        final LoginActivity activity;

        LoginGoogleTask(LoginActivity activity) {
            this.activity = activity;
        }

        /** {@inheritDoc} */
        @Override
        protected Object doInBackground(Object[] params) {
            return requestGoogleLogin();
        }

        /** {@inheritDoc} */
        @Override
        protected void onPostExecute(Object result) {
            JSONObject jsonResult = (JSONObject) result;
            super.onPostExecute(jsonResult);
            this.activity.busy = false;
            ButterKnife.apply(this.activity.loginViews, LoginActivity.ENABLE_VIEW_ACTION);
            this.activity.findViewById(R.id.login_progress).setVisibility(View.INVISIBLE);

            // On a null result, revoke-and-reconnect happens only while the client is connected;
            // the banner is shown either way.
            if (jsonResult == null) {
                String status = "server unavailable";
                JSONObject json = new JSONObject();
                try {
                    json.put("Type", "google");
                    if (status != null) {
                        json.put("Fail Reason", status);
                        json.put("Result", "false");
                    } else {
                        json.put("Result", "true");
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                Tracker.logEvent(this.activity, "Sign In", json);
                GoogleAuthUtil.invalidateToken(this.activity, this.authToken);
                if (this.activity.googleApiClient.isConnected()) {
                    Plus.AccountApi.clearDefaultAccount(this.activity.googleApiClient);
                    Plus.AccountApi.revokeAccessAndDisconnect(this.activity.googleApiClient)
                            .setResultCallback(new ReconnectOnUnavailableCallback(this));
                }
                BannerUtils.showBannerText(this.activity.getSupportFragmentManager(), this.activity
                        .getResources().getString(R.string.connect_error));
            } else if (!(jsonResult != null & jsonResult.has("punt"))) {
                // Reached for anything but a punt. A punt, where getGoogleAuthToken returned null,
                // shows nothing; when consent was needed, onActivityResult starts the next
                // attempt.
                boolean hasResult = jsonResult != null;
                if (jsonResult.has("nodata") & hasResult) {
                    BannerUtils.showBannerText(this.activity.getSupportFragmentManager(), "data:false");
                } else if (jsonResult != null && !jsonResult.has("error")) {
                    try {
                        UserService.saveUserFromJson(this.activity, jsonResult.getJSONObject("data"), "google");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Also records google as the login type in KeyValue, besides the saved user.
                    KeyValue.put("type", "google");
                    String status2 = null;
                    JSONObject json2 = new JSONObject();
                    try {
                        json2.put("Type", "google");
                        if (status2 != null) {
                            json2.put("Fail Reason", status2);
                            json2.put("Result", "false");
                        } else {
                            json2.put("Result", "true");
                        }
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                    }
                    Tracker.logEvent(this.activity, "Sign In", json2);
                    GCMUtils.register(this.activity, true);
                    CircaRestClient.clearAuthToken();
                    this.activity.setResult(200);
                    this.activity.finish();
                } else {
                    // The token is dropped and access revoked before the message is shown, so the
                    // next attempt starts without the cached token or the default account.
                    GoogleAuthUtil.invalidateToken(this.activity, this.authToken);
                    if (this.activity.googleApiClient.isConnected()) {
                        Plus.AccountApi.clearDefaultAccount(this.activity.googleApiClient);
                        Plus.AccountApi.revokeAccessAndDisconnect(this.activity.googleApiClient).setResultCallback(new ReconnectOnErrorCallback(this));
                    }
                    try {
                        JSONObject error = jsonResult.getJSONObject("error");
                        String message = error.getString("message");
                        BannerUtils.showBannerText(this.activity.getSupportFragmentManager(), message);
                    } catch (JSONException e3) {
                        e3.printStackTrace();
                    }
                }
            }
        }

        /** {@inheritDoc} */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            activity.busy = true;
            BannerUtils.hideBanner(activity.getSupportFragmentManager());
            ButterKnife.apply(activity.loginViews, LoginActivity.DISABLE_VIEW_ACTION);
            activity.findViewById(R.id.login_progress).setVisibility(View.VISIBLE);
        }

        /**
         * Builds and posts the auth/login query. A null code returns a JSON object with punt set
         * to true and leaves googleTokenObtained unset, so a retry is still allowed. Otherwise the
         * query carries the account email, names from the Plus profile, a random password,
         * redirect_uri=postmessage, the Google person id, the code and type=google.
         */
        private JSONObject requestGoogleLogin() {
            JSONObject json;
            JSONObject jsonResult = null;
            try {
                CircaRestClient circaClient = new CircaRestClient(this.activity);
                authToken = this.activity.getGoogleAuthToken();
                if (authToken == null) {
                    JSONObject json2 = new JSONObject();
                    json2.put("punt", true);
                    return json2;
                }
                // From here on, onConnected and onActivityResult start no further LoginGoogleTask.
                this.activity.googleAuthPending = false;
                this.activity.googleTokenObtained = true;
                Person currentUser = Plus.PeopleApi.getCurrentPerson(this.activity.googleApiClient);
                // Defaults sent when the profile or a name part is missing. For example, a profile
                // with a given name but no family name sends that name as first_name and omitted
                // as last_name.
                String fullName = "omitted";
                String firstName = "omitted";
                String lastName = "omitted";
                if (currentUser != null) {
                    if (currentUser.getName() != null) {
                        fullName = currentUser.getName().getGivenName() + " " + currentUser.getName().getFamilyName();
                        if (fullName == null) {
                            fullName = "na";
                        }
                    }
                    if (currentUser.getName() != null && currentUser.getName().getGivenName() != null) {
                        firstName = currentUser.getName().getGivenName();
                    }
                    if (currentUser.getName() != null && currentUser.getName().getFamilyName() != null) {
                        lastName = currentUser.getName().getFamilyName();
                    }
                }
                String params = "email="
                        + URLEncoder.encode(Plus.AccountApi.getAccountName(this.activity.googleApiClient), "UTF-8");
                params = params + "&name=" + URLEncoder.encode(fullName, "UTF-8");
                params = params + "&first_name=" + URLEncoder.encode(firstName, "UTF-8");
                params = params + "&last_name=" + URLEncoder.encode(lastName, "UTF-8");
                // A random password, as for Facebook: one taken from the public id could be worked out.
                params = params + "&password=" + Config.randomToken();
                params = params + "&redirect_uri=postmessage";
                params = (params + "&google_uid=" + Plus.PeopleApi.getCurrentPerson(this.activity.googleApiClient).getId())
                        + "&code=" + authToken;
                params = params + "&type=google";
                // The current auth token and user id are appended only when refreshLoginState
                // succeeds and the stored user type is guest.
                if (UserService.refreshLoginState(this.activity)
                        && UserService.getUserType(this.activity).equals("guest")) {
                    params = params + "&auth_token=" + CircaRestClient.getAuthToken();
                    params = params + "&guest_id=" + UserService.getUserId(this.activity);
                }

                try {
                    // Any exception here turns json into null, which onPostExecute logs as server
                    // unavailable.
                    json = circaClient.requestJson("auth/login", params);
                } catch (Exception e) {
                    json = null;
                    e.printStackTrace();
                }
                // data must be longer than five characters to count as a user object; for example,
                // a data value of false (five characters) skips this block.
                if (json != null && json.optString("data").length() > 5) {
                    JSONObject authUser = json.getJSONObject("data");
                    GoogleAuthUtil.invalidateToken(this.activity, authToken);
                    String refreshToken = authUser.optString("google_now_refresh_token");
                    // If the user has no google_now_refresh_token yet, this fetches a
                    // NowAuthService code and sends it, with the user's auth_token, to
                    // auth/google_now. HaveTokenAlreadyException or any other failure just skips
                    // this step, and the login goes on.
                    if (refreshToken.length() <= 0) {
                        String nowToken = null;
                        try {
                            nowToken = NowAuthService
                                    .getAuthCode(
                                            this.activity,
                                            "YOUR_CLIENT_ID.apps.googleusercontent.com");
                        } catch (HaveTokenAlreadyException e2) {
                        } catch (Exception e3) {
                            e3.printStackTrace();
                        }
                        if (nowToken != null) {
                            try {
                                CircaRestClient client = new CircaRestClient(this.activity);
                                String urlParams = "token=" + URLEncoder.encode(nowToken, "UTF-8");
                                urlParams = urlParams + "&auth_token="
                                        + authUser.optString("auth_token");
                                client.requestJson("auth/google_now", urlParams);
                            } catch (Exception e4) {
                                e4.printStackTrace();
                            }
                        }
                    }
                }

                // A failed request is reported to onPostExecute as null
                if (json == null) {
                    return null;
                }
                // Error responses are rebuilt to hold only the error object, after the token is
                // invalidated and the default account cleared. AuthUserNotFoundError gets the
                // message Please Sign Up First.
                if (json.has("error")) {
                    JSONObject errorJson = json.getJSONObject("error");
                    String type = errorJson.optString("type");
                    if (type.equals("AuthUserNotFoundError")) {
                        errorJson.put("message", "Please Sign Up First");
                    }
                    GoogleAuthUtil.invalidateToken(this.activity, authToken);
                    if (this.activity.googleApiClient.isConnected()) {
                        Plus.AccountApi.clearDefaultAccount(this.activity.googleApiClient);
                    }
                    json = new JSONObject();
                    json.put("error", errorJson);
                    return json;
                }

                return json;
            } catch (HttpRequestException e5) {
                e5.printStackTrace();
            } catch (JSONException e6) {
                e6.printStackTrace();
            } catch (UnsupportedEncodingException e7) {
                e7.printStackTrace();
            }
            return jsonResult;
        }
    }

    /**
     * Asks the server to reset the password for the address in emailView, with the progress view
     * shown meanwhile. A null result, meaning the request threw, shows Connection Error; any
     * response shows a toast telling the user to check their email.
     */
    static class ResetTask extends AsyncTask {
        private LoginActivity activity;

        ResetTask(LoginActivity activity) {
            this.activity = activity;
        }

        /** {@inheritDoc} */
        @Override
        protected Object doInBackground(Object[] objects) {
            return requestPasswordReset();
        }

        /** {@inheritDoc} */
        @Override
        protected void onPostExecute(Object obj) {
            JSONObject jsonResult = (JSONObject) obj;
            super.onPostExecute(jsonResult);
            activity.progressView.setVisibility(View.INVISIBLE);
            if (jsonResult == null || jsonResult.has("error")) {
                if (jsonResult == null) {
                    BannerUtils
                            .showBannerText(activity.getSupportFragmentManager(),
                                    "Connection Error");
                    return;
                }
                Toast.makeText(activity, "Password reset please check your E-Mail",
                        Toast.LENGTH_LONG).show();
            } else {
                if (jsonResult != null) {
                    Toast.makeText(activity,
                            "Password reset please check your E-Mail",
                            Toast.LENGTH_LONG).show();
                }
            }
        }

        /** {@inheritDoc} */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            activity.progressView.setVisibility(View.VISIBLE);
        }

        /**
         * HTTP and JSON failures are printed and return null, which onPostExecute turns into
         * Connection Error.
         */
        private JSONObject requestPasswordReset() {
            JSONObject result = null;
            CircaRestClient circaClient = new CircaRestClient(activity);
            try {
                result = circaClient
                        .resetPassword(
                                activity.emailView.getText().toString());
                return result;
            } catch (HttpRequestException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }
    }
}
