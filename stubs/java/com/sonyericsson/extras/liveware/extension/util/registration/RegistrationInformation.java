// Stand-in for the watch SDK's registration information (the SmartExtension SDK is not served):
// what an extension tells the host about itself.
// ExtensionService reads it when it registers with the host.
package com.sonyericsson.extras.liveware.extension.util.registration;

import android.content.ContentValues;

public abstract class RegistrationInformation {

    public abstract int getRequiredControlApiVersion();

    public abstract int getRequiredNotificationApiVersion();

    public abstract int getRequiredSensorApiVersion();

    public abstract int getRequiredWidgetApiVersion();

    public abstract ContentValues getExtensionRegistrationConfiguration();

    public abstract ContentValues[] getSourceRegistrationConfigurations();

    public abstract boolean isDisplaySizeSupported(int width, int height);

    public abstract boolean controlInterceptsBackButton();
}
