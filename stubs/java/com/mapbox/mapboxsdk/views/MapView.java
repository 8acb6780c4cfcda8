// Stand-in for the Mapbox Android SDK's MapView, a map renderer that draws map tiles fetched from
// the network. It keeps the centre, zoom and markers it is given and draws a plain placeholder:
// a flat background with the centre and zoom written on it and each marker's icon.
package com.mapbox.mapboxsdk.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.overlay.Marker;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
    private final List<Marker> markers = new ArrayList<>();
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LatLng center = new LatLng(0, 0);
    private float zoom;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0xD8, 0xE4, 0xCC));
        text.setColor(Color.rgb(0x33, 0x33, 0x33));
        text.setTextAlign(Paint.Align.CENTER);
        text.setTextSize(14 * getResources().getDisplayMetrics().density);
    }

    public Marker addMarker(Marker marker) {
        markers.add(marker);
        invalidate();
        return marker;
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
        invalidate();
    }

    public void setCenter(LatLng center) {
        this.center = center;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int x = getWidth() / 2, y = getHeight() / 2;
        canvas.drawText(String.format("%.4f, %.4f  zoom %.0f", center.latitude, center.longitude, zoom), x,
                getHeight() - text.getTextSize(), text);
        // The stand-in draws no tiles, so every marker sits at the centre.
        for (Marker marker : markers) {
            Drawable icon = marker.icon;
            if (icon != null) {
                // Icons with no intrinsic size report -1, so the floor of 1 keeps the bounds from
                // being inverted.
                int w = Math.max(icon.getIntrinsicWidth(), 1), h = Math.max(icon.getIntrinsicHeight(), 1);
                // The icon's bottom centre sits on the view's centre: a 20x30 icon in a 200x100
                // view gets bounds 90,20 to 110,50.
                icon.setBounds(x - w / 2, y - h, x + w / 2, y);
                icon.draw(canvas);
            }
        }
    }
}
