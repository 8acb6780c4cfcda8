/*
 * Manages one BannerFragment per FragmentManager, found by the tag "banner". createHiddenBanner
 * must run first; after it, showBannerText and hideBanner slide that same fragment in and out, and
 * they do nothing without it. The post methods touch no fragments and only put events on the
 * default EventBus for a subscriber to handle.
 */
package cir.ca.utils;

import android.support.v4.app.FragmentManager;

import cir.ca.R;
import cir.ca.events.HideBannerEvent;
import cir.ca.events.ShowBannerEvent;
import cir.ca.fragments.BannerFragment;

import de.greenrobot.event.EventBus;

/**
 * The message banner: a BannerFragment kept hidden in a screen's container and shown with a text,
 * or events asking the screen whose toString() is root to show or hide its banner.
 */
public class BannerUtils {

    private static final String TAG = "banner";

    /**
     * Adds a hidden banner to the container, unless the manager kept one from before.
     */
    public static void createHiddenBanner(FragmentManager manager, int containerId) {
        if (manager.findFragmentByTag(TAG) != null) {
            return;
        }
        BannerFragment banner = new BannerFragment();
        // This uses commit, not commitAllowingStateLoss, so calling it after the activity has
        // saved its state throws.
        manager.beginTransaction().add(containerId, banner, TAG).hide(banner).commit();
    }

    /**
     * Shows the banner with text. Does nothing where no banner was created.
     */
    public static void showBannerText(FragmentManager manager, String text) {
        BannerFragment banner = (BannerFragment) manager.findFragmentByTag(TAG);
        if (banner == null) {
            return;
        }
        banner.setMessage(text);
        // commitAllowingStateLoss lets show and hide run after state is saved; such a change can
        // be lost when the state is restored.
        manager.beginTransaction().setCustomAnimations(R.anim.slide_up, R.anim.slide_down).show(banner).commitAllowingStateLoss();
    }

    /**
     * Does exactly what showBannerText does.
     */
    public static void showBanner(FragmentManager manager, String text) {
        showBannerText(manager, text);
    }

    public static void hideBanner(FragmentManager manager) {
        BannerFragment banner = (BannerFragment) manager.findFragmentByTag(TAG);
        if (banner == null) {
            return;
        }
        manager.beginTransaction().setCustomAnimations(R.anim.slide_up, R.anim.slide_down).hide(banner).commitAllowingStateLoss();
    }

    /**
     * May be called from any thread.
     */
    public static void postShowBanner(String text, int color, String root) {
        // Color and root travel only inside the event; nothing here uses them.
        EventBus.getDefault().post(new ShowBannerEvent(text, color, root));
    }

    public static void postHideBanner(String root) {
        EventBus.getDefault().post(new HideBannerEvent(root));
    }
}
