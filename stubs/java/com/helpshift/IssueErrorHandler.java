// A small stand-in for the help-desk SDK's internals, written for this app: a handler HSAddIssue holds; the
// issue is filed from HSAddProfile, so nothing sends this one a message.
package com.helpshift;

import android.os.Handler;
import android.os.Looper;

class IssueErrorHandler extends Handler {

    IssueErrorHandler(HSAddIssue owner) {
        super(Looper.getMainLooper());
    }
}
