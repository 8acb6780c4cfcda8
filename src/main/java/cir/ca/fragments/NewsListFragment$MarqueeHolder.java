/*
 * Holds the views of the hero marquee row and opens the hero when the row is tapped. Views are
 * looked up once; position starts at 0 and is overwritten by the adapter on bind. onClick reads
 * the holder from the clicked view's tag, so the root must be tagged with its holder. It then
 * applies the fragment's selection when keepSelection is set and calls openItem with the stored
 * position and root view.
 */
package cir.ca.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cir.ca.R;

class NewsListFragment$MarqueeHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public final TextView headlineView;
    public final TextView dateView;
    public final TextView topicView;
    public final TextView extraView;
    public final View containerView;
    public int position = 0;
    public View badgeView;
    public ImageView imageView;
    private View itemRoot;
    private NewsListFragment newsFragment;

    public NewsListFragment$MarqueeHolder(NewsListFragment newsFragment, View itemView) {
        super(itemView);

        this.newsFragment = newsFragment;

        this.itemRoot = itemView;

        headlineView = (TextView) itemView.findViewById(R.id.txtHeadline);
        imageView = (ImageView) itemView.findViewById(R.id.imgNews);

        containerView = itemView.findViewById(R.id.container);

        topicView = (TextView) itemView.findViewById(R.id.txtExtra1);
        extraView = (TextView) itemView.findViewById(R.id.txtExtra);
        badgeView = itemView.findViewById(R.id.txtExtra1Indicator);
        dateView = (TextView) itemView.findViewById(R.id.deck_check);

        itemRoot.setOnClickListener(this);

        // The fragment's shared row background is applied only when it has one; otherwise the
        // layout's own background stays.
        if (newsFragment.rowBackground != null) {
            itemRoot.setBackgroundDrawable(newsFragment.rowBackground);
        }


    }


    @Override
    public void onClick(View v) {


        NewsListFragment$MarqueeHolder tag = (NewsListFragment$MarqueeHolder) v.getTag();
        if (tag.itemRoot.findViewById(R.id.readAllNotice) == null) {
            if (newsFragment.keepSelection) {
                newsFragment.setSelectedPosition(tag.position);
            }

            newsFragment.openItem(tag.position, tag.itemRoot);
        }
    }
}
