// A small stand-in for the help-desk SDK's internals, written for this app: shows the inbox rows,
// maps whose "type" is "stub", "issues-header", "issues-loading" or "issues" and whose "obj" is
// the row's content.
package com.helpshift;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IssueListAdapter extends ArrayAdapter {

    private final int layoutRes;

    public IssueListAdapter(Context context, int layoutRes, List items) {
        super(context, layoutRes, items);
        this.layoutRes = layoutRes;
    }

    private String typeAt(int position) {
        return (String) ((Map) getItem(position)).get("type");
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return "stub".equals(typeAt(position)) ? 0 : 1;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /** Only the issue rows can be picked. */
    @Override
    public boolean isEnabled(int position) {
        return "issues".equals(typeAt(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The stub row takes no room.
        if (getItemViewType(position) == 0) {
            if (convertView == null) {
                convertView = new View(getContext());
                convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            }
            return convertView;
        }
        TextView row = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(layoutRes, parent, false));
        Object obj = ((Map) getItem(position)).get("obj");
        if (obj instanceof HashMap) {
            HashMap issue = (HashMap) obj;
            int notifCount = (Integer) issue.get("notifCount");
            row.setText(issue.get("title") + (notifCount > 0 ? " (" + notifCount + ")" : ""));
        } else {
            row.setText(obj == null ? "" : obj.toString());
        }
        return row;
    }
}
