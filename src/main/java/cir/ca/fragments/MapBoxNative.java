/*
 * Shows a Mapbox map centred on coordinates taken from the fragment arguments. After the layout is
 * inflated, onActivityCreated finds the map view and reads lat, lon, zoom and the marker flag. It
 * adds a marker at the centre when asked, then sets the zoom and centre.
 */
package cir.ca.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cir.ca.R;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.overlay.Marker;
import com.mapbox.mapboxsdk.views.MapView;

public class MapBoxNative extends Fragment {


  private MapView mapView;

  /**
   * These defaults are overwritten from the arguments; a missing lat, lon or zoom key reads as 0,
   * not 9.
   */
  private float lat = 0.0F, lon = 0.0F;
  private int zoom = 9;
  private boolean showMarker;


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_map_local, null);
  }
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    mapView = (MapView) getView().findViewById(R.id.map_view);

    lat = getArguments().getFloat("lat");
    lon = getArguments().getFloat("lon");
    zoom = getArguments().getInt("zoom");
    showMarker = getArguments().getBoolean("marker", false);
    final LatLng latLon = new LatLng(lat, lon);

    if (showMarker)
    {
      // build a marker
      Marker marker = new Marker(mapView,"","", latLon);

      // build an icon by attaching a resource
      marker.setMarker(getResources().getDrawable(R.drawable.map_marker));

      // add marker
      mapView.addMarker(marker);


    }

    mapView.setZoom(zoom);
    mapView.setCenter(latLon);
  }



  @Override
  public void onStop() {
    super.onStop();
  }


}
