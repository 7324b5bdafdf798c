/*
 * Runs a tap counter widget: each tap broadcasts a custom action back to this provider, which adds
 * one to a static count, flips between two drawables and redraws every placed copy. Labels are
 * painted into bitmaps with an asset font. onUpdate draws the current count and, while the static
 * pendingIntent is null, starts a one-minute repeating ACTION_APPWIDGET_UPDATE alarm. On each
 * tick, onReceive compares today's weekday with CurWeek and, when they differ, zeroes the count
 * and calls onUpdate. All state lives in static fields shared by every instance in the process.
 */
package com.galberio.foodgame.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;
import android.widget.RemoteViews;

import com.unity3d.player.R;

import java.util.Calendar;

public class MuYuHuaShengProvider extends AppWidgetProvider {
    /**
     * The drawable last shown; it starts at Image1, so the first tap shows Image2.
     */
    private static int CurImage = R.drawable.huasheng1;
    /**
     * Taps since the last weekday change, shared by all placed widgets.
     */
    private static int CurCount;
    private static PendingIntent pendingIntent;
    /**
     * Weekday of the last reset (1 to 7); it stays 0 until onUpdate schedules the alarm.
     */
    private static int CurWeek = 0;
    private String color1 = "#231b1f";
    private int Image1 = R.drawable.huasheng1;
    private int Image2 = R.drawable.huasheng2;
    /**
     * Custom action that ties the tap PendingIntent to the first branch of onReceive.
     */
    private String ActionName = "HuaShengClick";
    private String Titile1 = "今天已敲%d次";
    private  String Titile2 = "功德+1";


    private Bitmap createBitmapFromText(String text, Typeface typeface, String colorString)
    {

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(24);
        int color = Color.parseColor(colorString);
        paint.setColor(color);
        paint.setTypeface(typeface);
        paint.setTextAlign(Paint.Align.LEFT);
        // Create bitmap based on text bounds.
        float baseline = -paint.ascent(); // ascent() is negative

        float textWidth = paint.measureText(text);

        float height = baseline + paint.descent();

        // Rounds both sizes to the nearest pixel, for example 71.6 to 72.
        Bitmap bmp = Bitmap.createBitmap((int) (textWidth + 0.5f), (int) (height + 0.5f), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bmp);

        canvas.drawText(text,0,baseline,paint);
        return bmp;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        Log.d("MuYuHuaShengProvider","onUpdate");
        Typeface titleBarTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/xiqueguzidian.ttf");
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_muyu_huasheng);
        // The click target is bound on every full redraw, because updateAppWidget replaces the
        // widget's whole RemoteViews.
        Intent intent = new Intent(context, MuYuHuaShengProvider.class);
        intent.setAction(this.ActionName);
        // The alarm below also uses request code 0; the two stay separate PendingIntents only
        // because their actions differ.
        PendingIntent clickIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.huasheng_layout,clickIntent);



        // The count is kept: only the day-change path in onReceive restarts it at 0. CurImage is
        // left as it is.
        Bitmap titles = createBitmapFromText(String.format(this.Titile1,CurCount),titleBarTypeface,color1);
        remoteViews.setImageViewBitmap(R.id.huasheng_tile,titles);
        Bitmap titles2 = createBitmapFromText(this.Titile2,titleBarTypeface,color1);
        remoteViews.setImageViewBitmap(R.id.huasheng_tile2,titles2);

        appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);

        if (pendingIntent == null) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            Intent intent1 = new Intent(context, MuYuHuaShengProvider.class);
            intent1.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

            pendingIntent = PendingIntent.getBroadcast(context, 0, intent1, PendingIntent.FLAG_IMMUTABLE);
            // The first tick lands on the next whole minute and then repeats every 60000 ms.
            // setRepeating replaces an alarm with an equal PendingIntent, so scheduling again
            // after a restart does not add a second one.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            calendar.add(Calendar.MINUTE, 1);
            // 设置定时任务的触发时间和触发间隔
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 1000 * 60, pendingIntent);
            // Read after the one-minute add, so this is the weekday of the first tick: scheduled
            // at 23:59:30 on Monday, it stores Tuesday (3).
            CurWeek = calendar.get(Calendar.DAY_OF_WEEK);
        }
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);

    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        // After a restart the field is empty while the system still holds the alarm. The same
        // intent with FLAG_NO_CREATE gives back its PendingIntent, or null when none is set.
        if (pendingIntent == null) {
            Intent intent = new Intent(context, MuYuHuaShengProvider.class);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_NO_CREATE);
        }
        if (pendingIntent != null) {
            pendingIntent.cancel();
            pendingIntent = null;
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        Log.d("MuYuHuaShengProvider",intent.getAction());
        // super.onReceive ignores this custom action, so taps are handled only here.
        if (intent.getAction().equals(this.ActionName))
        {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context,MuYuHuaShengProvider.class));
            // With no placed widget, a tap changes nothing, including the count and the image.
            if (appWidgetIds.length == 0)
            {
                return;
            }

            Typeface titleBarTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/xiqueguzidian.ttf");
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_muyu_huasheng);
            Intent intent1 = new Intent(context, MuYuHuaShengProvider.class);
            intent1.setAction(this.ActionName);

            PendingIntent clickIntent = PendingIntent.getBroadcast(context, 0, intent1, PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.huasheng_layout,clickIntent);

            // Incremented before drawing: a count of 4 becomes 5, and Titile1 renders with 5.
            CurCount++;
            Bitmap titles = createBitmapFromText(String.format(this.Titile1,CurCount),titleBarTypeface,color1);
            remoteViews.setImageViewBitmap(R.id.huasheng_tile,titles);
            Bitmap titles2 = createBitmapFromText(this.Titile2,titleBarTypeface,color1);
            remoteViews.setImageViewBitmap(R.id.huasheng_tile2,titles2);

            // Alternate between the two images on each tap
            if (CurImage == this.Image1)
            {
                CurImage = this.Image2;
            }else
            {
                CurImage = this.Image1;
            }
            remoteViews.setImageViewResource(R.id.huasheng_img,CurImage);
            // One RemoteViews goes to every id, so all placed copies show the same count and
            // image.
            appWidgetManager.updateAppWidget(appWidgetIds,remoteViews);
        }else if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE))
        {
            Calendar calendar = Calendar.getInstance();
            // Checked on each one-minute tick; once CurWeek is set, this passes only on the first
            // tick of a new day.
            if (CurWeek != calendar.get(Calendar.DAY_OF_WEEK))
            {

                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, MuYuHuaShengProvider.class));
                if (appWidgetIds.length == 0) {
                    return;
                }
                // CurWeek and CurCount are set before onUpdate, so the redraw shows 0 and later
                // ticks on the same day skip this block.
                CurWeek = calendar.get(Calendar.DAY_OF_WEEK);
                CurCount = 0;
                onUpdate(context,appWidgetManager,appWidgetIds);
            }
        }
    }
}
