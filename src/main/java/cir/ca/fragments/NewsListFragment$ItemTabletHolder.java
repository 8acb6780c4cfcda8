/*
 * Holds a tablet story row made of two halves, lin1 and lin2, each tagged with its own
 * NewsItemViewHolder while this holder covers the whole row.
 */
package cir.ca.fragments;

import android.view.View;

import cir.ca.R;

class NewsListFragment$ItemTabletHolder extends NewsListFragment$NewsItemViewHolder {
    View leftView;
    View rightView;

    private NewsListFragment newsFragment;

    public NewsListFragment$ItemTabletHolder(NewsListFragment newsFragment, View itemView) {
        super(newsFragment, itemView);
        // Must be set before withItemHolder runs, since that method passes this field to the half
        // holders.
        this.newsFragment = newsFragment;

        leftView = withItemHolder(itemView.findViewById(R.id.lin1));
        rightView = withItemHolder(itemView.findViewById(R.id.lin2));
    }

    // Tags the half-row view with its own item holder
    private View withItemHolder(View view) {
        view.setTag(new NewsListFragment$NewsItemViewHolder(newsFragment, view));
        return view;
    }
}
