package cir.ca.fragments;

import android.view.View;
import android.widget.TextView;

/**
 * First-stage accept handler. It turns the card into a rating prompt and replaces both buttons'
 * listeners, so the next tap goes to the second-stage handlers instead of this one.
 */
class NewsListFragment$NagHolder$1 implements View.OnClickListener {
        final NewsListFragment$NagHolder holder;
        private TextView promptView;
        private TextView declineView;
        private TextView acceptView;

        NewsListFragment$NagHolder$1(NewsListFragment$NagHolder holder, NewsListFragment newsListFragment, TextView textView, TextView textView2, TextView textView3) {
            this.holder = holder;
            this.promptView = textView;
            this.declineView = textView2;
            this.acceptView = textView3;
        }

        @Override
        public void onClick(View view) {
            this.promptView.setText("Would you like to rate us?");
            this.declineView.setText("NO, THANKS");
            this.acceptView.setText("OK, SURE");
            this.acceptView.setOnClickListener(new NewsListFragment$NagHolder$1$1(this));
            this.declineView.setOnClickListener(new NewsListFragment$NagHolder$1$2(this));
        }
    }
