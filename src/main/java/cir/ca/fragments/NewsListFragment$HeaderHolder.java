/*
 * Holds the title text view of a header row, found once when the holder is created.
 */
package cir.ca.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cir.ca.R;

class NewsListFragment$HeaderHolder extends RecyclerView.ViewHolder {

    public TextView titleView;

    public NewsListFragment$HeaderHolder(NewsListFragment newsFragment, View v) {
        super(v);
        titleView = (TextView) v.findViewById(R.id.title);
    }
}
