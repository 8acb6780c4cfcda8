// Stand-in for the Mapbox Android SDK's LatLng (the SDK is a map renderer): a latitude and a
// longitude in degrees.
package com.mapbox.mapboxsdk.geometry;

public class LatLng {
    // Read by the stand-in MapView, which writes the centre on its placeholder.
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
