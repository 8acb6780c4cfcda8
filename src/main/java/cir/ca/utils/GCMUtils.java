/*
 * Gets this device's push token, saves it in the "circa" preferences and then starts
 * RegisterIntentService with the force flag. The service is started even when getting the token
 * fails.
 */
package cir.ca.utils;

import android.content.Context;
import android.content.Intent;

import cir.ca.services.RegisterIntentService;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public class GCMUtils {

    /** The project that sends this app's pushes (a placeholder, as the app's other client ids). */
    private static final String SENDER_ID = "YOUR_SENDER_ID";

    /**
     * Registers this device for pushes, stores the push token under "push" where
     * RegisterIntentService reads it, and has the service send it to the server, again even if
     * sent before when force is set. Without a token the service sends nothing.
     */
    public static void register(Context context, boolean force) {
        try {
            // GoogleCloudMessaging.register blocks on network I/O, so this method must not run on
            // the main thread.
            String token = GoogleCloudMessaging.getInstance(context).register(SENDER_ID);
            // commit writes synchronously, so the token is stored before the service below starts
            // and reads it.
            context.getSharedPreferences("circa", Context.MODE_PRIVATE).edit().putString("push", token).commit();
        } catch (IOException e) {
            // On IOException the token stored earlier, if any, stays unchanged.
            e.printStackTrace();
        }
        context.startService(new Intent(context, RegisterIntentService.class).putExtra("force", force));
    }
}
