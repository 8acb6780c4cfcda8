// A small stand-in for the help-desk SDK's internals, written for this app: the profile screen's
// submit button. It checks the e-mail, keeps it, files the issue handed on by HSAddIssue on this
// machine and reports to the screen's result or error handler.
package com.helpshift;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

class ProfileClickListener implements View.OnClickListener {

    private final HSAddProfile activity;

    ProfileClickListener(HSAddProfile activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        EditText emailText = (EditText) activity.findViewById(ResLookup.getIdentifier(activity, "id", "hs_email"));
        String email = emailText.getText().toString().trim();
        if (!activity.emailPattern.matcher(email).matches()) {
            emailText.setError(ResLookup.getString(activity, "hs_email_invalid_msg"));
            return;
        }
        Intent intent = activity.getIntent();
        boolean stored = activity.session.saveProfile(email);
        if (stored && "createIssue".equals(intent.getStringExtra("action"))) {
            stored = activity.session.addIssue(intent.getStringExtra("issueText"));
        }
        (stored ? activity.resultHandler : activity.errorHandler).sendEmptyMessage(0);
    }
}
