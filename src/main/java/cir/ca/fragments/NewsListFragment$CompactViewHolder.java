/*
 * Holds the views of one compact news row and turns a tap on the row into opening that item. The
 * adapter writes position on each bind. onClick reads the holder back from the clicked view's tag,
 * so the row must be tagged with its holder, and it updates the fragment's selection first when
 * keepSelection is set.
 */
package cir.ca.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cir.ca.R;

class NewsListFragment$CompactViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public int position;

    public final TextView headlineView;
    public final TextView dateView;
    public final TextView topicView;
    public final View badgeView;
    public final View rowView;

    private NewsListFragment newsFragment;

    public NewsListFragment$CompactViewHolder(NewsListFragment newsFragment, View itemView) {
        super(itemView);

        this.newsFragment = newsFragment;

        rowView = itemView;

        headlineView = (TextView) itemView.findViewById(R.id.txtHeadline);
        dateView = (TextView) itemView.findViewById(R.id.txtExtra2);
        topicView = (TextView) itemView.findViewById(R.id.txtExtra1);
        badgeView = itemView.findViewById(R.id.info);

        rowView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {


        NewsListFragment$CompactViewHolder tag = (NewsListFragment$CompactViewHolder) v.getTag();

        // Taps are ignored when the row contains a readAllNotice view.
        if (tag.rowView.findViewById(R.id.readAllNotice) == null) {
            if (newsFragment.keepSelection) {
                newsFragment.setSelectedPosition(tag.position);
            }
            newsFragment.openItem(tag.position, tag.rowView);
        }
    }
}
