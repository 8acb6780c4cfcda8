/*
 * Counts app launches in the KeyValue store to decide when to ask for a rating, then copies any
 * server-supplied base URLs from KeyValue into Config. The prompt sets a flag in NagHelper and
 * posts a RefreshAdapterEvent on the default EventBus for subscribers to refresh. Once
 * "ratings_never_nag" holds any value, counting and prompting stop.
 */
package cir.ca.services;

import android.content.Context;

import cir.ca.events.RefreshAdapterEvent;
import cir.ca.helpers.NagHelper;
import cir.ca.models.KeyValue;
import cir.ca.utils.Config;

import de.greenrobot.event.EventBus;

public class Nag {
    private static Nag instance;

    public static Nag getInstance(Context context) {
        if (instance != null)
            return instance;
        else {
            instance = new Nag();

            return instance;
        }
    }

    public Nag() {
    }

    public final void checkRatingNag() {
        String neverNag = KeyValue.get("ratings_never_nag");

        if (neverNag == null) {
            String firstLaunch = KeyValue.get("first_launch");

            if (firstLaunch != null) {
                String launches = KeyValue.get("launches");
                if (launches != null) {
                    int nLaunches = Integer.parseInt(launches);
                    // The count is checked before it is stored. At 29 stored launches the prompt
                    // shows and "launches" stays at 29, so every later call prompts again. The
                    // early return also skips the URL copying below.
                    if (nLaunches + 1 >= 30) {
                        showRatingNag();
                        return;
                    } else {
                        nLaunches++;

                        KeyValue.put("launches", "" + nLaunches);

                        long firstTime = Long.parseLong(firstLaunch);
                        long delta = System.currentTimeMillis() -  firstTime;

                        // Three days in milliseconds: 1000*60*60*24*3 = 259,200,000, which fits in
                        // an int.
                        if (delta > (1000 * 60 * 60 * 24 * 3)) {
                            showRatingNag();
                            return;
                        }
                    }
                }
            } else {
                // First recorded launch: store the timestamp and start the count at 1, with no
                // prompt on this path.
                KeyValue.put("first_launch", "" + System.currentTimeMillis());
                KeyValue.put("launches", "1");
            }

        }

        // Reached only when no prompt was shown. Each Config URL is replaced only if its key is
        // present.
        String points = KeyValue.get("points_mobile");
        if (points != null)
            Config.pointsBaseUrl = points;

        String userMap = KeyValue.get("maps_android");
        if (userMap != null)
            Config.mapsBaseUrl = userMap;

        String picUncrop = KeyValue.get("images_uncropped");
        if (picUncrop != null)
            Config.uncroppedBaseUrl = picUncrop;

        KeyValue.get("titles_lowbw");
    }

    private static void showRatingNag() {
        NagHelper.registrationPromptEnabled = true;

        EventBus.getDefault().post(new RefreshAdapterEvent());

    }

}
