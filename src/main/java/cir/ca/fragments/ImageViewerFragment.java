/*
 * Displays one zoomable image with its attribution text below it. onCreateView looks up both
 * views. onActivityCreated, which runs afterwards, reads the image URL and attribution from the
 * fragment arguments, sets the text and loads the image with Picasso. The arguments bundle
 * therefore has to be set before the fragment is attached.
 */
package cir.ca.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cir.ca.R;
import cir.ca.views.ScaleImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class ImageViewerFragment extends Fragment
{
  /**
   * Attribution of the current image under the image
   */
  private TextView attributionView;
  private ScaleImageView imageView;

  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    String url = getArguments().getString("image_url");
    String attribution = getArguments().getString("attribution");
    attributionView.setText(attribution);
    // Loading bypasses Picasso's memory cache. Only a successful load wakes the image view and
    // zooms it; a failed load is ignored.
    Picasso.with(getActivity()).load(url).skipMemoryCache().into(imageView, new Callback() {
      @Override
      public final void onSuccess() {
        imageView.wakeUp();
        imageView.maxZoomTo(0,0);
      }
      @Override
      public final void onError() {
      }
    });
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.fragment_image_viewer, null);
    this.imageView = (ScaleImageView)view.findViewById(R.id.image_view);
    this.attributionView = ((TextView)view.findViewById(R.id.attribution_view));

    return view;
  }
}
