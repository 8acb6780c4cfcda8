/*
 * Extends the marquee holder for tablets, where the row splits into a story half (lin1) tagged
 * with its own NewsItemViewHolder and a marquee half tagged with this holder. Both halves get the
 * row_background drawable.
 */
package cir.ca.fragments;

import android.view.View;

import cir.ca.R;

class NewsListFragment$MarqueeTabletHolder extends NewsListFragment$MarqueeHolder {
    View leftView;
    View rightView;

    private NewsListFragment newsFragment;

    public NewsListFragment$MarqueeTabletHolder(NewsListFragment newsFragment, View itemView) {
        super(newsFragment, itemView);
        this.newsFragment = newsFragment;

        View itemHalf = itemView.findViewById(R.id.lin1);
        itemHalf.setTag(new NewsListFragment$NewsItemViewHolder(this.newsFragment, itemHalf));
        leftView = itemHalf;
        rightView = itemView.findViewById(R.id.marquee_right);
        rightView.setTag(this);

        rightView.setBackgroundResource(R.drawable.row_background);
        leftView.setBackgroundResource(R.drawable.row_background);

    }
}
