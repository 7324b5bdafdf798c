/*
 * Draws a widget that shows, from Monday to Friday, a countdown to Friday with a five-day strip of
 * weekday names, dates and a bar image, and on weekends a single date-and-weekday line. Every
 * label is painted into a bitmap with a font from the app's assets, because RemoteViews has no way
 * to carry a Typeface. onUpdate pushes a view and, while the static pendingIntent is null,
 * schedules a repeating one-minute alarm that broadcasts ACTION_APPWIDGET_UPDATE back to this
 * provider. onReceive sends those ticks, and date-change broadcasts, through UpdateViews, which
 * rebuilds only when today's weekday differs from the static CurWeek.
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
import android.view.View;
import android.widget.RemoteViews;

import com.galberio.foodgame.UnityPlayerActivity;
import com.unity3d.player.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MianBaoProvider extends AppWidgetProvider {
    /**
     * The alarm's PendingIntent, shared by every instance in the process; null is the signal
     * onUpdate uses to schedule, and onDisabled puts it back to null.
     */
    private static PendingIntent pendingIntent;
    /**
     * Last DAY_OF_WEEK drawn by UpdateViews (1 to 7); its initial 0 matches no weekday, so the
     * first UpdateViews call in a process always rebuilds.
     */
    private static int CurWeek;
    private String title = "每天摸鱼不嫌少,随时提防躲领导";
    private String color1 = "#231b1f";
    private String color2 = "#ad654a";

    /**
     * Renders one line at 24 px into a bitmap exactly as large as the text: width from
     * measureText, height from ascent to descent.
     */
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

        // Adding 0.5 before the int cast rounds to nearest: a measured width of 71.6 gives 72, and
        // 71.4 gives 71.
        Bitmap bmp = Bitmap.createBitmap((int) (textWidth + 0.5f), (int) (height + 0.5f), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bmp);

        // Drawing at y = baseline puts the tops of the tallest glyphs on the bitmap's top edge; x
        // = 0 fits the left alignment.
        canvas.drawText(text,0,baseline,paint);
        return bmp;
    }


    /**
     * The system's own update broadcast carries widget ids and reaches here through
     * super.onReceive; the alarm's intent carries none, so alarm ticks only run the branch in
     * onReceive.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        appWidgetManager.updateAppWidget(appWidgetIds,BuildView(context));
        if (pendingIntent==null) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, MianBaoProvider.class);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            // Request code 0 with this explicit intent and action names one PendingIntent, which
            // onDisabled rebuilds to find it again.
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            // The first trigger is the next whole minute: at 10:15:42.300 the fields are zeroed to
            // 10:15:00.000, then one minute is added for 10:16:00. setRepeating replaces an alarm
            // already set with an equal PendingIntent, so scheduling again after a restart does
            // not stack a second one.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            calendar.add(Calendar.MINUTE, 1);
            // 设置定时任务的触发时间和触发间隔
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 1000 * 60, pendingIntent);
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
            Intent intent = new Intent(context, MianBaoProvider.class);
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
        // Both actions end in UpdateViews with every id currently placed for this provider, since
        // neither broadcast names the ids itself.
        if (intent.getAction().equals(Intent.ACTION_DATE_CHANGED) || intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE))
        {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context,MianBaoProvider.class));
            UpdateViews(context, appWidgetManager, appWidgetIds);
        }
    }

    private void UpdateViews(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // With no placed widgets nothing is drawn and CurWeek is left unchanged.
        if (appWidgetIds.length == 0)
        {
            return;
        }
        Calendar calendar = Calendar.getInstance();
        // Example: with CurWeek 3 (Tuesday), the 23:59 tick still reads 3 and skips; the midnight
        // tick reads 4, rebuilds and stores 4.
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        // Only rebuild the views when the day of the week has changed
        if (day != CurWeek)
        {
            appWidgetManager.updateAppWidget(appWidgetIds,BuildView(context));
            CurWeek = day;
        }
    }

    private RemoteViews BuildView(Context context) {

        Typeface titleBarTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/xiqueguzidian.ttf");
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        // Two-digit month and day, used for every date label in both branches.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM月dd日");
        // Saturday is 7 and Sunday is 1; every other value goes to the weekday branch.
        if (day == Calendar.SATURDAY || day == Calendar.SUNDAY)
        {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_week_mianbao);
            remoteViews.setViewVisibility(R.id.mianbao_layout1,View.GONE);
            remoteViews.setViewVisibility(R.id.mianbao_layout2,View.VISIBLE);
            String dayStr = simpleDateFormat.format(calendar.getTime());
            String dayString;
            // Adds the Sunday label when day is 1, the Saturday label otherwise.
            if (day == Calendar.SUNDAY)
            {
                dayString = dayStr+" 星期天";
            }else
            {
                dayString = dayStr+" 星期六";
            }
            Bitmap text = createBitmapFromText(dayString,titleBarTypeface,color1);
            remoteViews.setImageViewBitmap(R.id.mianbao_day_67,text);

            Intent intent1 = new Intent(context, UnityPlayerActivity.class);
            // Tapping either half opens UnityPlayerActivity; the same intent and request code give
            // back the same PendingIntent on every build.
            PendingIntent pendingIntent1 = PendingIntent.getActivity(context, 0, intent1, PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.mianbao_layout1,pendingIntent1);
            remoteViews.setOnClickPendingIntent(R.id.mianbao_layout2,pendingIntent1);
            return remoteViews;
        }else
        {
            // FRIDAY is 6, so Monday (2) gives 4 and Friday gives 0. This branch only sees 2 to 6,
            // so daysGap is never negative.
            int daysGap = Calendar.FRIDAY - day;
            // Example: Wednesday (4) gives daysGap 2, which is formatted into the countdown title.
            String title1 = "距离周五还有" + String.format("%d",daysGap) +"天";
            Bitmap bitmapTitle1 = createBitmapFromText(title1,titleBarTypeface,color1);
            Bitmap bitmapTitle2 = createBitmapFromText(title,titleBarTypeface,color2);
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_week_mianbao);
            remoteViews.setViewVisibility(R.id.mianbao_layout1,View.VISIBLE);
            remoteViews.setViewVisibility(R.id.mianbao_layout2,View.GONE);
            remoteViews.setImageViewBitmap(R.id.mianbao_title_1,bitmapTitle1);
            remoteViews.setImageViewBitmap(R.id.mianbao_title_2,bitmapTitle2);

            // Picks the bar image by name from day - 1: Monday (2) looks up breadbar1, Friday (6)
            // looks up breadbar5.
            int barId = context.getResources().getIdentifier(String.format("breadbar%d",day-1),"drawable",context.getPackageName());
            remoteViews.setImageViewResource(R.id.mianbao_bar,barId);

            // Fixed weekday names for the five columns, in color1; the dates beneath them use
            // color2.
            Bitmap mon =createBitmapFromText("星期一",titleBarTypeface,color1);
            Bitmap tue =createBitmapFromText("星期二",titleBarTypeface,color1);
            Bitmap wed =createBitmapFromText("星期三",titleBarTypeface,color1);
            Bitmap thu =createBitmapFromText("星期四",titleBarTypeface,color1);
            Bitmap fri =createBitmapFromText("星期五",titleBarTypeface,color1);
            remoteViews.setImageViewBitmap(R.id.mianbao_week_1,mon);
            remoteViews.setImageViewBitmap(R.id.mianbao_week_2,tue);
            remoteViews.setImageViewBitmap(R.id.mianbao_week_3,wed);
            remoteViews.setImageViewBitmap(R.id.mianbao_week_4,thu);
            remoteViews.setImageViewBitmap(R.id.mianbao_week_5,fri);

            // For a Monday-to-Friday date this moves back to the Monday of that same week.
            calendar.set(Calendar.DAY_OF_WEEK,Calendar.MONDAY);
            Bitmap mond =createBitmapFromText(simpleDateFormat.format(calendar.getTime()),titleBarTypeface,color2);
            // Each add moves one day forward and carries into month and year, so the five dates
            // stay consecutive across a month end.
            calendar.add(Calendar.DAY_OF_WEEK,1);
            Bitmap tued =createBitmapFromText(simpleDateFormat.format(calendar.getTime()),titleBarTypeface,color2);
            calendar.add(Calendar.DAY_OF_WEEK,1);
            Bitmap wedd =createBitmapFromText(simpleDateFormat.format(calendar.getTime()),titleBarTypeface,color2);
            calendar.add(Calendar.DAY_OF_WEEK,1);
            Bitmap thud =createBitmapFromText(simpleDateFormat.format(calendar.getTime()),titleBarTypeface,color2);
            calendar.add(Calendar.DAY_OF_WEEK,1);
            Bitmap frid =createBitmapFromText(simpleDateFormat.format(calendar.getTime()),titleBarTypeface,color2);
            remoteViews.setImageViewBitmap(R.id.mianbao_day_1,mond);
            remoteViews.setImageViewBitmap(R.id.mianbao_day_2,tued);
            remoteViews.setImageViewBitmap(R.id.mianbao_day_3,wedd);
            remoteViews.setImageViewBitmap(R.id.mianbao_day_4,thud);
            remoteViews.setImageViewBitmap(R.id.mianbao_day_5,frid);



            Intent intent1 = new Intent(context, UnityPlayerActivity.class);
            PendingIntent pendingIntent1 = PendingIntent.getActivity(context, 0, intent1, PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.mianbao_layout1,pendingIntent1);
            remoteViews.setOnClickPendingIntent(R.id.mianbao_layout2,pendingIntent1);
            return remoteViews;
        }
    }
}
