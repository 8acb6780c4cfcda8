package cir.ca;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import cir.ca.fragments.ImageViewerFragment;

/**
 * One image full screen, zoomable, with its attribution: extras "url" and "attrib".
 */
public class ImageViewer extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putString("image_url", getIntent().getStringExtra("url"));
            args.putString("attribution", getIntent().getStringExtra("attrib"));
            ImageViewerFragment fragment = new ImageViewerFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
