// Stand-in for the fusion SDK's reporting service (outside code that cannot be had here): each
// report, its name and data, is written to android.util.Log under the tag "Orion".
package com.lanrelor.reunion.core.helper;

import android.util.Log;

import org.json.JSONObject;

public class OrionHelper {
    private static final String TAG = "Orion";

    public static void reportEvent(String eventName, JSONObject eventData) {
        Log.i(TAG, eventName + " " + eventData);
    }

    public static void reportChannelLoginCallSdk(JSONObject data) {
        reportEvent("ChannelLoginCallSdk", data);
    }

    public static void reportChannelLoginSuccess(JSONObject data) {
        reportEvent("ChannelLoginSuccess", data);
    }

    public static void reportChannelLoginFail(int code, String message, JSONObject data) {
        reportEvent("ChannelLoginFail code=" + code + " message=" + message, data);
    }
}
