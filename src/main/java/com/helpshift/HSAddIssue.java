/*
 * Shows a screen where the user types an issue, then passes that text on to HSAddProfile. onCreate
 * reads the launch extras (full-screen, decomp, showConvOnReportIssue, an optional starting
 * message) and may add a logo footer when the "hl" config value is "true". It pre-fills the text
 * field and wires the submit button to SubmitClickListener. startAddProfile starts the profile
 * screen for a result. When that screen returns RESULT_OK with callFinish set, this activity
 * finishes with the same result, so each screen in the chain closes in turn.
 */
package com.helpshift;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.regex.Pattern;

public class HSAddIssue extends Activity {

    HSSession session;
    HSContext context;

    /**
     * startAddProfile and onActivityResult use this same value, so the returned result is only
     * recognised while they match.
     */
    int requestCode = 1;

    ProgressDialog progressDialog;
    /**
     * Boxed and only set in onCreate; startAddProfile unboxes it, so it must not run before
     * onCreate.
     */
    Boolean decomp;
    Boolean showConvOnReport;

    /**
     * \W+ used with matches() means the whole string must be one or more non-word characters: "?!"
     * matches, "hi!" does not.
     */
    static Pattern nonWordPattern = Pattern.compile("\\W+");

    Handler uiHandler = new IssueUiHandler(this);

    /**
     * Setting callFinish tells the calling activity, which checks the same extra, to close as
     * well.
     */
    final void finishWithResult () {
        Intent intent = new Intent();
        intent.putExtra("callFinish", true);
        this.setResult(RESULT_OK, intent);
        this.finish();
    }

    public Handler submitHandler = new IssueSubmitHandler(this);


    public Handler bridgeHandler = new IssueBridgeHandler(this);

    public Handler errorHandler = new IssueErrorHandler(this);

    /**
     * HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly.
     */
    static void hideKeyboard(HSAddIssue activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    // True when the trimmed text consists only of non-word characters
    static boolean isNonWordText(HSAddIssue activity, String text) {
        // An empty or all-blank text trims to "", which does not match because + needs at least
        // one character, so it returns false.
        return nonWordPattern.matcher(text.trim()).matches();
    }

    /**
     * Reads the current text of the hs_issueDetail field into a map under the single key
     * "issueText".
     */
    final HashMap collectIssueText () {
        TextView issueTextView = (TextView) findViewById(ResLookup.getIdentifier(this, "id", "hs_issueDetail"));
        String issueText = issueTextView.getText().toString();
        HashMap issue = new HashMap();
        issue.put("issueText", issueText);
        return issue;
    }

    static void showIssueFiledToast(HSAddIssue activity) {
        Toast toast = Toast.makeText(activity, ResLookup.getString(activity, "hs_issue_filed_msg"), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
    }

    /**
     * Copies the issue text and the flags this activity received into the HSAddProfile intent, so
     * that screen behaves the same way.
     */
    static void startAddProfile(HSAddIssue activity) {
        Intent intent = new Intent(activity, HSAddProfile.class);
        HashMap issue = activity.collectIssueText();
        intent.putExtra("action", "createIssue");
        intent.putExtra("issueText", (String) issue.get("issueText"));
        intent.putExtra("decomp", activity.decomp);
        intent.putExtra("showConvOnReportIssue", activity.showConvOnReport);
        intent.putExtra("showInFullScreen", DrawableLoader.isFullScreen(activity));
        // With decomp set, HSAddProfile is not kept in the back stack once the user leaves it.
        if (activity.decomp) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        }
        activity.startActivityForResult(intent, activity.requestCode);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data!=null) {
            Boolean callFinish = data.getBooleanExtra("callFinish", false);
            // All three checks must pass. A result with no callFinish, or a cancelled one, leaves
            // this screen open for editing.
            if (requestCode == this.requestCode && resultCode == RESULT_OK && callFinish) {
                finishWithResult();
                this.finish();
            }
        }
    }

    @Override
    public void onBackPressed () {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        Intent callingIntent = this.getIntent();
        Bundle callingBundle = callingIntent.getExtras();
        // Requires the launching intent to carry extras; getExtras() returns null otherwise and
        // this call would throw.
        Boolean isRoot = Boolean.valueOf(callingBundle.getBoolean("showInFullScreen"));
        if (isRoot) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setContentView(ResLookup.getIdentifier(this, "layout", "hs_add_issue"));
        // Requires AppConfig to hold "hl"; only the exact string "true" adds the logo.
        if (((String) AppConfig.config.get("hl")).equals("true")) {
            LinearLayout hsFooter = (LinearLayout) findViewById(ResLookup.getIdentifier(this, "id", "hs_addIssueFooter"));
            ImageView logoImage = new ImageView(HSAddIssue.this);
            logoImage.setImageDrawable(DrawableLoader.loadDrawable(HSAddIssue.this, (String) HSConfig.values.get("newHSLogo")));
            logoImage.setBackgroundResource(android.R.color.black);
            hsFooter.addView(logoImage);
        }
        this.context = new HSContext(this);
        this.session  = context.session;
        AttachmentSender sender = context.sender;

        Bundle extras = getIntent().getExtras();
        decomp = extras.getBoolean("decomp", false);
        showConvOnReport = extras.getBoolean("showConvOnReportIssue");

        String issueText = "";
        if (extras != null) {
            issueText = extras.getString("message");
            // Capitalises only the first character, e.g. "app crashes" becomes "App crashes". A
            // null or blank message becomes "".
            if (issueText != null && !(issueText.trim().equals(""))) {
                issueText = issueText.substring(0,1).toUpperCase() + issueText.substring(1);
            }
            else {
                issueText = "";
            }
        }
        TextView txt = (TextView) findViewById(ResLookup.getIdentifier(this, "id", "hs_issueDetail"));
        txt.setText(issueText);
        txt.requestFocus();

        // Opens the soft keyboard with the screen, because the issue field already has focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        Button submitButton = (Button) findViewById(ResLookup.getIdentifier(HSAddIssue.this, "id", "hs_submitIssueBtn"));
        submitButton.setOnClickListener(new SubmitClickListener(HSAddIssue.this));

        findViewById(ResLookup.getIdentifier(this, "id", "hs_activityHeaderText"));

    }

    @Override
    public void onPause () {
        super.onPause();
        // The null check covers the case where no dialog was ever shown. Dismissing on pause keeps
        // the dialog from outliving the visible window.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
