/*
 * Supplies the rows of a home-screen collection widget, each showing the headline and thumbnail of
 * one Sturb in the "all" section. The factory loads that list from the database in onCreate and
 * reloads it in onDataSetChanged. getViewAt builds one RemoteViews per position from the list.
 * Picasso loads each thumbnail asynchronously into the widget identified by widgetId.
 */
package cir.ca.services;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import cir.ca.R;
import cir.ca.models.Sturb;
import cir.ca.utils.Config;

import com.activeandroid.query.Select;
import com.squareup.picasso.Picasso;

import java.util.List;

@SuppressLint("NewApi")
public class SkinnyWidgetService extends RemoteViewsService {

    @SuppressLint("NewApi")
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new StackRemoteViewsFactory(this, this.getApplicationContext(), intent);
    }

    static class StackRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
        private Context context;
        private List<Sturb> sturbs;
        private int widgetId;

        public StackRemoteViewsFactory(SkinnyWidgetService service, Context context, Intent intent) {
            this.context = context;
            // Defaults to 0 when the intent has no "appWidgetId" extra. Picasso uses this id to
            // update the right widget when an image arrives.
            this.widgetId = intent.getIntExtra("appWidgetId", 0);
        }
        
        @Override
        public int getCount() {
            // Needs onCreate to have loaded sturbs first.
            return this.sturbs.size();
        }
        
        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @Override
        public RemoteViews getLoadingView() {
            return null;
        }
        
        @Override
        public RemoteViews getViewAt(int position) {
            RemoteViews remoteViews = new RemoteViews(this.context.getPackageName(), R.layout.widget_skinny_list_item);
            // The URL is Config.thumbnailBaseUrl + thumb + ".jpg". Picasso fills the image view
            // later, so the row is returned before its image arrives.
            Picasso.with(this.context).load(Config.thumbnailBaseUrl + this.sturbs.get(position).thumb + ".jpg").into(remoteViews, R.id.widget_image, new int[] { this.widgetId });
            remoteViews.setTextViewText(R.id.widget_headline, this.sturbs.get(position).headline);
            Bundle bundle = new Bundle();
            bundle.putString("story_id", this.sturbs.get(position).story_id);
            Intent intent = new Intent();
            intent.putExtras(bundle);
            // The story id travels under "story_id" in the fill-in intent, which is merged with the
            // collection's pending intent template.
            remoteViews.setOnClickFillInIntent(R.id.skinny_widget_item, intent);
            return remoteViews;
        }
        
        @Override
        public int getViewTypeCount() {
            return 1;
        }
        
        @Override
        public boolean hasStableIds() {
            return true;
        }
        
        @Override
        public void onCreate() {
            // Loads every Sturb in the "all" section with no limit or ordering. onDataSetChanged
            // repeats the same query.
            this.sturbs = new Select().from(Sturb.class).where("section = ?", "all").execute();
        }
        
        @Override
        public void onDataSetChanged() {
            this.sturbs = new Select().from(Sturb.class).where("section = ?", "all").execute();
        }
        
        @Override
        public void onDestroy() {
            this.sturbs.clear();
        }
    }
}
