// Stand-in for Play services' Api: names a service a GoogleApiClient is built with (Plus.API).
package com.google.android.gms.common.api;

public final class Api {
}
