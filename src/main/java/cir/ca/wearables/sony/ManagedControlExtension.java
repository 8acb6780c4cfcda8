/*
 * Base for controls run by a ControlManagerSmartWatch2. Each one keeps its manager for subclasses
 * to call, and the Intent it was built from, which getIntent returns unchanged.
 */
package cir.ca.wearables.sony;

import android.content.Context;
import android.content.Intent;

import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;

/**
 * A watch screen run by ControlManagerSmartWatch2. It keeps the intent it was built from, so the
 * manager can build it again when the user comes back to it.
 */
public abstract class ManagedControlExtension extends ControlExtension {

    protected ControlManagerSmartWatch2 mControlManager;

    /**
     * Final and set once in the constructor, so getIntent always returns the intent this control
     * was built with.
     */
    private final Intent mIntent;

    public ManagedControlExtension(Context context, String hostAppPackageName,
                                   ControlManagerSmartWatch2 controlManager, Intent intent) {
        super(context, hostAppPackageName);
        mControlManager = controlManager;
        mIntent = intent;
    }

    public Intent getIntent() {
        return mIntent;
    }
}
