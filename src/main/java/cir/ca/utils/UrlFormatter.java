/*
 * Gives a url's display domain through NetUtils.extractDomain; a malformed url throws
 * URISyntaxException to the caller.
 */
package cir.ca.utils;

import java.net.URISyntaxException;

public class UrlFormatter {

    /**
     * The domain of url, as a source line shows it.
     */
    public static String format(String url) throws URISyntaxException {
        return NetUtils.extractDomain(url);
    }
}
