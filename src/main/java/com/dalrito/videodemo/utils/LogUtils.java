/*
 * Forwards messages to android.util.Log only while debug mode is on and the message's level is at
 * or above the current threshold, which both setters can change at any time.
 */
package com.dalrito.videodemo.utils;

import android.util.Log;

/**
 * 自定义log打印功能
 */
public class LogUtils {

    private static boolean IsDebugMode = true;
    private static final int LOG_DEBUG = 2;
    private static final int LOG_INFO = 3;
    private static final int LOG_WARN = 4;
    private static final int LOG_ERROR = 5;

    /**
     * Starting at info, d calls print nothing until setLogLevel lowers the threshold to 2 or less.
     */
    private static int sLogLevel = LOG_INFO;

    public static void setIsDebugMode(boolean isDebugMode) {
        IsDebugMode = isDebugMode;
    }

    /**
     * Any int is accepted, so a value above 5 silences every call.
     */
    public static void setLogLevel(int sLogLevel) {
        LogUtils.sLogLevel = sLogLevel;
    }

    public static void d(String tag, String msg) {
        if (sLogLevel <= LOG_DEBUG && IsDebugMode) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (sLogLevel <= LOG_INFO && IsDebugMode) {
            Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (sLogLevel <= LOG_WARN && IsDebugMode) {
            Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (sLogLevel <= LOG_ERROR && IsDebugMode) {
            Log.e(tag, msg);
        }
    }
}
