// Stand-in for Play services' GoogleCloudMessaging (GCM), a push service that can't be had here:
// registering answers at once, without any network, with this app's push token on this device,
// the same each time.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;

public class GoogleCloudMessaging {
    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    public String register(String... senderIds) throws IOException {
        if (senderIds.length == 0) {
            throw new IOException("MISSING_SENDER");
        }
        String key = context.getPackageName() + Arrays.toString(senderIds);
        // The token depends only on the package name and the sender ids, so it never changes; real
        // GCM gets its token from the network.
        return "push-" + UUID.nameUUIDFromBytes(key.getBytes("UTF-8"));
    }
}
