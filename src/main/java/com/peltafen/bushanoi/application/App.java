package com.peltafen.bushanoi.application;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * The application object Android creates from the manifest. Keeps the application context for
 * code that has no other.
 */
public class App extends Application {

    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    /**
     * Logs and copies of the database go to external storage only in a debuggable build.
     */
    public static boolean isStorageAllowed() {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
