// Stand-in for the watch SDK's control extension (the SmartExtension SDK is not served). The
// callbacks are called by ExtensionService when the host sends its intents; what the control shows
// on the watch goes to the host as broadcasts (addressed to the host's package, with the host
// permission), so it can be read back.
package com.sonyericsson.extras.liveware.extension.util.control;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class ControlExtension {

    public static final String HOSTAPP_PERMISSION = "com.sonyericsson.extras.liveware.aef.HOSTAPP_PERMISSION";

    /** Sent to the host. */
    public static final String PROCESS_LAYOUT = "com.sonyericsson.extras.aef.control.PROCESS_LAYOUT";
    public static final String LIST_COUNT = "com.sonyericsson.extras.aef.control.LIST_COUNT";
    public static final String LIST_MOVE = "com.sonyericsson.extras.aef.control.LIST_MOVE";
    public static final String LIST_ITEM = "com.sonyericsson.extras.aef.control.LIST_ITEM";
    public static final String MENU_SHOW = "com.sonyericsson.extras.aef.control.MENU_SHOW";
    public static final String STOP_REQUEST = "com.sonyericsson.extras.aef.control.STOP_REQUEST";

    protected Context mContext;
    protected String mHostAppPackageName;

    public ControlExtension(Context context, String hostAppPackageName) {
        mContext = context;
        mHostAppPackageName = hostAppPackageName;
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onKey(int action, int keyCode, long timeStamp) {
    }

    public void onListItemClick(ControlListItem listItem, int clickType, int itemLayoutReference) {
    }

    public void onListItemSelected(ControlListItem listItem) {
    }

    public void onListRefreshRequest(int layoutReference) {
    }

    public void onMenuItemSelected(int menuItem) {
    }

    public void onObjectClick(ControlObjectClickEvent objectClickEvent) {
    }

    public void onRequestListItem(int layoutReference, int listItemPosition) {
    }

    protected void showLayout(int layoutId, Bundle[] layoutData) {
        Intent intent = new Intent(PROCESS_LAYOUT);
        intent.putExtra("data_xml_layout", layoutId);
        intent.putExtra("layout_data", layoutData);
        sendToHostApp(intent);
    }

    protected void sendListCount(int layoutReference, int listCount) {
        Intent intent = new Intent(LIST_COUNT);
        intent.putExtra("layout_reference", layoutReference);
        intent.putExtra("list_count", listCount);
        sendToHostApp(intent);
    }

    protected void sendListPosition(int layoutReference, int listPosition) {
        Intent intent = new Intent(LIST_MOVE);
        intent.putExtra("layout_reference", layoutReference);
        intent.putExtra("list_item_position", listPosition);
        sendToHostApp(intent);
    }

    protected void sendListItem(ControlListItem item) {
        Intent intent = new Intent(LIST_ITEM);
        intent.putExtra("layout_reference", item.layoutReference);
        intent.putExtra("data_xml_layout", item.dataXmlLayout);
        intent.putExtra("list_item_id", item.listItemId);
        intent.putExtra("list_item_position", item.listItemPosition);
        intent.putExtra("layout_data", item.layoutData);
        sendToHostApp(intent);
    }

    protected void showMenu(Bundle[] menuItems) {
        Intent intent = new Intent(MENU_SHOW);
        intent.putExtra("menu_item_list", menuItems);
        sendToHostApp(intent);
    }

    protected void stopRequest() {
        sendToHostApp(new Intent(STOP_REQUEST));
    }

    private void sendToHostApp(Intent intent) {
        intent.putExtra("aea_package_name", mContext.getPackageName());
        intent.setPackage(mHostAppPackageName);
        mContext.sendBroadcast(intent, HOSTAPP_PERMISSION);
    }
}
