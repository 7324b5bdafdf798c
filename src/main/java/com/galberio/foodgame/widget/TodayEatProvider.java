/*
 * Shows a dish image in a home-screen widget and swaps it for a random dish on each tap. onUpdate
 * shows cai0 and binds a tap on cai_layout to a "RandEat" broadcast addressed to this provider.
 * onReceive handles that broadcast by choosing a random drawable cai1 to cai82 and re-binding the
 * tap. It then pushes the result to every placed instance.
 */
package com.galberio.foodgame.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import com.unity3d.player.R;

import java.util.Random;

public class TodayEatProvider extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(),R.layout.layout_today_eat);
        Intent intent = new Intent(context,TodayEatProvider.class);
        intent.setAction("RandEat");
        // Request code 0 and the action "RandEat" match the PendingIntent that onReceive builds,
        // so each tap resolves to the same broadcast.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,0,intent,PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.cai_layout,pendingIntent);
        remoteViews.setImageViewResource(R.id.cai,R.drawable.cai0);
        appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // Every broadcast's action is logged, including the system's widget lifecycle actions.
        Log.d("TodayEatProvider",intent.getAction());
        if(intent.getAction().equals("RandEat"))
        {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, TodayEatProvider.class));
            // This is a fresh RemoteViews, and updateAppWidget replaces the whole view with it.
            // That is why the tap handler is attached again below.
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(),R.layout.layout_today_eat);
            Random random = new Random();
            // nextInt(82) returns 0 to 81, and adding 1 gives 1 to 82, so cai0 is shown only by
            // onUpdate and never by a tap.
            int randKey = random.nextInt(82) + 1;
            String resName = String.format("cai%d", randKey);
            // getIdentifier returns 0 when no drawable has that name.
            int localId = context.getResources().getIdentifier(resName,"drawable",context.getPackageName());
            remoteViews.setImageViewResource(R.id.cai,localId);
            //重新添加点击事件
            Intent intent_click = new Intent(context,TodayEatProvider.class);
            intent_click.setAction("RandEat");
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context,0,intent_click,PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.cai_layout,pendingIntent);
            // Every placed instance shows the same randomly chosen dish.
            appWidgetManager.updateAppWidget(ids,remoteViews);
        }
    }
}
