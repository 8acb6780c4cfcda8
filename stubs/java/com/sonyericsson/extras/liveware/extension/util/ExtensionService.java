// Stand-in for the watch SDK's extension service (the SmartExtension SDK is not served; some of
// its other classes keep the obfuscated names the app's files use). The host's intents reach it
// through the app's receiver: it registers the extension and its notification sources with the
// host's providers, runs one control per host and hands the control and notification events to
// the app's code.
package com.sonyericsson.extras.liveware.extension.util;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.SQLException;
import android.os.IBinder;

import com.sonyericsson.extras.liveware.aef.HostProvider;
import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;
import com.sonyericsson.extras.liveware.extension.util.control.ControlListItem;
import com.sonyericsson.extras.liveware.extension.util.control.ControlObjectClickEvent;
import com.sonyericsson.extras.liveware.extension.util.registration.RegistrationInformation;

import java.util.HashMap;
import java.util.Map;

public abstract class ExtensionService extends Service {

    public static final String REGISTER_REQUEST = "com.sonyericsson.extras.liveware.aef.registration.EXTENSION_REGISTER_REQUEST";
    public static final String ACCESSORY_CONNECTION = "com.sonyericsson.extras.liveware.aef.registration.ACCESSORY_CONNECTION";
    public static final String VIEW_EVENT_DETAIL = "com.sonyericsson.extras.liveware.aef.notification.VIEW_EVENT_DETAIL";
    public static final String CONTROL = "com.sonyericsson.extras.aef.control.";
    public static final String START = CONTROL + "START";
    public static final String RESUME = CONTROL + "RESUME";
    public static final String PAUSE = CONTROL + "PAUSE";
    public static final String STOP = CONTROL + "STOP";
    public static final String KEY_EVENT = CONTROL + "KEY_EVENT";
    public static final String MENU_ITEM_SELECTED = CONTROL + "MENU_ITEM_SELECTED";
    public static final String OBJECT_CLICK_EVENT = CONTROL + "OBJECT_CLICK_EVENT";
    public static final String LIST_REQUEST_ITEM = CONTROL + "LIST_REQUEST_ITEM";
    public static final String LIST_REFRESH_REQUEST = CONTROL + "LIST_REFERESH_REQUEST";
    public static final String LIST_ITEM_CLICK = CONTROL + "LIST_ITEM_CLICK";
    public static final String LIST_ITEM_SELECTED = CONTROL + "LIST_ITEM_SELECTED";

    private final Map<String, ControlExtension> mControls = new HashMap<String, ControlExtension>();

