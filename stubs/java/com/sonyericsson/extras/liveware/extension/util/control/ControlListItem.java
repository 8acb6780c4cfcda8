// Stand-in for the watch SDK's list item (the SmartExtension SDK is not served).
package com.sonyericsson.extras.liveware.extension.util.control;

import android.os.Bundle;

public class ControlListItem {

    /** The list view the item belongs to. */
    public int layoutReference;

    /** The item's layout. */
    public int dataXmlLayout;

    /** The item's id. */
    public int listItemId;

    /** The item's position in the list. */
    public int listItemPosition;

    /** What goes into the item's views, one bundle per view. */
    public Bundle[] layoutData;
}
