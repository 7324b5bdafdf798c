/*
 * Stores five game timestamps in private SharedPreferences and then redraws the GameShowProvider
 * widgets. Each key and value is saved as Base64 text. The redraw calls
 * GameShowProvider.UpdateViews directly with the ids of all its placed instances. Both steps take
 * their Context from the static UnityPlayerActivity.context, so that field must be set first.
 */
package com.galberio.foodgame.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.galberio.foodgame.UnityPlayerActivity;

public class WidgetHelper {
    private static WidgetHelper Instance;
    public static WidgetHelper GetInstance()
    {
        // The instance is created lazily on the first call, and later calls return the same
        // object.
        if(Instance == null)
        {
            Instance = new WidgetHelper();
        }
        return Instance;
    }

    public static byte[] GetBytes(String txt)
    {
        // The string is encoded with the platform's default charset.
        return txt.getBytes();
    }

    public void SetGameInfo(long MapEndTime,long OpenEndTime,long DecorationEndTime,long ActivityBeginTime,long ActivityEndTime)
    {
        Log.d("WidgetHelper", "Java设置安卓小组件数据");
        SharedPreferences sharedPreferences = UnityPlayerActivity.context.
                getSharedPreferences("foodgame_widget_data_new", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // 键和值都以Base64编码保存
        editor.putString(Base64.encodeToString(GetBytes("MapEndTime"), Base64.DEFAULT),
                Base64.encodeToString(GetBytes(MapEndTime + ""),Base64.DEFAULT));
        // Base64.DEFAULT adds a trailing newline to its output, so any reader must encode key
        // names with the same flag to find them. For example, the value 1700000000000 is stored as
        // the Base64 form of the string "1700000000000".
        editor.putString(Base64.encodeToString(GetBytes("OpenEndTime"), Base64.DEFAULT),
                Base64.encodeToString(GetBytes(OpenEndTime + ""),Base64.DEFAULT));
        editor.putString(Base64.encodeToString(GetBytes("DecorationEndTime"), Base64.DEFAULT),
                Base64.encodeToString(GetBytes(DecorationEndTime + ""),Base64.DEFAULT));
        editor.putString(Base64.encodeToString(GetBytes("ActivityBeginTime"), Base64.DEFAULT),
                Base64.encodeToString(GetBytes(ActivityBeginTime + ""),Base64.DEFAULT));
        editor.putString(Base64.encodeToString(GetBytes("ActivityEndTime"), Base64.DEFAULT),
                Base64.encodeToString(GetBytes(ActivityEndTime + ""),Base64.DEFAULT));

        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        editor.apply();

        //更新widget
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(UnityPlayerActivity.context);
        int[] ids_game = appWidgetManager.getAppWidgetIds(new ComponentName(UnityPlayerActivity.context,GameShowProvider.class));
        // The redraw runs on a new provider instance on the caller's thread rather than through a
        // broadcast.
        GameShowProvider gameShowProvider = new GameShowProvider();
        gameShowProvider.UpdateViews(UnityPlayerActivity.context,appWidgetManager,ids_game);
    }
}
