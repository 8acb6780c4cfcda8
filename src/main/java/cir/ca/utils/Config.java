/*
 * Holds the hosts as static strings. The first five are final; pointsBaseUrl, mapsBaseUrl and
 * uncroppedBaseUrl are not final, so other code can reassign them at run time. THUMB_URL and
 * IMAGE_URL are the same strings as thumbnailBaseUrl and titlesBaseUrl.
 */
package cir.ca.utils;

import java.util.UUID;

/**
 * Image hosts. Points, maps and uncropped images may be moved by the server's image prefixes.
 */
public class Config {

    public static final String thumbnailBaseUrl = "http://thumbnails.example/";
    public static final String titlesBaseUrl = "http://titles.medium.cdn.example/";
    public static final String staticMapBaseUrl = "http://maps.static.cdn.example/";
    public static final String THUMB_URL = thumbnailBaseUrl;
    public static final String IMAGE_URL = titlesBaseUrl;

    public static String pointsBaseUrl = "http://points.mobile.cdn.example/";
    public static String mapsBaseUrl = "http://maps.android.cdn.example/";
    public static String uncroppedBaseUrl = "http://images.uncropped.cdn.example/";

    /**
     * A new random token made only of hex digits and dashes, so it can go into a form body as it is.
     */
    public static String randomToken() {
        // UUID.randomUUID gives a version 4 UUID from a cryptographically strong generator; its
        // string form is 36 characters.
        return UUID.randomUUID().toString();
    }
}
