/*
 * Wraps a request object of the library class with the same simple name, which is why that class
 * is always fully qualified here. Each call forwards to the wrapped request. Where the library can
 * fail, its exception is rethrown as this class's HttpRequestException with the same IOException
 * cause, so callers depend only on this type. The configuring methods return this, so calls can be
 * chained from get or post through send and execute to body or bufferedReader. The nested Options
 * works on the same wrapped request as its enclosing instance.
 */
package cir.ca.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * An HTTP request made with the http-request library. Every failure to connect, send or read
 * comes out as the unchecked HttpRequestException.
 */
public class HttpRequest {

    /**
     * Both timeouts are in milliseconds: 15 s to connect and 30 s of waiting on a read.
     */
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    /**
     * The one library request behind every method; a new one is made for each get or post.
     */
    private final com.github.kevinsawicki.http.HttpRequest request;
    /**
     * Options is an inner class, so this instance writes its settings into this wrapper's request.
     */
    private final Options options = new Options();

    /**
     * Only the get and post factories create instances, and they always pass a request.
     */
    private HttpRequest(com.github.kevinsawicki.http.HttpRequest request) {
        this.request = request;
    }

    /**
     * A GET of url with the name/value pairs params added as its query, encoded when encode is set.
     * Nothing is sent until the response is read.
     */
    public static HttpRequest get(CharSequence url, boolean encode, Object... params) {
        try {
            return new HttpRequest(com.github.kevinsawicki.http.HttpRequest.get(url, encode, params));
        } catch (com.github.kevinsawicki.http.HttpRequest.HttpRequestException e) {
            // The library exposes its cause as an IOException, which the constructor of this
            // class's exception requires.
            throw new HttpRequestException(e.getCause());
        }
    }

    public static HttpRequest post(CharSequence url) {
        try {
            return new HttpRequest(com.github.kevinsawicki.http.HttpRequest.post(url));
        } catch (com.github.kevinsawicki.http.HttpRequest.HttpRequestException e) {
            throw new HttpRequestException(e.getCause());
        }
    }

    public HttpRequest userAgent(String userAgent) {
        request.userAgent(userAgent);
        return this;
    }

    /**
     * Asks for JSON; a POST says that its body is a form.
     */
    public HttpRequest applyDefaults() {
        request.acceptJson();
        // The method name is compared as a string, so only a POST gets the form Content-Type and a
        // GET sends no Content-Type header.
        if (com.github.kevinsawicki.http.HttpRequest.METHOD_POST.equals(request.method())) {
            request.contentType(com.github.kevinsawicki.http.HttpRequest.CONTENT_TYPE_FORM);
        }
        return this;
    }

    public HttpRequest applyConnectionDefaults() {
        // Both limits apply to the wrapped connection; a timeout then surfaces as
        // HttpRequestException from whichever later call hits it.
        request.connectTimeout(CONNECT_TIMEOUT).readTimeout(READ_TIMEOUT);
        return this;
    }

    public Options options() {
        return options;
    }

    public HttpRequest send(InputStream body) {
        try {
            // The stream is copied into the request body; a failure while writing surfaces as
            // HttpRequestException.
            request.send(body);
            return this;
        } catch (com.github.kevinsawicki.http.HttpRequest.HttpRequestException e) {
            throw new HttpRequestException(e.getCause());
        }
    }

    /**
     * Finishes sending and waits for the response.
     */
    public HttpRequest execute() {
        try {
            // Reading the status code makes the library complete the exchange. The code itself is
            // discarded, so an error status does not throw here.
            request.code();
            return this;
        } catch (com.github.kevinsawicki.http.HttpRequest.HttpRequestException e) {
            throw new HttpRequestException(e.getCause());
        }
    }

    /**
     * The whole response body, also for an error status.
     */
    public String body() {
        try {
            return request.body();
        } catch (com.github.kevinsawicki.http.HttpRequest.HttpRequestException e) {
            throw new HttpRequestException(e.getCause());
        }
    }

    /**
     * A reader over the response body, also for an error status.
     */
    public Reader bufferedReader() {
        try {
            return request.bufferedReader();
        } catch (com.github.kevinsawicki.http.HttpRequest.HttpRequestException e) {
            throw new HttpRequestException(e.getCause());
        }
    }

    /**
     * Whether the response may come gzip-compressed; it is uncompressed when read.
     */
    public class Options {

        /**
         * enable(true) turns on uncompressing and also sends Accept-Encoding: gzip. enable(false)
         * only turns uncompressing off and sends no header.
         */
        public Options enable(boolean gzip) {
            request.uncompress(gzip);
            if (gzip) {
                request.acceptGzipEncoding();
            }
            return this;
        }
    }

    /**
     * Unchecked, so chained calls need no throws clause. Its cause is always the IOException taken
     * from the library's exception.
     */
    public static class HttpRequestException extends RuntimeException {

        public HttpRequestException(IOException cause) {
            super(cause);
        }
    }

    public static class Base64 {

        /**
         * Forwards the text unchanged to the library's Base64 encoder.
         */
        public static String encode(String text) {
            return com.github.kevinsawicki.http.HttpRequest.Base64.encode(text);
        }
    }
}
