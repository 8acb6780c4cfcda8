// Stand-in for the watch SDK's extension utilities as Wearables calls them (the SmartExtension
// SDK is not served); a second copy of ExtensionHelper's two members.
package com.sonyericsson.extras.liveware.extension.util;

import android.content.Context;

public final class WearableUtils {

    private WearableUtils() {
    }

    public static String getResourceUri(Context context, int resourceId) {
        return ExtensionHelper.getResourceUri(context, resourceId);
    }

    public static long getSourceId(Context context, String extensionSpecificId) {
        return ExtensionHelper.getSourceId(context, extensionSpecificId);
    }
}
