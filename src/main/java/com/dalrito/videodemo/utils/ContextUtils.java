package com.dalrito.videodemo.utils;

import android.content.Context;

public class ContextUtils {

    /**
     * Holds the application context rather than the caller's, so an Activity passed in is not kept
     * alive here.
     */
    private static Context sApplicationContext;

    /**
     * This must be called before any call to getApplicationContext. Preferably this should be
     * called as early as possible to avoid null references as much as possible (e.g. in the
     * Application.onCreate() method of the application.)
     */
    public static void initApplicationContext(Context context) {
        // A null argument fails fast instead of leaving later lookups to return null silently.
        if (context == null) {
            throw new RuntimeException("Global application context set error");
        } else {
            sApplicationContext = context.getApplicationContext();
        }
    }

    /**
     * This is the preferable method for getting the Android global application context.
     * Use this in preference to getContext() and getBaseContext() when holding
     * a reference for a long time. This is especially important for Views as there
     * currently is no good way to avoid Activity contexts from leaking into one of the global
     * contexts. Leaking global contexts for a short time is fine.
     */
    public static Context getApplicationContext() {
        // Returns null until initApplicationContext has run.
        return sApplicationContext;
    }
}
