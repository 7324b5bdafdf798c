// Stand-in for the fusion SDK core's ReunionLog (outside code that cannot be had here): writes to
// android.util.Log under the tag "Reunion".
package com.lanrelor.reunion.utils;

import android.util.Log;

public class ReunionLog {
    private static final String TAG = "Reunion";

    public static void i(String message) {
        Log.i(TAG, message);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void printStackTrace(Throwable throwable) {
        Log.e(TAG, Log.getStackTraceString(throwable));
    }
}
