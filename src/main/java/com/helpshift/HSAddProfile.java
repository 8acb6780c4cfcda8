/*
 * Shows a screen for the user's email, pre-filled from the session, with submit handled by
 * ProfileClickListener and a privacy-policy line that can be tapped. It reads the same launch
 * extras as HSAddIssue: full-screen, decomp and showConvOnReportIssue. It may add a logo footer
 * when "hl" is "true". When a child it started returns RESULT_OK with callFinish, it finishes with
 * that flag too, passing the close-down back to its own caller.
 */
package com.helpshift;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.regex.Pattern;

public class HSAddProfile extends Activity {
    HSSession session;
    HSContext context;

    int requestCode = 1;

    public final Pattern emailPattern = Pattern
            .compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" +
                    "\\@" +
                    "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
                    "(" +
                    "\\." +
                    "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" +
                    ")+"
            );



    ProgressDialog progressDialog;
    Boolean decomp;

    Boolean showConvOnReport;

    /**
     * Each handler keeps a reference to this activity so that callbacks can update it.
     */
    Handler handler = new ProfileHandler(this);

    /**
     * The callFinish extra makes HSAddIssue, which checks for it, finish as well.
     */
    final void finishWithResult () {
        Intent intent = new Intent();
        intent.putExtra("callFinish", true);
        this.setResult(RESULT_OK, intent);
        this.finish();
    }

    public Handler resultHandler = new ProfileResultHandler(this);

    public Handler errorHandler = new ProfileErrorHandler(this);

    static void showIssueFiledToast(HSAddProfile activity) {
        Toast toast = Toast.makeText(activity, ResLookup.getString(activity, "hs_issue_filed_msg"), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data!=null) {
            Boolean callFinish = data.getBooleanExtra("callFinish", false);
            // Only a returned RESULT_OK that sets callFinish closes this screen; anything else
            // leaves the email form open.
            if (requestCode== this.requestCode && resultCode == RESULT_OK && callFinish) {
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
        // getExtras() must not be null here, or the getBoolean call throws.
        Boolean isRoot = Boolean.valueOf(callingBundle.getBoolean("showInFullScreen"));
        if (isRoot) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setContentView(ResLookup.getIdentifier(this, "layout", "hs_add_profile"));
        if (((String) AppConfig.config.get("hl")).equals("true")) {
            LinearLayout hsFooter = (LinearLayout) findViewById(ResLookup.getIdentifier(this, "id", "hs_addProfileFooter"));
            ImageView logoImage = new ImageView(HSAddProfile.this);
            logoImage.setImageDrawable(DrawableLoader.loadDrawable(HSAddProfile.this, (String) HSConfig.values.get("newHSLogo")));
            logoImage.setBackgroundResource(android.R.color.black);
            hsFooter.addView(logoImage);
        }

        Bundle extras = getIntent().getExtras();
        // Stored so the values received from HSAddIssue stay available to the listeners and
        // handlers of this activity.
        decomp = extras.getBoolean("decomp", false);
        showConvOnReport = extras.getBoolean("showConvOnReportIssue");

        // HSContext must be built before session is read, because the email pre-fill below uses
        // it.
        this.context = new HSContext(this);

        AttachmentSender sender = context.sender;
        session  = context.session;

        EditText email_txt = (EditText) findViewById(ResLookup.getIdentifier(this, "id", "hs_email"));

        // Pre-fills the field with the email stored in the session so a returning user need not
        // retype it.
        email_txt.setText(session.getEmail());
        Button submit = (Button) findViewById(ResLookup.getIdentifier(this, "id", "hs_submitProfileBtn"));
        submit.setOnClickListener(new ProfileClickListener(HSAddProfile.this));

        TextView txt = (TextView) findViewById(ResLookup.getIdentifier(this, "id", "hs_privacyPolicyText"));
        // Without LinkMovementMethod the anchor from Html.fromHtml would show but not respond to
        // taps.
        txt.setMovementMethod(LinkMovementMethod.getInstance());

        // The resource string needs two %s placeholders: the first gets the opening anchor tag,
        // the second the closing tag, and the text between them becomes the link.
        String privStr = String.format(ResLookup.getString(this, "hs_privacy_policy"), "<a href=\"http://www.helpshift.com/privacypolicy/\">", "</a>");
        txt.setText(Html.fromHtml(privStr));

        findViewById(ResLookup.getIdentifier(this, "id", "hs_activityHeaderText"));

    }

    @Override
    public void onPause () {
        super.onPause();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }


}
