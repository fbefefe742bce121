/*
 * Sets up process-wide state at startup: network and language flags in static fields, crash
 * recording, logging for every priority, and the video download manager with a cache folder under
 * app storage. A lifecycle callback keeps a list of live activities, adding each on create and
 * removing it on destroy, and the finish helpers walk that list to close activities by class. The
 * static flags are refreshed whenever an activity starts or resumes, so readers see values from
 * the last foreground change.
 */
package com.belnezo.spoz.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.dalrito.videodemo.VideoDownloadConfig;
import com.dalrito.videodemo.VideoDownloadManager;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.belnezo.spoz.helper.CrashRecordHelper;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.protocol.Global;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import util.BaseUtils;

public class BaseApplication extends Application {

    /**
     * Written by checkNetworkConnected; forced to true when Global.IsTOP is set.
     */
    public static boolean isNetworkConnected;
    /**
     * Holds the adjusted code from getLanguage, which DownloadCommonAPI passes when it looks up a
     * group's listed timestamp.
     */
    public static String language;
    /**
     * Activities in creation order, kept in step by the lifecycle callbacks registered in
     * onCreate.
     */
    private List<Activity> mActivities = new LinkedList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        checkNetworkConnected();
        getLanguage();
        CrashRecordHelper.getInstance().init(getApplicationContext());
        Logger.addLogAdapter(new AndroidLogAdapter() {
            @Override
            public boolean isLoggable(int priority, String tag) {
                // Returning true for every priority and tag makes Logger print in release builds
                // too.
                return true;
            }
        });
        registerActivityListener();

        File file = new File(getFilesDir().getAbsolutePath() + "/videoData");
        if (!file.exists()) {
            boolean success = file.mkdir();
        }
        // Both timeouts are 120000 ms (2 * 60 * 1000 equals 120000), up to three downloads run at
        // once, and M3U8 parts are kept unmerged.
        VideoDownloadConfig config = new VideoDownloadManager.Build(this)
                .setCacheRoot(file.getAbsolutePath())
                .setTimeOut(2 * 60 * 1000, 120000)
                .setConcurrentCount(3)
                .setIgnoreCertErrors(false)
                .setShouldM3U8Merged(false)
                .buildConfig();
        VideoDownloadManager.getInstance().initConfig(config);

        if (MyVariable.deBugMode) {
            VideoDownloadManager.setLogUtilsMode(true);
        } else {
            VideoDownloadManager.setLogUtilsMode(false);
        }

    }

    private void addActivityToStack(Activity activity) {
        mActivities.add(activity);
    }

    private void removeActivityFromStack(Activity activity) {
        mActivities.remove(activity);
    }

    /**
     * Matches by simple class name, so classes from different packages that share a simple name
     * are finished too; every matching instance is finished, not only the first.
     */
    public void finishActivity(Class<?> mClass) {
        for (Activity activity : mActivities) {
            if (activity.getClass().getSimpleName().equals(mClass.getSimpleName())) {
                activity.finish();
            }
        }
    }

    /**
     * Finishes every tracked activity whose simple class name matches none of the given classes;
     * with no arguments, all are finished. The list is not cleared here, because entries leave it
     * through onActivityDestroyed.
     */
    public void finishOtherActivity(Class<?>... exceptions) {
        Boolean verification;
        for (Activity activity : mActivities) {
            verification = true;
            for (Class<?> these : exceptions) {
                if (activity.getClass().getSimpleName().equals((these.getSimpleName()))) {
                    verification = false;
                    break;
                }
            }
            if (verification) {
                activity.finish();
            }
        }
    }

    /**
     * Clearing the list at once means later onActivityDestroyed calls find nothing to remove.
     */
    public void finishAllActivity() {
        for (Activity activity : mActivities) {
            activity.finish();
        }
        mActivities.clear();
    }

    private void registerActivityListener() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                if (MyVariable.deBugMode) {
                    Log.i(BaseApplication.class.getSimpleName(), "onActivityCreated() = " + activity.getClass().getSimpleName());
                }
                addActivityToStack(activity);
                printAllActivityStack();
            }

            @Override
            public void onActivityStarted(Activity activity) {
                checkNetworkConnected();
            }

            @Override
            public void onActivityResumed(Activity activity) {
                checkNetworkConnected();
                getLanguage();
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (MyVariable.deBugMode) {
                    Log.i(BaseApplication.class.getSimpleName(), "onActivityDestroyed() = " + activity.getClass().getSimpleName());
                }
                removeActivityFromStack(activity);
            }
        });
    }

    private void checkNetworkConnected() {
        if (Global.IsTOP) {
            isNetworkConnected = true;
        } else {
            isNetworkConnected = BaseUtils.isNetworkAvailable(this);
        }
    }

    /**
     * Maps the device locale to the codes this app uses: ja becomes jp, zh or cn becomes tw, and
     * any other code such as en passes through. The debug log prints the value from before this
     * update.
     */
    private void getLanguage() {
        if (MyVariable.deBugMode) Log.d("測試BaseApp", "getLanguage=" + language);
        language = Locale.getDefault().getLanguage();
        if (language.equals("ja")) {
            language = "jp";
        } else if (language.equals("zh") || language.equals("cn")) {
            language = "tw";
        }
    }

    public void printAllActivityStack() {
    }

}