    /**
     * The extension key is ignored in this stub; the SDK's service keeps it and checks it against
     * the key carried by the host's intents.
     */
    public ExtensionService(String extensionKey) {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    protected abstract RegistrationInformation getRegistrationInformation();

    protected abstract boolean keepRunningWhenConnected();

    public void onRegisterResult(boolean success) {
    }

    public ControlExtension createControlExtension(String hostAppPackageName) {
        return null;
    }

    protected void onViewEvent(Intent intent) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            handle(intent);
        }
        if (mControls.isEmpty() && !keepRunningWhenConnected()) {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    private void handle(Intent intent) {
        String action = intent.getAction();
        if (REGISTER_REQUEST.equals(action) || ACCESSORY_CONNECTION.equals(action)
                || Intent.ACTION_LOCALE_CHANGED.equals(action)) {
            onRegisterResult(register());
            return;
        }
        if (VIEW_EVENT_DETAIL.equals(action)) {
            onViewEvent(intent);
            return;
        }
        String host = intent.getStringExtra("aha_package_name");
        if (START.equals(action)) {
            ControlExtension control = createControlExtension(host);
            mControls.put(host, control);
            control.onStart();
            return;
        }
        ControlExtension control = mControls.get(host);
        if (control == null) {
            return;
        }
        if (RESUME.equals(action)) {
            control.onResume();
        } else if (PAUSE.equals(action)) {
            control.onPause();
        } else if (STOP.equals(action)) {
            control.onStop();
            mControls.remove(host);
        } else if (KEY_EVENT.equals(action)) {
            control.onKey(intent.getIntExtra("key_action", 0), intent.getIntExtra("key_code", 0),
                    intent.getLongExtra("timestamp", 0));
        } else if (MENU_ITEM_SELECTED.equals(action)) {
            control.onMenuItemSelected(intent.getIntExtra("menu_item_id", -1));
        } else if (OBJECT_CLICK_EVENT.equals(action)) {
            // Passes an event with no data in this stub, whereas the SDK builds the event from the
            // intent's click type, layout reference and time stamp.
            control.onObjectClick(new ControlObjectClickEvent());
        } else if (LIST_REQUEST_ITEM.equals(action)) {
            control.onRequestListItem(intent.getIntExtra("layout_reference", -1),
                    intent.getIntExtra("list_item_position", -1));
        } else if (LIST_REFRESH_REQUEST.equals(action)) {
            control.onListRefreshRequest(intent.getIntExtra("layout_reference", -1));
        } else if (LIST_ITEM_CLICK.equals(action)) {
            control.onListItemClick(listItem(intent), intent.getIntExtra("click_type", 0),
                    intent.getIntExtra("list_item_layout_reference", -1));
        } else if (LIST_ITEM_SELECTED.equals(action)) {
            control.onListItemSelected(listItem(intent));
        }
    }

    private static ControlListItem listItem(Intent intent) {
        ControlListItem item = new ControlListItem();
        item.layoutReference = intent.getIntExtra("layout_reference", -1);
        item.listItemId = intent.getIntExtra("list_item_id", -1);
        item.listItemPosition = intent.getIntExtra("list_item_position", -1);
        return item;
    }

    /**
     * Tells the host about the extension: its registration values, the API levels it needs (the
     * control API only when it fits the watch's display) and its notification sources.
     */
    private boolean register() {
        RegistrationInformation info = getRegistrationInformation();
        ContentResolver resolver = getContentResolver();
        String[] own = {getPackageName()};
        try {
            resolver.delete(HostProvider.EXTENSIONS, "packageName = ?", own);
            resolver.insert(HostProvider.EXTENSIONS, info.getExtensionRegistrationConfiguration());

            boolean fits = info.isDisplaySizeSupported(
                    com.sonyericsson.extras.liveware.extension.util.registration.b.SMARTWATCH_2_WIDTH,
                    com.sonyericsson.extras.liveware.extension.util.registration.b.SMARTWATCH_2_HEIGHT);
            ContentValues api = new ContentValues();
            api.put("packageName", getPackageName());
            api.put("hostAppPackageName", com.sonyericsson.extras.liveware.extension.util.registration.b.SMARTWATCH_2_HOST);
            api.put("controlApiVersion", fits ? info.getRequiredControlApiVersion() : 0);
            api.put("controlBackIntercept", info.controlInterceptsBackButton());
            api.put("notificationApiVersion", info.getRequiredNotificationApiVersion());
            api.put("sensorApiVersion", info.getRequiredSensorApiVersion());
            api.put("widgetApiVersion", info.getRequiredWidgetApiVersion());
            resolver.delete(HostProvider.API_REGISTRATIONS, "packageName = ?", own);
            resolver.insert(HostProvider.API_REGISTRATIONS, api);

            for (ContentValues source : info.getSourceRegistrationConfigurations()) {
                String[] key = {getPackageName(), source.getAsString("extension_specific_id")};
                if (resolver.update(HostProvider.SOURCES, source, "packageName = ? AND extension_specific_id = ?", key) == 0) {
                    resolver.insert(HostProvider.SOURCES, source);
                }
            }
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        } catch (SecurityException e) {
            return false;
        } catch (SQLException e) {
            return false;
        }
    }
}
