// Stand-in for the watch SDK's extension utilities as the app's watch files call them (the
// SmartExtension SDK is not served): resource addresses the host can read, and the id under which
// the host keeps one of the extension's notification sources.
package com.sonyericsson.extras.liveware.extension.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.sonyericsson.extras.liveware.aef.HostProvider;

public final class ExtensionHelper {

    private ExtensionHelper() {
    }

    public static String getResourceUri(Context context, int resourceId) {
        return ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + resourceId;
    }

    /** The host's id of the source, or -1 when the host has no such source. */
    public static long getSourceId(Context context, String extensionSpecificId) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(HostProvider.SOURCES, new String[] {"_id"},
                    "packageName = ? AND extension_specific_id = ?",
                    new String[] {context.getPackageName(), extensionSpecificId}, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
            return -1;
        } catch (SecurityException e) {
            return -1;
        } catch (IllegalArgumentException e) {
            return -1;
        } catch (SQLException e) {
            return -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
