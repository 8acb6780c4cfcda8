// A small stand-in for the help-desk SDK's internals, written for this app: told that the profile
// or issue could not be stored, it says so and leaves the screen open for another try.
package com.helpshift;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

class ProfileErrorHandler extends Handler {

    private final HSAddProfile activity;

    ProfileErrorHandler(HSAddProfile activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        Toast.makeText(activity, ResLookup.getString(activity, "hs_issue_error_msg"), Toast.LENGTH_SHORT).show();
    }
}
