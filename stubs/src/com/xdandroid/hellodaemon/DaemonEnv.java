// Stand-in for hellodaemon's DaemonEnv (not served by any registry): keeps the application
// context and starts the worker service.
package com.xdandroid.hellodaemon;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

public final class DaemonEnv {

    private static Context sApp;

    private DaemonEnv() {
    }

    /** Called once from the Application. The service class and interval are not used here. */
    public static void initialize(Context app, Class<? extends AbsWorkService> serviceClass, Integer intervalMillis) {
        sApp = app.getApplicationContext();
    }

    /** Starts the service; it is not bound. initialize must have been called. */
    public static void startServiceMayBind(Class<? extends Service> serviceClass) {
        sApp.startService(new Intent(sApp, serviceClass));
    }
}
