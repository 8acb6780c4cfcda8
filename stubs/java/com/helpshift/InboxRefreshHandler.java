// A small stand-in for the help-desk SDK's internals, written for this app: the handler HSInbox gives HSContext.sync
// for newer issues from a server; with the issues kept on this machine it gets no message.
package com.helpshift;

import android.os.Handler;
import android.os.Looper;

class InboxRefreshHandler extends Handler {

    InboxRefreshHandler(HSInbox owner) {
        super(Looper.getMainLooper());
    }
}
