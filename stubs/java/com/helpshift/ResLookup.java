// A small stand-in for the help-desk SDK's internals, written for this app: finds the help-desk
// screens' layouts, ids and strings by name in the app's own resources.
package com.helpshift;

import android.content.Context;

public final class ResLookup {

    private ResLookup() {
    }

    public static int getIdentifier(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static String getString(Context context, String name) {
        return context.getString(getIdentifier(context, "string", name));
    }
}
