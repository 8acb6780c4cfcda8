// Stand-in for the watch SDK's device information helper (the SmartExtension SDK is not served;
// obfuscated names as the app's files use them). The only device here is a SmartWatch 2, run by
// its own host app, with a 220 x 176 pixel control display.
package com.sonyericsson.extras.liveware.extension.util.registration;

import android.content.Context;

public class b {

    public static final String SMARTWATCH_2_HOST = "com.sonymobile.smartconnect.smartwatch2";
    public static final int SMARTWATCH_2_WIDTH = 220;
    public static final int SMARTWATCH_2_HEIGHT = 176;

    /** Whether the host app runs a SmartWatch 2 with its control screen. */
    public static boolean a(Context context, String hostAppPackageName) {
        return SMARTWATCH_2_HOST.equals(hostAppPackageName);
    }
}
