package cir.ca.utils;

import android.content.Context;
import android.content.Intent;

import cir.ca.services.RegisterIntentService;

public class GCMUtils {

    /**
     * Sends this device's push registration to the server, again even if sent before when force
     * is set. The service sends it only once a push token has been stored under "push"; no push
     * service is linked into this build, so none is stored here.
     */
    public static void register(Context context, boolean force) {
        context.startService(new Intent(context, RegisterIntentService.class).putExtra("force", force));
    }
}
