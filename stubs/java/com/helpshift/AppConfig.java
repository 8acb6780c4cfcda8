// A small stand-in for the help-desk SDK's internals, written for this app: the help desk's
// app settings. "hl" set to "true" adds the logo footer to the help-desk screens.
package com.helpshift;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public final class AppConfig {

    public static HashMap config = new HashMap();

    static {
        config.put("hl", "false");
    }

    private AppConfig() {
    }

    /** Takes over every entry of the given settings, as strings. */
    public static void update(JSONObject appConfig) {
        Iterator keys = appConfig.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            config.put(key, appConfig.optString(key));
        }
    }
}
