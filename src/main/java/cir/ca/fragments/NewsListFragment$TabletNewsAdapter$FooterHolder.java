/*
 * Built with the adapter and the row view; the view goes to RecyclerView.ViewHolder and becomes
 * itemView, and the holder stores nothing else.
 */
package cir.ca.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Plain holder for the tablet footer row; it keeps no reference to the adapter.
 */
class NewsListFragment$TabletNewsAdapter$FooterHolder extends RecyclerView.ViewHolder
{

    NewsListFragment$TabletNewsAdapter$FooterHolder(NewsListFragment$TabletNewsAdapter adapter, View view)
    {
        super(view);
    }
}
