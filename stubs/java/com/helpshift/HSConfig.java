// A small stand-in for the help-desk SDK's internals, written for this app: fixed values of the
// help desk; "newHSLogo" names the drawable of the footer logo.
package com.helpshift;

import java.util.HashMap;

public final class HSConfig {

    public static HashMap values = new HashMap();

    static {
        values.put("newHSLogo", "hs_logo");
    }

    private HSConfig() {
    }
}
