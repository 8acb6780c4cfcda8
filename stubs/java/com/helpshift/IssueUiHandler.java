// A small stand-in for the help-desk SDK's internals, written for this app: a handler HSAddIssue holds;
// nothing on this machine sends it a message.
package com.helpshift;

import android.os.Handler;
import android.os.Looper;

class IssueUiHandler extends Handler {

    IssueUiHandler(HSAddIssue owner) {
        super(Looper.getMainLooper());
    }
}
