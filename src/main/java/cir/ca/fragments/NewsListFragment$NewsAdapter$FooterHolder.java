/*
 * The view passed in goes to RecyclerView.ViewHolder and becomes itemView; this holder stores
 * nothing else.
 */
package cir.ca.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holder without fields for the footer row; it only wraps the inflated view.
 */
class NewsListFragment$NewsAdapter$FooterHolder extends RecyclerView.ViewHolder {

    NewsListFragment$NewsAdapter$FooterHolder(NewsListFragment$NewsAdapter adapter, View heroNagView) {
        super(heroNagView);
    }
}
