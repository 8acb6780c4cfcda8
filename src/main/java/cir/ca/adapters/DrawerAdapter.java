/*
 * Feeds the navigation drawer list in one of two modes, switched by the public editing flag that
 * the header row's action button toggles. In normal mode the rows are a header, three fixed
 * entries (Wire, Followed Stories, Help) and then one row per Filter. In edit mode the rows are
 * the header, which reveals a hybrid switch, followed by one checkbox row per Filter. newView
 * picks a layout by position and stores a DrawerHolder in the view's tag, and bindView fills that
 * holder according to the mode. Checkbox clicks save the Filter's filtered flag, post a
 * RefreshEvent and ask MainActivity to sync topic filters, while the switch forwards to
 * MainActivity.setHybridEnabled.
 */
package cir.ca.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cir.ca.MainActivity;
import cir.ca.R;
import cir.ca.events.RefreshEvent;
import cir.ca.models.Filter;
import cir.ca.views.BindingAdapter;

import com.activeandroid.query.Select;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.List;

public class DrawerAdapter extends BindingAdapter implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private LayoutInflater inflater;
    private Context context;
    private List<Filter> filters;
    private MainActivity activity;
    /**
     * Static, so the topic_image_res value read by the most recently constructed adapter is the
     * one every instance puts into image URLs.
     */
    private static String imageDensity = "xdpi";
    private int selectedColor;
    /**
     * Shared with every DrawerHolder, so each icon is tinted drawer_icon_bg with SRC_IN, which
     * keeps the icon's shape but replaces its colours.
     */
    ColorFilter tintFilter;

    public DrawerAdapter(MainActivity context, List<Filter> filters){
        this.context = context;
        this.activity = context;
        this.filters = filters;
        imageDensity = context.getResources().getString(R.string.topic_image_res);
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        tintFilter = new PorterDuffColorFilter(context.getResources().getColor(R.color.drawer_icon_bg),PorterDuff.Mode.SRC_IN);
        selectedColor = context.getResources().getColor(R.color.action_bar_bg);
    }

    /**
     * Changes the row count, the view types and how positions map to filters; whoever flips it
     * must call notifyDataSetChanged, as the header button does.
     */
    public boolean editing = false;

    @Override
    public View newView(int position, ViewGroup parent) {
        View view;

        // The layout depends on position alone: 0 is the header with the edit action, 1 the
        // no-topic row, 3 the row with the top divider, and every other position a plain row.
        if(position == 0){
            view = inflater.inflate(R.layout.drawer_row_top, parent, false);
            DrawerHolder holder = new DrawerHolder(this, view);
            view.setTag(holder);

            View editButton = view.findViewById(R.id.action);
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // notifyDataSetChanged makes the list re-query getCount and rebind every row
                    // with the other mode's mapping.
                    editing = !editing;
                    notifyDataSetChanged();
                }
            });
        } else if(position == 1){
            view = inflater.inflate(R.layout.drawer_row_no_topic, parent, false);
            DrawerHolder holder = new DrawerHolder(this, view);
            view.setTag(holder);
        } else if (position == 3){
            view = inflater.inflate(R.layout.drawer_row_divider_top, parent, false);
            DrawerHolder holder = new DrawerHolder(this, view);
            view.setTag(holder);
        } else {
            view = inflater.inflate(R.layout.drawer_row, parent, false);
            DrawerHolder holder = new DrawerHolder(this, view);
            view.setTag(holder);
        }

        return view;
    }

    @Override
    public void bindView(int position, int type, View view) {
        DrawerHolder holder = (DrawerHolder)view.getTag();

        if(editing){
            if(position == 0){
                ViewStub stub = holder.stub;
                // A ViewStub can be inflated only once, after which it is replaced by
                // hybridSwitchHolder, so later edit passes just make that view visible again.
                if(view.findViewById(R.id.hybridSwitchHolder) == null){
                    stub.inflate();
                } else {
                    view.findViewById(R.id.hybridSwitchHolder).setVisibility(View.VISIBLE);
                }
                holder.action.setTextColor(context.getResources().getColor(R.color.primary_dark));
                holder.action.setText("Done");
                SwitchCompat hybridSwitch = (SwitchCompat)view.findViewById(R.id.hybridSwitch);
                // The switch shows the inverse of activity.hybridMode: with hybrid mode on it is
                // left unchecked.
                if(activity.hybridMode){
                    hybridSwitch.setChecked(false);
                } else {
                    hybridSwitch.setChecked(true);
                }
                // The listener is attached after setChecked, so this programmatic update does not
                // call setHybridEnabled.
                hybridSwitch.setOnCheckedChangeListener(this);
            } else {

                TextView title = holder.title;
                // In edit mode the filters follow the header directly, so position 1 shows
                // filters.get(0).
                final Filter filter = filters.get(position - 1);
                title.setText(filter.name);
                Picasso.with(context).load("http://topic-images.example/topics/" + imageDensity + "/topics_" + filter.slug + ".png").noFade().into(holder.icon);
                // A checked box means the topic is shown, that is, not filtered.
                if (filter.filtered) {
                    holder.checkBox.setChecked(false);
                } else {
                    holder.checkBox.setChecked(true);
                }
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.icon.setVisibility(View.GONE);

                holder.checkBox.setOnClickListener(this);
                // The Filter rides on the checkbox's tag so that onClick knows which topic was
                // toggled.
                holder.checkBox.setTag(filter);
            }
            // Only the row whose position equals activity.currentSection is drawn in the action
            // bar colour; every other row is black.
            if(activity.currentSection == position){
                holder.title.setTextColor(selectedColor);
            } else {
                holder.title.setTextColor(Color.BLACK);
            }
        } else {

            if(position == 0){
                View switchHolder = view.findViewById(R.id.hybridSwitchHolder);
                // The switch holder exists only if the stub was inflated during an earlier edit
                // pass, hence the null check.
                if(switchHolder != null){
                    switchHolder.setVisibility(View.GONE);
                }

                holder.action.setTextColor(context.getResources().getColor(R.color.primary));
                holder.action.setText("Customize");
            } else if(position < 4){

                if(position == 1){
                    holder.title.setText("Wire");
                    holder.icon.setImageResource(R.drawable.nav_wire);
                    holder.title.setVisibility(View.VISIBLE);
                    holder.divider.setVisibility(View.GONE);
                } else if(position == 2){
                    holder.title.setText("Followed Stories");
                    holder.icon.setImageResource(R.drawable.nav_followed);
                    holder.title.setVisibility(View.VISIBLE);
                    holder.divider.setVisibility(View.GONE);
                } else if(position == 3){
                    holder.icon.setImageResource(R.drawable.nav_help);
                    holder.title.setText("Help");
                    holder.title.setVisibility(View.VISIBLE);
                    holder.divider.setVisibility(View.VISIBLE);
                }
            } else {

                TextView title = holder.title;
                // Normal mode has four rows before the filters, so position 4 shows
                // filters.get(0).
                final Filter filter = filters.get(position - 4);
                title.setText(filter.name);

                Picasso.with(context).load("http://topic-images.example/topics/" + imageDensity + "/topics_" + filter.slug + ".png").noFade().into(holder.icon);

                holder.icon.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE hides the checkbox but keeps its space in the row.
                holder.checkBox.setVisibility(View.INVISIBLE);

            }
            if(activity.currentSection == position){
                holder.title.setTextColor(selectedColor);
            } else {
                holder.title.setTextColor(Color.BLACK);
            }
        }
    }

    @Override
    public int getCount() {
        // With 10 filters there are 14 rows in normal mode and 11 in edit mode.
        return editing ?  filters.size() + 1 : filters.size() + 4;
    }

    @Override
    public Object getItem(int position) {
        // Filters start after the header row (editing) or after the four fixed rows
        Object item = null;
        if(editing){
            if(position != 0){
                item = filters.get(position - 1);
            }
        } else {
            if(position >= 4){
                item = filters.get(position - 4);
            }

        }
        // Header and fixed rows yield null, so callers must check before casting the item to
        // Filter.
        return item;
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so the same Filter gets a different id in edit mode than in
        // normal mode.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Types match the four from getViewTypeCount: 0 for the header, 1 for fixed rows 1 to 3 in
        // normal mode, 3 for position 4, and 2 for every other row.
        int result = 0;
        if(editing){
            if(position == 0){
                result = 0;
            } else {
                if(position == 4){
                    result = 3;
                } else {
                    result = 2;
                }
            }
        } else {
            if(position == 0){
                result = 0;
            } else if (position < 4) {
                result = 1;
            } else {
                if(position == 4){
                    result = 3;
                } else {
                    result = 2;
                }
            }
        }
        return result;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }


    @Override
    public void onClick(View view) {
        Filter filter = (Filter)view.getTag();
        CheckBox box = (CheckBox)view;

        // Counts the topics still shown, so the last visible one can't be hidden.
        int unfiltered = 0;

        for(Filter f : filters){
            if(!f.filtered){
                unfiltered +=1;
            }
        }

        if(!filter.filtered){
            // At least one section has to stay visible
            if(unfiltered == 1){
                // Re-checking undoes the toggle that the click has already applied to the box.
                box.setChecked(true);
                Toast.makeText(context, "Cannot filter all sections.", Toast.LENGTH_SHORT).show();
                return;
            }
            box.setChecked(false);
            // The stored row is fetched by name, so the update goes to whichever single row
            // executeSingle returns for that name.
            Filter f = new Select().from(Filter.class).where("name = ?", filter.name).executeSingle();
            f.filtered = true;
            f.save();
            Filter.filters = null;
            Filter.filters();

        } else {
            box.setChecked(true);

            Filter f = new Select().from(Filter.class).where("name = ?", filter.name).executeSingle();
            f.filtered = false;
            f.save();
            Filter.filters = null;
            Filter.filters();

        }

        // Only after the save does a RefreshEvent go out on the default bus, and then MainActivity
        // is asked to sync topic filters.
        EventBus.getDefault().post(new RefreshEvent());
        activity.syncTopicFilters();
    }

    /**
     * Caches a row's child views so bindView doesn't search for them on every bind; a field is
     * null when that row's layout lacks the id.
     */
    static class DrawerHolder {
        TextView title;
        ImageView icon;
        CheckBox checkBox;
        ViewStub stub;
        View divider;
        TextView action;

        public DrawerHolder(DrawerAdapter adapter, View view){
            this.title = (TextView)view.findViewById(R.id.title);
            this.icon = (ImageView)view.findViewById(R.id.icon);
            // Rows whose layout has no icon view skip the tint.
            if(icon != null){
                this.icon.setColorFilter(adapter.tintFilter);
            }
            checkBox = (CheckBox)view.findViewById(R.id.checkBox);
            stub = (ViewStub)view.findViewById(R.id.tempViewStub);
            divider = view.findViewById(R.id.divider);
            action = (TextView)view.findViewById(R.id.action);
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

        // The checked state is passed as is, even though bindView shows the switch as the inverse
        // of hybridMode.
        activity.setHybridEnabled(isChecked);

    }
}
