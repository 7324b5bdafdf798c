// Stand-in for the fusion SDK core's AppInfoHelper (outside code that cannot be had here): the
// channel settings come from the manifest's meta-data "reunion.channel.id" and
// "reunion.channel.params" (JSON holding the vivo "App-ID"), read afresh on every call.
package com.lanrelor.reunion.core.helper;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.lanrelor.reunion.utils.ReunionLog;
import com.lanrelor.sdk.core.utils.AppInfoHelper2;

import org.json.JSONException;
import org.json.JSONObject;

public class AppInfoHelper {
    private static Context context;

    public static void init(Context applicationContext) {
        context = applicationContext;
    }

    public static String getChannelId() {
        Bundle metaData = getMetaData();
        return metaData == null ? null : metaData.getString("reunion.channel.id");
    }

    /**
     * Null when the params are missing or are not a JSON object.
     */
    public static JSONObject getChannelParams() {
        Bundle metaData = getMetaData();
        String params = metaData == null ? null : metaData.getString("reunion.channel.params");
        if (params == null) {
            return null;
        }
        try {
            return new JSONObject(params);
        } catch (JSONException e) {
            ReunionLog.printStackTrace(e);
            return null;
        }
    }

    public static String getPackageName() {
        return AppInfoHelper2.getPackageName(context);
    }

    private static Bundle getMetaData() {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            ReunionLog.printStackTrace(e);
            return null;
        }
    }
}
