// Stand-in for the Facebook SDK 3.x SessionState: the states this stand-in's Session goes
// through (CREATED_TOKEN_LOADED is named by the app and never reached here).
package com.facebook;

/**
 * Lacks the SDK's OPENING, OPENED_TOKEN_UPDATED and CLOSED_LOGIN_FAILED.
 */
public enum SessionState {
    CREATED,
    CREATED_TOKEN_LOADED,
    OPENED,
    CLOSED
}
