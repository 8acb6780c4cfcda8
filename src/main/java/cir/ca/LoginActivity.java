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
import cir.ca.utils.BannerUtils;

import com.facebook.Session;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
    public TwitterLoginButton twitterButton = null;
    View progressView;
    List<View> loginViews;
    static final ButterKnife.Action<View> DISABLE_VIEW_ACTION = new DisableViewAction();
    static final ButterKnife.Action<View> ENABLE_VIEW_ACTION = new EnableViewAction();
    private Toolbar toolbar;
    GoogleApiClient googleApiClient;
    boolean busy = false;
    private ProgressDialog progressDialog;
    private boolean playServicesAvailable = false;
    private ConnectionResult connectionResult;
    private boolean resolvingConnection = false;

    boolean googleAuthPending = false;
    boolean signInRequested = false;
    boolean googleTokenObtained = false;
    private LoginActivity$LoginTask loginTask;
    LoginActivity$LoginFacebookTask facebookTask;
    private LoginActivity$ResetTask resetTask;

    /** {@inheritDoc} */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        twitterButton = new TwitterLoginButton(this);
        overridePendingTransition(0, 0);
        setContentView(R.layout.activity_login);

        ActionBarHelper.setupActionBar(this, getSupportActionBar(), "Sign In");
        int avail = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (avail == ConnectionResult.SUCCESS) {
            playServicesAvailable = true;
        } else {
            playServicesAvailable = false;
        }

        toolbar = (Toolbar) findViewById(R.id.toolbarBack);
        setSupportActionBar(toolbar);

        ActionBarHelper.setupActionBar(this, getSupportActionBar(), "Sign In");

        ButterKnife.inject(this);
        passwordView.setOnEditorActionListener(new EditorDoneListener(this));
        fbButton.setOnClickListener(this);
        doneButton.setOnClickListener(new AttemptLoginClickListener(this));
        doneButton.setOnTouchListener(new PressHighlightListener(this));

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

        twitterButton.setCallback(new TwitterLoginCallback(this));
        twitterProxyButton.setOnClickListener(new TwitterProxyClickListener(this));
        BannerUtils.createHiddenBanner(getSupportFragmentManager(), R.id.banner);
    }

    public final void showMessage(String text) {
        BannerUtils.showBannerText(getSupportFragmentManager(), text);
    }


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
        twitterButton.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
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
        if (requestCode == 1234 && resultCode == RESULT_OK) {

            if (!googleTokenObtained) {
                new LoginActivity$LoginGoogleTask(this).execute(new String[0]);
            }

            googleAuthPending = false;
        } else {
            if (requestCode == 1234) {
                googleAuthPending = false;
            }
            if (data != null && Session.getActiveSession() != null) {
                Session.getActiveSession().onActivityResult(this, requestCode,
                        resultCode, data);
            }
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
        overridePendingTransition(0, R.anim.slide_right_out);
    }

    /** {@inheritDoc} */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(0, R.anim.slide_right_out);
    }

    /** {@inheritDoc} */
    @Override
    public void finish() {
        super.finish();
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

        if (loginTask == null || loginTask.getStatus() == AsyncTask.Status.FINISHED) {
            loginTask = new LoginActivity$LoginTask(this);
        }

        loginTask.execute(new String[]{emailView.getText().toString(), passwordView.getText().toString()});
    }



    /** {@inheritDoc} */
    @Override
    public final void onConnected(Bundle bundle) {
        if (signInRequested &&
            !googleTokenObtained &&
            !googleAuthPending) new LoginActivity$LoginGoogleTask(this).execute(new String[0]);
    }

    /** {@inheritDoc} */
    @Override
    public final void onConnectionSuspended(int cause) {

    }

    public final String getGoogleAuthToken() {
        Bundle appActivities = new Bundle();
        appActivities.putString("request_visible_actions", "");
        String scope = String.format("oauth2:server:client_id:%s:api_scope:%s", "YOUR_CLIENT_ID.apps.googleusercontent.com",
                TextUtils.join(" ", Arrays.asList(new String[]{"https://www.googleapis.com/auth/plus.login",
                    "https://www.googleapis.com/auth/userinfo.email"})
                        ));
        String code = null;
        try {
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
            if (emailView.getText().toString().isEmpty()) {
                Toast.makeText(this, "Please enter email above", Toast.LENGTH_LONG).show();
                return;
            }
            if (resetTask != null && resetTask.getStatus() == AsyncTask.Status.RUNNING) {
                resetTask.cancel(true);
            }

            resetTask = new LoginActivity$ResetTask(this);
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
        if (googleApiClient != null) googleApiClient.connect();
    }

    /** {@inheritDoc} */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    public final void submitSocialLogin(String params) {
        progressView.setVisibility(View.VISIBLE);
        AndroidObservable.bindActivity(this, Observable.create(new SocialLoginOnSubscribe(this, params)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LoginResultObserver(this));
    }

}
