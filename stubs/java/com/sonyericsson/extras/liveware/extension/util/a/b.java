// Stand-in for the watch SDK's list item (the SmartExtension SDK is not served; obfuscated names
// as the app's files use them).
package com.sonyericsson.extras.liveware.extension.util.a;

import android.os.Bundle;

public class b {

    /** The list view the item belongs to. */
    public int a;

    /** The item's layout. */
    public int b;

    /** The item's id. */
    public int c;

    /** The item's position in the list. */
    public int d;

    /** What goes into the item's views, one bundle per view. */
    public Bundle[] e;
}
