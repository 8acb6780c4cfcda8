// A small stand-in for the help-desk SDK's internals, written for this app: told that the profile
// and issue are stored, it says so, opens the inbox when the screen was asked to show the
// conversation after the report, and closes the screen (and so HSAddIssue too).
package com.helpshift;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class ProfileResultHandler extends Handler {

    private final HSAddProfile activity;

    ProfileResultHandler(HSAddProfile activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        HSAddProfile.showIssueFiledToast(activity);
        if (activity.showConvOnReport) {
            Intent intent = new Intent(activity, HSInbox.class);
            intent.putExtra("showInFullScreen", DrawableLoader.isFullScreen(activity));
            activity.startActivity(intent);
        }
        activity.finishWithResult();
    }
}
