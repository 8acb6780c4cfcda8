/*
 * Footer row holder for the compact news adapter; the adapter parameter is accepted but not
 * stored.
 */
package cir.ca.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A plain holder that only wraps the item view and keeps no child view references.
 */
class NewsListFragment$CompactNewsAdapter$FooterHolder extends RecyclerView.ViewHolder {
    NewsListFragment$CompactNewsAdapter$FooterHolder(NewsListFragment$CompactNewsAdapter compactNewsAdapter, View view) {
        super(view);
    }
}
