// Stand-in for the Mapbox Android SDK's map Marker (the SDK is a map renderer): a point on a map
// with its icon.
package com.mapbox.mapboxsdk.overlay;

import android.graphics.drawable.Drawable;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.views.MapView;

public class Marker {
    final String title;
    final String description;
    final LatLng point;
    /** Read by the stand-in MapView, which draws it on its placeholder. */
    public Drawable icon;

    public Marker(MapView mapView, String title, String description, LatLng point) {
        this.title = title;
        this.description = description;
        this.point = point;
    }

    public Marker setMarker(Drawable icon) {
        this.icon = icon;
        return this;
    }
}
