package cir.ca.services;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.widget.RemoteViewsService;

@SuppressLint("NewApi")
public class StackWidgetService extends RemoteViewsService {

    @SuppressLint("NewApi")
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // Each request gets a factory that finds its own WidgetConfig through the widget id in the
        // intent.
        return new StackWidgetService$StackRemoteViewsFactory(this, this.getApplicationContext(), intent);

    }

}
