/*
 * On update, each widget id gets a WidgetConfig row if it has none, and then the views built by
 * buildRemoteViews. On delete, that id's rows are removed. refreshWidgets rebuilds the views of
 * every widget of this provider and then marks their lists' data as changed, so StackWidgetService
 * refills the rows. widget_id holds the id as decimal text, and both queries match it that way.
 */
package cir.ca.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import cir.ca.MainActivity;
import cir.ca.R;
import cir.ca.models.WidgetConfig;
import cir.ca.services.StackWidgetService;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

/**
 * The home-screen widget: a list of the stories of the widget's section (its WidgetConfig row,
 * "all" for a new widget), filled by StackWidgetService. A tap on a row opens the story in the
 * app.
 */
public class WidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            // A widget that already has a row keeps its section; only a new one gets "all".
            if (new Select().from(WidgetConfig.class).where("widget_id = ?", appWidgetId + "").executeSingle() == null) {
                WidgetConfig config = new WidgetConfig();
                config.widgetId = appWidgetId + "";
                config.section = "all";
                config.save();
            }
            appWidgetManager.updateAppWidget(appWidgetId, buildRemoteViews(context, appWidgetId));
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            // Every row with this widget_id is removed.
            new Delete().from(WidgetConfig.class).where("widget_id = ?", appWidgetId + "").execute();
        }
    }

    /** Redraws every widget from the stored stories. */
    public static void refreshWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetProvider.class));
        for (int appWidgetId : appWidgetIds) {
            appWidgetManager.updateAppWidget(appWidgetId, buildRemoteViews(context, appWidgetId));
        }
        // Updating the views alone does not reload an adapter's rows; this call makes each
        // widget's list for R.id.list fetch its data again.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.list);
    }

    /** The widget's views: its list bound to StackWidgetService, each row opening its story. */
    public static RemoteViews buildRemoteViews(Context context, int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_stories);

        Intent adapter = new Intent(context, StackWidgetService.class);
        adapter.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // One adapter per widget: intents that differ only in extras would share a factory.
        adapter.setData(Uri.parse(adapter.toUri(Intent.URI_INTENT_SCHEME)));
        views.setRemoteAdapter(R.id.list, adapter);

        // The row's fill-in intent adds the story_id extra.
        Intent open = new Intent(context, MainActivity.class);
        // NEW_TASK is required to start an activity from a context that is not an activity.
        // CLEAR_TOP removes activities above an existing MainActivity in its task.
        open.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        views.setPendingIntentTemplate(R.id.list,
                PendingIntent.getActivity(context, appWidgetId, open, PendingIntent.FLAG_UPDATE_CURRENT));
        return views;
    }
}
