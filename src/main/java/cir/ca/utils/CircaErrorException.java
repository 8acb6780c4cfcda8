/*
 * A checked exception, so callers must catch or declare it; the message passes straight to
 * Exception.
 */
package cir.ca.utils;

/**
 * An error whose message is meant for the user and is shown as it is.
 */
public class CircaErrorException extends Exception {

    public CircaErrorException(String message) {
        super(message);
    }
}
