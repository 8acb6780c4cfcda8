// A small stand-in for the help-desk SDK's internals, written for this app: picks of the inbox's
// issue rows. An issue's conversation screen is not part of this app, so a pick does nothing.
package com.helpshift;

import android.view.View;
import android.widget.AdapterView;

class InboxItemClickListener implements AdapterView.OnItemClickListener {

    InboxItemClickListener(HSInbox inbox) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
