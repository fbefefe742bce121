/*
 * Stand-in for the YouTube Android Player API's YouTubeBaseActivity, which no reachable registry serves.
 * The app uses nothing of that library but this superclass of base/BaseActivity, so it is a plain Activity.
 */
package com.google.android.youtube.player;

import android.app.Activity;

/**
 * Empty here, unlike the library's YouTubeBaseActivity, which passes the Activity lifecycle on to
 * its YouTubePlayerViews.
 */
public class YouTubeBaseActivity extends Activity {
}
