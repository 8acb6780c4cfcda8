/*
 * Holds the views of one story row, looked up once by id, and opens that row's story when it is
 * tapped. The adapter stores this holder as the row's tag and sets position on each bind. onClick
 * reads the tag back, skips rows with a read-all notice, optionally selects the row in the
 * fragment, then opens the story at that position.
 */
package cir.ca.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cir.ca.R;

class NewsListFragment$NewsItemViewHolder extends RecyclerView.ViewHolder implements
        View.OnClickListener
{
    public final ImageView thumbnail;
    public final TextView headlineText;
    public final TextView badgeText;
    public final TextView attributionText;
    /**
     * Null when the layout has no row_extra view.
     */
    public final TextView extraText;
    public View readIndicator;
    public final View rootView;
    /**
     * Adapter position of the bound story, set on each bind.
     */
    public int position;
    private NewsListFragment fragment;

    public NewsListFragment$NewsItemViewHolder(NewsListFragment fragment, View view)
    {
        super(view);
        this.fragment = fragment;
        rootView = view;
        headlineText = (TextView) view.findViewById(R.id.title);
        thumbnail = (ImageView) view.findViewById(R.id.row_thumbnail);
        badgeText = (TextView) view.findViewById(R.id.category);
        attributionText = (TextView) view.findViewById(R.id.attribution);
        readIndicator = view.findViewById(R.id.row_read_indicator);
        extraText = (TextView) view.findViewById(R.id.row_extra);
        rootView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        // The tag is this row's holder, as set by the adapter; a view tagged with anything else
        // would fail the cast.
        NewsListFragment$NewsItemViewHolder tag = (NewsListFragment$NewsItemViewHolder) view.getTag();

        // Rows that contain this child view are not opened
        View indicator = tag.rootView.findViewById(R.id.readAllNotice);
        if (indicator == null)
        {
            if (fragment.selectOnClick)
            {
                fragment.selectPosition(tag.position);
            }
            fragment.openStory(tag.position, tag.rootView);
        }
    }
}
