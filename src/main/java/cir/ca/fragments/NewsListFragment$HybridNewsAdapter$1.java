package cir.ca.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holder without fields for the hero-nag row; the adapter only toggles its visibility.
 */
class NewsListFragment$HybridNewsAdapter$1 extends RecyclerView.ViewHolder {

    NewsListFragment$HybridNewsAdapter$1(NewsListFragment$HybridNewsAdapter adapter, View heroNagView) {
        super(heroNagView);
    }
}
