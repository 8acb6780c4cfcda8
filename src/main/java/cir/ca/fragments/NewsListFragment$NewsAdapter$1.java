package cir.ca.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holder without fields for the hero-nag row; it only wraps the inflated view.
 */
class NewsListFragment$NewsAdapter$1 extends RecyclerView.ViewHolder {

    NewsListFragment$NewsAdapter$1(NewsListFragment$NewsAdapter adapter, View heroNagView) {
        super(heroNagView);
    }
}
