// A small stand-in for the help-desk SDK's internals, written for this app: told by HSContext.sync
// that the stored issues are current, it shows them in the inbox.
package com.helpshift;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class InboxSyncHandler extends Handler {

    private final HSInbox inbox;

    InboxSyncHandler(HSInbox inbox) {
        super(Looper.getMainLooper());
        this.inbox = inbox;
    }

    @Override
    public void handleMessage(Message msg) {
        HSInbox.showIssues(inbox);
    }
}
