// Stand-in for the Facebook SDK 3.x FacebookRequestError: the error of a failed request.
package com.facebook;

public class FacebookRequestError {
    private final String message;

    FacebookRequestError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
