// A small stand-in for the help-desk SDK's internals, written for this app: gives a help-desk
// screen its session. There is no server: a sync hands the stored issues straight back.
package com.helpshift;

import android.app.Activity;
import android.os.Handler;

public class HSContext {

    public HSSession session;
    public AttachmentSender sender;

    public HSContext(Activity activity) {
        session = new HSSession(activity.getApplicationContext());
        sender = new AttachmentSender();
    }

    /**
     * Tells onSuccess that the stored issues are current. onRefresh would hear of newer issues from
     * a server; the issues kept on this machine are never newer, so it is not called.
     */
    public void sync(Handler onSuccess, Handler onRefresh) {
        onSuccess.sendEmptyMessage(0);
    }

    public void pause() {
    }

    public void resume() {
    }
}
