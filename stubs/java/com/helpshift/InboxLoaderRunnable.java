// A small stand-in for the help-desk SDK's internals, written for this app: the inbox's loader
// thread. It reloads the stored issues now and every half minute until HSInbox.stopLoader quits
// its looper.
package com.helpshift;

import android.os.Handler;
import android.os.Looper;

class InboxLoaderRunnable implements Runnable {

    static final long RELOAD_MS = 30000;

    private final HSInbox inbox;

    InboxLoaderRunnable(HSInbox inbox) {
        this.inbox = inbox;
    }

    @Override
    public void run() {
        Looper.prepare();
        final Handler loader = new Handler();
        inbox.loaderHandler = loader;
        loader.post(new Runnable() {
            @Override
            public void run() {
                inbox.issuesHandler.sendEmptyMessage(0);
                loader.postDelayed(this, RELOAD_MS);
            }
        });
        Looper.loop();
    }
}
