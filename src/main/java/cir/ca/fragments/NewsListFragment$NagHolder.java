package cir.ca.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cir.ca.R;

/**
 * Two-step nag card: accept leads to a rating prompt and decline to a feedback prompt. Listeners
 * are set once here, not on each bind.
 */
class NewsListFragment$NagHolder extends RecyclerView.ViewHolder {
    final NewsListFragment newsFragment;

    public NewsListFragment$NagHolder(NewsListFragment newsFragment, View itemView) {
        super(itemView);
        this.newsFragment = newsFragment;

        TextView promptView = (TextView) itemView.findViewById(R.id.nagPrompt);
        TextView acceptView = (TextView) itemView.findViewById(R.id.nagPerform);
        TextView declineView = (TextView) itemView.findViewById(R.id.nagDismiss);
        // The two constructors take their views in different orders. Accept takes (prompt, decline,
        // accept) and Decline takes (prompt, accept, decline).
        acceptView.setOnClickListener(new NewsListFragment$NagHolder$Accept(this, newsFragment, promptView, declineView, acceptView));
        declineView.setOnClickListener(new NewsListFragment$NagHolder$Decline(this, newsFragment, promptView, acceptView, declineView));
    }
}
