/*
 * Builds its entire view in code as a single WebView, with no layout inflation and no reference
 * kept to it.
 */
package cir.ca.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * Shows the HTML asset whose path under assets/ is the "url" argument.
 */
public class NativeWebFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getActivity());
        // Arguments must be set before the view is created, because a null bundle makes this line
        // throw.
        webView.loadUrl("file:///android_asset/" + getArguments().getString("url"));
        return webView;
    }
}
