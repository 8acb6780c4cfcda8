// A small stand-in for the help-desk SDK's internals, written for this app: the inbox's loader
// thread asks it to show the stored issues again.
package com.helpshift;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class InboxLoadedHandler extends Handler {

    private final HSInbox inbox;

    InboxLoadedHandler(HSInbox inbox) {
        super(Looper.getMainLooper());
        this.inbox = inbox;
    }

    @Override
    public void handleMessage(Message msg) {
        HSInbox.showIssues(inbox);
    }
}
