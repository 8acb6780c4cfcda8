// A small stand-in for the help-desk SDK's internals, written for this app: the issue screen's
// submit button. It refuses an empty issue, or one of only non-word characters, and otherwise
// moves on to the profile screen.
package com.helpshift;

import android.view.View;
import android.widget.TextView;

class SubmitClickListener implements View.OnClickListener {

    private final HSAddIssue activity;

    SubmitClickListener(HSAddIssue activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String text = (String) activity.collectIssueText().get("issueText");
        if (text.trim().length() == 0 || HSAddIssue.isNonWordText(activity, text)) {
            TextView issueTextView = (TextView) activity.findViewById(ResLookup.getIdentifier(activity, "id", "hs_issueDetail"));
            issueTextView.setError(ResLookup.getString(activity, "hs_issue_empty_msg"));
            return;
        }
        HSAddIssue.hideKeyboard(activity, v);
        HSAddIssue.startAddProfile(activity);
    }
}
