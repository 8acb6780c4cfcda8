/*
 * Checks sign-in, sign-up, password reset and sign-out through LoginActivity and LogoutActivity
 * against a local server started fresh for each test. Each test types into the form or calls the
 * Facebook and Google callbacks, then runs pending main-looper work. It then reads the activity
 * result, the stored user, the latest toast or the banner fragment. Google results are handed to
 * onActivityResult by hand in place of the account chooser.
 */
package cir.ca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.facebook.FacebookRequestError;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.google.android.gms.common.api.GoogleApiClient;

import cir.ca.models.Sturb;
import cir.ca.services.CircaRestClient;
import cir.ca.services.RegisterIntentService;
import cir.ca.services.UserService;

import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private LocalServer server;
    private Application app;

    @Before
    public void start() {
        // Every test starts against the local server as a new user with no saved session, and stop
        // shuts that server after each test.
        server = StartApp.startAsNewUser();
        // Runs AsyncTask work inline on the calling thread, so the network call behind a click has
        // finished by the time idle returns.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stop() {
        server.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void signUp() throws Exception {
        // Registers the account straight through the REST client, with the @ written as %40
        // because the body is form-encoded.
        new CircaRestClient(app).requestJson("auth/register", "email=ann%40example.com&password=pw1&name=Ann");
    }

    private static LoginActivity open() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        idle();
        return activity;
    }

    /**
     * Fills both fields and taps done, returning the activity so its result, toasts and banner can
     * be read.
     */
    private static LoginActivity signIn(String email, String password) {
        LoginActivity activity = open();
        ((EditText) activity.findViewById(R.id.email)).setText(email);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.done_button).performClick();
        idle();
        return activity;
    }

    @Test
    public void rightPasswordSavesTheUserAndRegistersForPush() throws Exception {
        signUp();
        LoginActivity activity = signIn("ann@example.com", "pw1");
        assertTrue(activity.isFinishing());
        // A successful sign-in finishes the activity with result code 200.
        assertEquals(200, shadowOf(activity).getResultCode());
        assertNotNull(UserService.getAuthToken(app));

        // Sign-in starts the push registration service, which is run here by hand and must leave
        // the regged flag set in the circa preferences.
        Intent push = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(RegisterIntentService.class, push).create().handleIntent();
        assertTrue(app.getSharedPreferences("circa", 0).getBoolean("regged", false));
    }

    @Test
    public void wrongPasswordShowsTheMessageInTheBanner() throws Exception {
        signUp();
        LoginActivity activity = signIn("ann@example.com", "nope");
        assertFalse(activity.isFinishing());
        assertNull(UserService.getAuthToken(app));
        // A rejected password keeps the screen open, stores no token and shows the server's
        // message in the banner fragment.
        Fragment banner = activity.getSupportFragmentManager().findFragmentByTag("banner");
        assertFalse(banner.isHidden());
        assertEquals("Invalid username or password",
                ((TextView) banner.getView().findViewById(R.id.text_view)).getText().toString());
    }

    @Test
    public void timeZoneOffsetSentWithTheSignInIsInSeconds() {
        // A zone half an hour off the hour; the client keeps the offset it works out first.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        // The offset is cached in a static field, so it is cleared before the call and again
        // afterward to keep the zone change from reaching other tests.
        ReflectionHelpers.setStaticField(CircaRestClient.class, "timezoneOffset", null);
        try {
            // Kolkata is five and a half hours ahead of UTC, and 5.5 × 3600 gives 19800 seconds.
            assertEquals("19800", CircaRestClient.getTimezoneOffset());
        } finally {
            TimeZone.setDefault(zone);
            ReflectionHelpers.setStaticField(CircaRestClient.class, "timezoneOffset", null);
        }
    }

    @Test
    public void malformedEmailOrEmptyPasswordIsRefusedOnTheForm() {
        // A valid email with an empty password is refused without any toast, while a malformed
        // email with a password then gets the Invalid Email toast.
        LoginActivity activity = signIn("ann@example.com", "");
        assertNull(ShadowToast.getLatestToast());
        ((EditText) activity.findViewById(R.id.email)).setText("ann.example.com");
        ((EditText) activity.findViewById(R.id.password)).setText("pw1");
        activity.findViewById(R.id.done_button).performClick();
        idle();
        assertEquals("Invalid Email", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void resetPasswordNeedsAnEmailAndSendsIt() throws Exception {
        signUp();
        LoginActivity activity = open();
        // Tapping forgot password with an empty email field only shows a prompt toast.
        activity.findViewById(R.id.forgot_password).performClick();
        assertEquals("Please enter email above", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.email)).setText("ann@example.com");
        activity.findViewById(R.id.forgot_password).performClick();
        idle();
        assertEquals("Password reset please check your E-Mail", ShadowToast.getTextOfLatestToast());
        // With the server out of reach, the banner says so.
        server.stop();
        activity.findViewById(R.id.forgot_password).performClick();
        idle();
        // With the server stopped, the error is expected in the banner rather than as a toast.
        Fragment banner = activity.getSupportFragmentManager().findFragmentByTag("banner");
        assertEquals("Connection Error", ((TextView) banner.getView().findViewById(R.id.text_view)).getText().toString());
    }

    @Test
    public void facebookSignInOfAnUnknownUserRegistersIt() throws Exception {
        LoginActivity activity = open();
        // With no account behind the Facebook id, the tap must register one and finish with 200,
        // and a second login with that id must then succeed.
        activity.findViewById(R.id.facebook_login_button).performClick();
        idle();
        assertEquals(200, shadowOf(activity).getResultCode());
        assertEquals("facebook", UserService.getUserType(app));
        JSONObject again = new CircaRestClient(app).loginWithFacebook(UserService.getFbShareUid(app), "token");
        assertFalse(again.has("error"));
    }

    @Test
    public void signOutClearsTheUserAndTheStoredStories() throws Exception {
        signUp();
        signIn("ann@example.com", "pw1");
        String token = UserService.getAuthToken(app);
        // Launching and settling the main activity loads stories, so logout has stored rows to
        // clear.
        StartApp.settle(StartApp.launch().get(), 6);
        assertFalse(new Select().from(Sturb.class).execute().isEmpty());

        LogoutActivity activity = Robolectric.buildActivity(LogoutActivity.class).setup().get();
        idle();
        // Logout finishes with 666 and removes the token and every Sturb row, and the server must
        // reject the old token afterward.
        assertEquals(666, shadowOf(activity).getResultCode());
        assertNull(UserService.getAuthToken(app));
        assertEquals(0, new Select().from(Sturb.class).execute().size());
        JSONObject check = new CircaRestClient(app).requestJson("auth/validate", "auth_token=" + token);
        assertTrue(check.has("error"));
    }

    @Test
    public void facebookAccountWithoutEmailSignsIn() {
        LoginActivity activity = open();
        Session session = new Session.Builder(activity).build();
        session.openForRead(new Session.OpenRequest(activity));
        // Facebook answers "me" without the email the user did not share.
        GraphUser noEmail = new GraphUser("100000000000002", "Lee Example", "Lee", "Example", null);
        // The me-request callback is called directly with a user whose email is null and a
        // response built with no request error, so sign-in has to go on without an email.
        new FacebookMeCallback(new FacebookSessionCallback(activity), session).onCompleted(noEmail,
                ReflectionHelpers.callConstructor(Response.class, ClassParameter.from(FacebookRequestError.class, null)));
        idle();
        assertEquals(200, shadowOf(activity).getResultCode());
        assertEquals("facebook", UserService.getUserType(app));
    }

    /** Google sign-in: the user taps the button and picks the account in the chooser Play services shows. */
    private LoginActivity signInWithGoogle() {
        LoginActivity activity = open();
        activity.findViewById(R.id.google_button).performClick();
        assertNotNull(shadowOf(activity).getLastIntentSenderRequest());
        // Request code 0 with RESULT_OK takes the place of the account picked in the chooser.
        activity.onActivityResult(0, Activity.RESULT_OK, null);
        idle();
        return activity;
    }

    @Test
    public void googleSignInSavesTheGoogleUser() {
        LoginActivity activity = signInWithGoogle();
        assertEquals(200, shadowOf(activity).getResultCode());
        assertEquals("google", UserService.getUserType(app));
    }

    @Test
    public void googleSignOutAsksForTheAccountAgainWhenPlayServicesNeedsIt() {
        signInWithGoogle();
        // Play services no longer has the account chosen for the app.
        GoogleApiClient.clearAccount(app);
        LogoutActivity activity = Robolectric.buildActivity(LogoutActivity.class,
                new Intent(app, LogoutActivity.class).putExtra("google", true)).setup().get();
        idle();
        assertNotNull(shadowOf(activity).getLastIntentSenderRequest());
        // Code 9000 with RESULT_OK answers the renewed account request, after which logout must
        // finish with 666 and clear the token.
        activity.onActivityResult(9000, Activity.RESULT_OK, null);
        idle();
        assertEquals(666, shadowOf(activity).getResultCode());
        assertNull(UserService.getAuthToken(app));
    }
}
