/*
 * Shows web content in a WebView, and the "asset" argument chooses between an HTML file bundled in
 * the app's assets and a URL loaded over the network. Asset pages are read off the main thread by
 * LoadHTMLAsset and then handed to the WebView with a base URL inside the assets; onStop cancels
 * that task if it is still running. Network pages get a WebViewClient that intercepts the OAuth
 * callback and mail and phone links, and a WebChromeClient that drives the progress bar. Views are
 * looked up in onActivityCreated, after onCreateView has inflated the layout.
 */
package cir.ca.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cir.ca.R;

import java.io.IOException;
import java.io.InputStream;

public class WebFragment extends Fragment
{

    /**
     * Reads the asset whose path is params[0] on a background thread and returns its text, or
     * returns null after printing the IOException; onPostExecute then runs on the main thread.
     */
    private class LoadHTMLAsset extends AsyncTask
    {

        private WebFragment fragment;

        LoadHTMLAsset(WebFragment fragment)
        {
            super();
            this.fragment = fragment;
        }

        protected Object doInBackground(Object params[])
        {
            return loadAsset((String[])params);
        }

        protected void onPostExecute(Object obj)
        {
            super.onPostExecute(obj);
            // With this base URL, relative links and resources in the page resolve under the
            // things folder of the app's assets.
            webView.loadDataWithBaseURL("file:///android_asset/things/", ((String) (obj)), "text/html", "utf-8", "");
        }

        private String loadAsset(String paths[])
        {
            String html;
            try
            {
                InputStream input = fragment.getActivity().getAssets().open(paths[0]);
                // available() sets the buffer size, and a single read call fills it.
                byte buffer[] = new byte[input.available()];
                input.read(buffer);
                input.close();
                // Decoded with the platform default charset, which on Android is UTF-8, the same
                // encoding declared to the WebView.
                html = new String(buffer);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                return null;
            }
            return html;
        }
    }


    public WebView webView;
    private LoadHTMLAsset loadTask;
    ProgressBar progressBar;

    public WebFragment()
    {
    }

    /**
     * Needs an arguments bundle that holds "url"; "asset" is optional and defaults to false, which
     * selects the network branch.
     */
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        webView = (WebView)getView().findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        progressBar = (ProgressBar)getView().findViewById(R.id.web_progress);
        webView.setHorizontalScrollBarEnabled(false);
        getActivity();
        // The asset branch returns early, so it installs neither client and the progress bar stays
        // as the layout sets it.
        if (getArguments().getBoolean("asset", false))
        {
            loadTask = new LoadHTMLAsset(this);
            // In this branch "url" is a path relative to the assets root, not a web address.
            loadTask.execute(new String[] {
                getArguments().getString("url")
            });
            return;
        }
        webView.setHorizontalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);
        webView.setWebViewClient(new WebViewClient() {

            // Every branch returns true, so the WebView never navigates on its own; ordinary links
            // are loaded explicitly into this same view.
            public boolean shouldOverrideUrlLoading(WebView webview, String url)
            {
                (new StringBuilder("URL ")).append(url);
                // The callback URL is never loaded. Its full URL goes back to the calling activity
                // as RESULT_OK, and that activity finishes.
                if (url.startsWith("http://oauth_callback/"))
                {
                    Intent intent = new Intent();
                    intent.putExtra("url", url);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                    return true;
                }
                // mailto: and tel: links are handed to an external app and not loaded here.
                if (url.startsWith("mailto:") || url.startsWith("tel:"))
                {
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
                webview.loadUrl(url);
                return true;
            }

            public void onLoadResource(WebView webview, String s)
            {
                super.onLoadResource(webview, s);
            }

            public void onPageFinished(WebView webview, String s)
            {
                super.onPageFinished(webview, s);
            }

        });
        webView.setWebChromeClient(new WebChromeClient() {

            public void onProgressChanged(WebView webview, int progress)
            {
                // The bar reappears on any progress below 100 and hides again at exactly 100.
                if (progress < 100 && progressBar.getVisibility() == View.GONE)
                {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(progress);
                if (progress == 100)
                {
                    progressBar.setVisibility(View.GONE);
                }
            }

        });
        // Both clients are installed before this first load, so the bar receives its progress.
        webView.loadUrl(getArguments().getString("url"));
    }

    /**
     * cancel(true) may interrupt the reading thread, and a cancelled task runs onCancelled instead
     * of onPostExecute, so the WebView is not touched after the fragment stops.
     */
    public void onStop()
    {
        super.onStop();
        if (loadTask != null && loadTask.getStatus() == android.os.AsyncTask.Status.RUNNING)
        {
            loadTask.cancel(true);
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_web, null);
    }
}
