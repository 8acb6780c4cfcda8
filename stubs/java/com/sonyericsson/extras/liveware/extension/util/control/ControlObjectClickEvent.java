// Stand-in for the watch SDK's object click event (the SmartExtension SDK is not served); the
// app only passes it on.
package com.sonyericsson.extras.liveware.extension.util.control;

/**
 * Empty in this stub, whereas the SDK's event carries the click type, layout reference and time
 * stamp.
 */
public class ControlObjectClickEvent {
}
