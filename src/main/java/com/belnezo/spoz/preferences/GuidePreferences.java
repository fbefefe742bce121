/*
 * Tracks whether the guide should still open, using one boolean in the app's default shared
 * preferences: isOpenGuide returns true until setReadGuide stores false, which apply() writes
 * asynchronously.
 */
package com.belnezo.spoz.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class GuidePreferences {

    public static void setReadGuide(Context ct){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ct);

        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("guide_first", false);
        editor.apply();
    }

    public static boolean isOpenGuide(Context ct){
        SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(ct);
        return setting.getBoolean("guide_first",true);

    }

}
