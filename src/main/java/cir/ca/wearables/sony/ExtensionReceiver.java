/*
 * Forwards every broadcast it receives to SampleExtensionService by retargeting the same intent,
 * so its action and extras go along unchanged.
 */
package cir.ca.wearables.sony;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives incoming requests and forwards them to SampleExtensionService.
 */
public class ExtensionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        intent.setClass(context, SampleExtensionService.class);
        context.startService(intent);
    }
}
