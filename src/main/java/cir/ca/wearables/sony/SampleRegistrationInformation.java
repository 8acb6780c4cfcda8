/*
 * Supplies the watch host with this extension's registration: required API levels, name, icons,
 * configuration activity, one notification source and the supported display size. The source's
 * extension_specific_id, CIRCA_NEWS, is the id SampleExtensionService looks up before inserting
 * events. The extension_key comes from SampleExtensionService.EXTENSION_KEY, so both sides share
 * one value.
 */
package cir.ca.wearables.sony;

import android.content.ContentValues;
import android.content.Context;

import cir.ca.MainActivity;
import cir.ca.R;

import com.sonyericsson.extras.liveware.extension.util.ExtensionHelper;
import com.sonyericsson.extras.liveware.extension.util.registration.RegistrationInformation;

import java.util.ArrayList;
import java.util.List;

/**
 * The sample registration information.
 */
public class SampleRegistrationInformation extends RegistrationInformation {

    /**
     * The Context
     */
    final Context mContext;

    /**
     * Creates an instance of the registration information.
     *
     * @param context The context.
     */
    protected SampleRegistrationInformation(final Context context) {
        // A null context is rejected up front because every configuration method resolves
        // resources and the package name through it.
        if (context == null) {
            throw new IllegalArgumentException("context == null");
        }
        mContext = context;
    }

    @Override
    public boolean controlInterceptsBackButton() {
        return true;
    }

    @Override
    public int getRequiredControlApiVersion() {
        return 2;
    }

    @Override
    public int getRequiredNotificationApiVersion() {
        return 2;
    }

    @Override
    public int getRequiredSensorApiVersion() {
        return 0;
    }

    @Override
    public int getRequiredWidgetApiVersion() {
        return 0;
    }

    /**
     * Names MainActivity as the configuration activity and uses one drawable for the large,
     * standard and 48 px icons.
     */
    @Override
    public ContentValues getExtensionRegistrationConfiguration() {
        String extensionIcon = ExtensionHelper.getResourceUri(mContext,
                R.drawable.newest_icon);

        String bigIcon = ExtensionHelper.getResourceUri(mContext,
                R.drawable.newest_icon);
        ContentValues values = new ContentValues();
        values.put("configurationActivity",
                MainActivity.class.getName());
        values.put("configurationText",
                "Configure Newsline Wearable");
        values.put("name", "Newsline News");
        values.put("extension_key", SampleExtensionService.EXTENSION_KEY);
        values.put("iconLargeUri",
                bigIcon);
        values.put("extensionIconUri",
                extensionIcon);
        values.put("extension48PxIconUri",
                extensionIcon);
        values.put("launchMode",
                1);
        // Taken from getRequiredNotificationApiVersion so the two values cannot disagree.
        values.put("notificationApiVersion",
                getRequiredNotificationApiVersion());
        values.put("packageName",
                mContext.getPackageName());

        return values;
    }

    /**
     * Registers exactly one source.
     */
    @Override
    public ContentValues[] getSourceRegistrationConfigurations() {
        List<ContentValues> registrationValues = new ArrayList<>();

        // addData passes this same id to getSourceId. Renaming it here alone would make addData
        // find no source and insert nothing.
        registrationValues.add(getSourceRegistrationConfiguration("CIRCA_NEWS"));

        return registrationValues.toArray(
                new ContentValues[ registrationValues.size() ]);
    }

    /**
     * Get basic source registration configuration.
     *
     * @param extensionSpecificId The extension specific ID.
     * @return The configuration.
     */
    public ContentValues getSourceRegistrationConfiguration(final String extensionSpecificId) {

        // All three icon URIs resolve to the same drawable.
        String extensionIconUri = ExtensionHelper.getResourceUri(mContext,
                R.drawable.newest_icon);

        String iconUri1 = ExtensionHelper.getResourceUri(mContext,
                R.drawable.newest_icon);

        String iconUri2 = ExtensionHelper.getResourceUri(mContext,
                R.drawable.newest_icon);

        ContentValues values = new ContentValues();
        values.put("enabled", true);
        values.put("iconUri1", iconUri1);
        values.put("iconUri2", iconUri2);
        values.put("iconUriBlackWhite", extensionIconUri);
        // Stamped with the time of each call, so repeated registrations carry different update
        // times.
        values.put("updateTime", System.currentTimeMillis());
        values.put("name", "Newsline News");
        values.put("extension_specific_id", extensionSpecificId);
        values.put("packageName", mContext.getPackageName());
        values.put("textToSpeech", "Text To Speech");
        // Labels and icons of the two notification actions; onViewEvent dispatches on these same
        // action_1 and action_2 names.
        values.put("action_1", "ACTION 1");
        values.put("action_2", "ACTION 2");
        values.put("action_icon_1", ExtensionHelper.getResourceUri(mContext, R.drawable.actions_view_in_phone));
        values.put("action_icon_2", ExtensionHelper.getResourceUri(mContext, R.drawable.actions_reply));
        return values;
    }

    /**
     * Requires both width and height to equal the sizes ControlManagerSmartWatch2 reports; if
     * either differs, the result is false.
     */
    @Override
    public boolean isDisplaySizeSupported(int width, int height) {
        return ((width == ControlManagerSmartWatch2.getSupportedControlWidth(mContext)) && (height == ControlManagerSmartWatch2.getSupportedControlHeight(mContext)));
    }
}
