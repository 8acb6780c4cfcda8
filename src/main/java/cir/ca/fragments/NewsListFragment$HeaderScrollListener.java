/*
 * Keeps the list header in step with the first row while the list scrolls. Each scroll event
 * passes the top of the row at position 0 to updateHeaderOffset, unless the fragment has locked
 * the header.
 */
package cir.ca.fragments;

import android.support.v7.widget.RecyclerView;

class NewsListFragment$HeaderScrollListener extends RecyclerView.OnScrollListener {
    private NewsListFragment outerFragment;

    NewsListFragment$HeaderScrollListener(NewsListFragment fragment) {
        outerFragment = fragment;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // While headerLocked is set, the header stays put; otherwise it follows the top edge of
        // the first item.
        if (!this.outerFragment.headerLocked) {
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForPosition(0);
            // Position 0 has no holder once it is recycled off screen or not yet laid out, so no
            // update happens then.
            if (holder == null) {
                return;
            }
            // getTop is measured from the list's top edge and goes negative as the row scrolls up.
            // For example, after 120 pixels it is -120, and that value becomes the offset.
            NewsListFragment.updateHeaderOffset(this.outerFragment, holder.itemView.getTop());
        }
    }
}
