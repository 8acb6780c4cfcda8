// Stand-in for the watch SDK's notification event table (the SmartExtension SDK is not served;
// its names here are the obfuscated ones the app's files use). Rows the app inserts at this
// address land in the host's provider, aef/HostProvider.
package com.sonyericsson.extras.liveware.a.a;

import android.net.Uri;

public class b {

    /** The host's notification events. */
    public static final Uri a_3 = Uri.parse("content://com.sonyericsson.extras.liveware.aef.notification/event");
}
