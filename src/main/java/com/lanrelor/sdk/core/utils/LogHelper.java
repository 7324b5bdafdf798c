/*
 * Writes errors to the Android log under one fixed tag, either with the throwable attached or as
 * its full stack trace text.
 */
package com.lanrelor.sdk.core.utils;

import android.util.Log;

public class LogHelper {

    private static final String TAG = "LanrelorSdk";

    public static void error(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }

    public static void printStackTrace(Throwable throwable) {
        Log.e(TAG, Log.getStackTraceString(throwable));
    }
}
