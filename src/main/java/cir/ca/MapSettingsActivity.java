package cir.ca;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cir.ca.models.Filter;
import cir.ca.models.KeyValue;
import cir.ca.services.CircaSettingService;

import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the stored sections, each checked when it is filtered for breaking news; a tap flips and
 * saves the section's breaking_filtered flag, and the sections checked go to the account's
 * breaking_notification_filters.
 */
public class MapSettingsActivity extends ListActivity {
    private List<Filter> sections;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sections = new Select().from(Filter.class).orderBy("position").execute();
        List<String> names = new ArrayList<>();
        for (Filter section : sections) names.add(section.name);
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        for (int i = 0; i < sections.size(); i++) getListView().setItemChecked(i, sections.get(i).breakingFiltered != 0);
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        Filter section = sections.get(position);
        section.breakingFiltered = listView.isItemChecked(position) ? 1 : 0;
        section.save();
        StringBuilder off = new StringBuilder();
        for (Filter each : sections) {
            if (each.breakingFiltered != 0) off.append(off.length() > 0 ? "," : "").append(each.slug);
        }
        KeyValue.put("breaking_notification_filters", off.toString());
        startService(new Intent(this, CircaSettingService.class).putExtra("setting", "breaking_notification_filters").putExtra("value", off.toString()));
    }
}
