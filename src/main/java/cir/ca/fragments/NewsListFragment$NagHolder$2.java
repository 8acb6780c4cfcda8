package cir.ca.fragments;

import android.view.View;
import android.widget.TextView;

/**
 * First-stage decline handler. It turns the card into a feedback prompt and gives both buttons
 * second-stage listeners.
 */
class NewsListFragment$NagHolder$2 implements View.OnClickListener {
        final NewsListFragment$NagHolder holder;
        private TextView promptView;
        private TextView acceptView;
        private TextView declineView;

        /**
         * This constructor takes accept before decline, the reverse of NagHolder$1, and NagHolder
         * passes its views to match.
         */
        NewsListFragment$NagHolder$2(NewsListFragment$NagHolder holder, NewsListFragment newsListFragment, TextView textView, TextView textView2, TextView textView3) {
            this.holder = holder;
            this.promptView = textView;
            this.acceptView = textView2;
            this.declineView = textView3;
        }

        @Override
        public void onClick(View view) {
            this.promptView.setText("How about some feedback, then?");
            this.acceptView.setText("OK, SURE");
            this.acceptView.setOnClickListener(new NewsListFragment$NagHolder$2$1(this));
            this.declineView.setText("NO, THANKS");
            this.declineView.setOnClickListener(new NewsListFragment$NagHolder$2$2(this));
        }
    }
