/*
 * Supplies the rows of a configurable collection widget. Each widget id maps to a WidgetConfig row
 * naming a section, and the factory shows up to 15 Sturbs from that section whose filtered column
 * is 0. The list is loaded in onCreate and reloaded, newest download first, in onDataSetChanged;
 * getViewAt builds each row from it. Images are fetched synchronously inside getViewAt, with a
 * placeholder drawable on any failure.
 */
package cir.ca.services;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import cir.ca.R;
import cir.ca.models.Sturb;
import cir.ca.models.WidgetConfig;
import cir.ca.utils.Config;

import com.activeandroid.query.Select;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class StackWidgetService extends RemoteViewsService {

    @SuppressLint("NewApi")
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new StackRemoteViewsFactory(this, this.getApplicationContext(), intent);

    }

    static class StackRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
        private Context context;
        private List<Sturb> sturbs;
        private int widgetId;

        public StackRemoteViewsFactory(StackWidgetService host, Context context, Intent intent) {
            this.context = context;
            // Reads the standard AppWidgetManager.EXTRA_APPWIDGET_ID, or 0 when absent. It keys
            // the WidgetConfig lookup.
            this.widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        }
        
        @Override
        public void onCreate() {
            // The widget id is passed as a string to the query. With no matching config the widget
            // shows an empty list.
            WidgetConfig config = new Select().from(WidgetConfig.class).where("widget_id = ?", this.widgetId + "" ).executeSingle();

            // This query has no orderBy, so the first load uses the database's default row order.
            // onDataSetChanged sorts by download time.
            if(config != null)
                this.sturbs = new Select().from(Sturb.class).where("section = ? AND filtered = ?", config.section, 0).limit(15).execute();
            else
                this.sturbs = new ArrayList<Sturb>();
        }
        
        @Override
        public void onDestroy() {
            this.sturbs.clear();
        }

        @Override
        public int getCount() {
            // Returns 0 while the list is null, so the host gets an empty widget.
            return sturbs != null ? sturbs.size() : 0;
        }
        
        @Override
        public RemoteViews getViewAt(int position) {
            RemoteViews remoteViews = new RemoteViews(this.context.getPackageName(), R.layout.widget_list_item);
            // Empty or out-of-range positions return the bare layout with no text, image or click
            // intent.
            if(sturbs != null && sturbs.size() != 0 && position < sturbs.size()) {     
                Sturb sturb = sturbs.get(position);  
                
                if ( sturb != null ) {
                    String url = Config.titlesBaseUrl + sturb.thumb + ".jpg";
                    Bitmap bitmap = null;
                    try {
                        // get() downloads the image before the row is returned, and
                        // skipMemoryCache keeps the bitmap out of Picasso's memory cache. Every
                        // exception is swallowed, so a failed load falls through to the
                        // placeholder.
                        bitmap = Picasso.with(this.context).load(url).skipMemoryCache().get();
                    } catch (UnknownHostException e) {
        
                    } catch (IOException e) {
        
                    } catch (Exception e) {
        
                    }
                     
                    if (bitmap != null)
                        remoteViews.setImageViewBitmap(R.id.widget_image, bitmap);
                    else
                        remoteViews.setImageViewResource(R.id.widget_image, R.drawable.widget_placeholder);
                    remoteViews.setTextViewText(R.id.widget_headline, sturb.headline);
                    remoteViews.setTextViewText(R.id.category, sturb.topic);
                    remoteViews.setTextViewText(R.id.date, sturb.dateOutput);
                    Bundle locBundle = new Bundle();
                    locBundle.putString("story_id", sturb.story_id);
                    Intent fillInIntent = new Intent();
                    fillInIntent.putExtras(locBundle);
                    // A click merges this intent, carrying "story_id", into the collection's
                    // pending intent template.
                    remoteViews.setOnClickFillInIntent(R.id.widget_item, fillInIntent); 
                }
            }
            return remoteViews;
        }
        
        @Override
        public RemoteViews getLoadingView() {
            return null;
        }
        
        @Override
        public int getViewTypeCount() {
            return 1;
        }
        
        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @Override
        public boolean hasStableIds() {
            return true;
        }
        
        @Override
        public void onDataSetChanged() {
            WidgetConfig config = new Select().from(WidgetConfig.class).where("widget_id = ?", this.widgetId + "" ).executeSingle();

            // Same filter as onCreate plus orderBy downloaded DESC. After a refresh the 15 most
            // recently downloaded rows appear, newest first.
            if(config != null)
                this.sturbs = new Select().from(Sturb.class).where("section = ? and filtered = ?", config.section, 0).orderBy("downloaded DESC").limit(15).execute();
            else
                this.sturbs = new ArrayList<Sturb>();
        }
    }
}
