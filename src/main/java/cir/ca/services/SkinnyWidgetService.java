package cir.ca.services;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.widget.RemoteViewsService;

@SuppressLint("NewApi")
public class SkinnyWidgetService extends RemoteViewsService {

    @SuppressLint("NewApi")
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // Each request gets its own factory, bound to the application context and the requesting
        // widget's intent.
        return (new SkinnyWidgetService$StackRemoteViewsFactory(this, this.getApplicationContext(), intent));
    }
}
