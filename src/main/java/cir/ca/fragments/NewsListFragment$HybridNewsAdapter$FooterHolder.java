/*
 * Wraps the given view as the hybrid adapter's footer; the adapter argument is accepted but never
 * stored.
 */
package cir.ca.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holder without fields for the footer row; the adapter only toggles its visibility.
 */
class NewsListFragment$HybridNewsAdapter$FooterHolder extends RecyclerView.ViewHolder {

    NewsListFragment$HybridNewsAdapter$FooterHolder(NewsListFragment$HybridNewsAdapter adapter, View heroNagView) {
        super(heroNagView);
    }
}
