// A small stand-in for the help-desk SDK's internals, written for this app: a handler HSInbox holds; nothing on
// this machine sends it a message.
package com.helpshift;

import android.os.Handler;
import android.os.Looper;

class InboxErrorHandler extends Handler {

    InboxErrorHandler(HSInbox owner) {
        super(Looper.getMainLooper());
    }
}
