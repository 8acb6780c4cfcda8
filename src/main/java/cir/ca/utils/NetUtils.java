/*
 * Stateless helpers for checking connectivity, finding a local address, reading response text and
 * showing a URL's domain. Each method stands alone, and none keeps anything between calls.
 */
package cir.ca.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;

public class NetUtils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active. The null check turns that
        // into false, and a network that is still connecting also gives false.
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * The first address of this device that is not a loopback one, IPv4 or IPv6 as asked; "" when
     * there is none.
     */
    public static String getLocalIpAddress(boolean ipv4) {
        try {
            // Interfaces and their addresses are scanned in the order the system lists them, so
            // "first" means first in that order.
            for (NetworkInterface face : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(face.getInetAddresses())) {
                    // When ipv4 is false, any non-IPv4 address matches. That includes link-local
                    // IPv6 addresses, because they are not loopback.
                    if (!address.isLoopbackAddress() && (address instanceof Inet4Address) == ipv4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // A SocketException ends the search, and the method returns "" exactly as it does when
            // nothing matches.
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Reads the stream to its end as UTF-8 text and closes it.
     */
    public static String streamToString(InputStream in) throws IOException {
        StringBuilder text = new StringBuilder();
        Reader reader = new InputStreamReader(in, "UTF-8");
        try {
            char[] buffer = new char[4096];
            int count;
            // read returns -1 only at the end of the stream. Only count characters are appended,
            // because a read can fill just part of the buffer.
            while ((count = reader.read(buffer)) != -1) {
                text.append(buffer, 0, count);
            }
        } finally {
            // Closing the reader also closes in, whether reading succeeded or threw; an exception
            // from read still propagates.
            reader.close();
        }
        return text.toString();
    }

    /**
     * The host of url without a leading "www.", e.g. "example.com" for
     * "http://www.example.com/a/b". A url without a host is returned as it is.
     */
    public static String extractDomain(String url) throws URISyntaxException {
        // new URI throws for malformed text, such as text with a space. getHost is null for text
        // without an authority, such as "example.com/a": there is no scheme, so the whole text is
        // a path and is returned unchanged.
        String host = new URI(url).getHost();
        if (host == null) {
            return url;
        }
        return host.startsWith("www.") ? host.substring(4) : host;
    }
}
