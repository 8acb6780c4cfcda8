// Stand-in for Play services' Result: what a PendingResult hands its callback.
package com.google.android.gms.common.api;

public interface Result {
}
