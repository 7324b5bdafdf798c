/*
 * Renders a week widget. On weekdays it shows a countdown to Friday, a day-specific bar image and
 * the dates from Monday to Friday. On Saturday and Sunday it shows a single date line. BuildView
 * draws all text as bitmaps in a bundled font. onUpdate always rebuilds and, once per process,
 * sets a repeating alarm that broadcasts ACTION_APPWIDGET_UPDATE at each whole minute. onReceive
 * routes that broadcast and ACTION_DATE_CHANGED to UpdateViews, which rebuilds only when the day
 * of week differs from the static CurWeek. onDisabled cancels the alarm.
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

public class JianDanProvider extends AppWidgetProvider
{
    /**
     * Non-null means this process has already set the minute alarm.
     */
    private static PendingIntent pendingIntent;
    /**
     * Starts at 0, which matches no DAY_OF_WEEK value (1 to 7), so the first UpdateViews in a
     * process always rebuilds. onUpdate rebuilds without setting it.
     */
    private static int CurWeek;

    /**
     * Drawn in color2 as the second weekday line.
     */
    private String title = "少做少错没烦恼,够钟下班不改稿";

    private String color1 = "#231b1f";

    private String color2 = "#c5acb9";

    /**
     * Sizes the bitmap to ascent plus descent high and the measured width wide, both rounded by
     * adding 0.5 and truncating. An empty string measures 0 width and makes createBitmap throw.
     */
    private Bitmap createBitmapFromText(String text, Typeface typeface, String colorStr){
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(24);
        textPaint.setColor(Color.parseColor(colorStr));
        textPaint.setTypeface(typeface);
        textPaint.setTextAlign(Paint.Align.LEFT);
        float baseline = -textPaint.ascent(); // ascent() is negative
        float width = textPaint.measureText(text) + 0.5f; // round
        float height = baseline + textPaint.descent() + 0.5f;

        Bitmap image = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.drawText(text, 0, baseline, textPaint);

        return image;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Draws first, so the widget shows content before any alarm fires.
        appWidgetManager.updateAppWidget(appWidgetIds,BuildView(context));

        // Set only while the field is null; it fires at the next whole minute and every 60000 ms
        // after.
        if(pendingIntent == null){
            AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context,JianDanProvider.class);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            pendingIntent = PendingIntent.getBroadcast(context,0,intent,PendingIntent.FLAG_IMMUTABLE);
            // Start at the beginning of the next minute
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            calendar.add(Calendar.MINUTE,1);
            alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 1000 * 60, pendingIntent);
        }
    }

    @Override
    public void onEnabled(Context context)
    {
        super.onEnabled(context);
    }

    @Override
    public void onDisabled(Context context)
    {
        super.onDisabled(context);
        // After a restart the field is empty while the system still holds the alarm. The same
        // intent with FLAG_NO_CREATE gives back its PendingIntent, or null when none is set.
        if(pendingIntent == null){
            Intent intent = new Intent(context, JianDanProvider.class);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_NO_CREATE);
        }
        if(pendingIntent != null){
            pendingIntent.cancel();
            pendingIntent = null;
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds)
    {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        super.onReceive(context, intent);
        // Both the minute alarm and a date change lead to the same check, so at most one rebuild
        // happens per new weekday.
        if(intent.getAction().equals(Intent.ACTION_DATE_CHANGED)
                || intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)){
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            int[] ids = manager.getAppWidgetIds(new ComponentName(context,JianDanProvider.class));
            UpdateViews(context,manager,ids);
        }
    }

    private void UpdateViews(Context context, AppWidgetManager manager, int[] ids)
    {
        if(ids.length == 0)
            return;

        Calendar currentDate = Calendar.getInstance();
        int week = currentDate.get(Calendar.DAY_OF_WEEK);
        // Rebuild only when the day of week changes
        if(week != CurWeek){
            // CurWeek is updated only after a successful push, so the widget redraws about once a
            // day and not every minute.
            manager.updateAppWidget(ids,BuildView(context));
            CurWeek = week;
        }
    }

    /**
     * Builds a complete RemoteViews from the current day, with one of the two layout groups shown
     * and the other hidden.
     */
    private RemoteViews BuildView(Context context)
    {
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/xiqueguzidian.ttf");

        Calendar currentDate = Calendar.getInstance();
        int week = currentDate.get(Calendar.DAY_OF_WEEK);
        Bitmap text1;
        Bitmap text2;

        // Formats the date as month and day in the default locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日");

        // Saturday and Sunday show jiandan_layout2 with today's date and weekday name.
        if(week == Calendar.SUNDAY || week == Calendar.SATURDAY){
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                    R.layout.layout_week_jiandan);
            remoteViews.setViewVisibility(R.id.jiandan_layout1, View.GONE);
            remoteViews.setViewVisibility(R.id.jiandan_layout2, View.VISIBLE);

            String nowDay = dateFormat.format(currentDate.getTime());
            String day;
            if(week == Calendar.SUNDAY){
                day = nowDay + " 星期天";
            }else{
                day = nowDay + " 星期六";
            }
            Bitmap text = createBitmapFromText(day,typeface,color1);

            //添加点击事件
            final Intent clickIntent = new Intent(context, UnityPlayerActivity.class);
            // Both layout groups get the tap handler, so taps open UnityPlayerActivity whichever
            // group is showing.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, clickIntent,PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.jiandan_layout1,pendingIntent);
            remoteViews.setOnClickPendingIntent(R.id.jiandan_layout2,pendingIntent);
            remoteViews.setImageViewBitmap(R.id.jiandan_day_67,text);

            return remoteViews;
        } else {
            // Calendar.FRIDAY is 6, so Monday (2) gives 4 and Friday gives 0.
            int subDay = Calendar.FRIDAY - week;
            text1 = createBitmapFromText(String.format("距离周五还有%d天",subDay),typeface,color1);
            text2 = createBitmapFromText(title,typeface,color2);

            RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                    R.layout.layout_week_jiandan);

            remoteViews.setViewVisibility(R.id.jiandan_layout1, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.jiandan_layout2, View.GONE);

            remoteViews.setImageViewBitmap(R.id.jiandan_title_1,text1);
            remoteViews.setImageViewBitmap(R.id.jiandan_title_2,text2);

            // Picks the bar drawable by name from the weekday: Monday (2) gives eggbar1 and Friday
            // gives eggbar5.
            int id = context.getResources().getIdentifier(String.format("eggbar%d",week-1), "drawable",context.getPackageName());
            remoteViews.setImageViewResource(R.id.jiandan_bar, id);

            Bitmap day1 = createBitmapFromText("星期一",typeface,color1);
            Bitmap day2 = createBitmapFromText("星期二",typeface,color1);
            Bitmap day3 = createBitmapFromText("星期三",typeface,color1);
            Bitmap day4 = createBitmapFromText("星期四",typeface,color1);
            Bitmap day5 = createBitmapFromText("星期五",typeface,color1);

            remoteViews.setImageViewBitmap(R.id.jiandan_week_1,day1);
            remoteViews.setImageViewBitmap(R.id.jiandan_week_2,day2);
            remoteViews.setImageViewBitmap(R.id.jiandan_week_3,day3);
            remoteViews.setImageViewBitmap(R.id.jiandan_week_4,day4);
            remoteViews.setImageViewBitmap(R.id.jiandan_week_5,day5);

            // Moves to Monday of the current week, then each add steps one day forward, giving the
            // five dates from Monday to Friday across any month end.
            currentDate.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            String nowDay = dateFormat.format(currentDate.getTime());
            Bitmap nDay1 = createBitmapFromText(nowDay,typeface, color2);
            currentDate.add(Calendar.DAY_OF_WEEK,1);
            nowDay = dateFormat.format(currentDate.getTime());
            Bitmap nDay2 = createBitmapFromText(nowDay,typeface, color2);
            currentDate.add(Calendar.DAY_OF_WEEK,1);
            nowDay = dateFormat.format(currentDate.getTime());
            Bitmap nDay3 = createBitmapFromText(nowDay,typeface,color2);
            currentDate.add(Calendar.DAY_OF_WEEK,1);
            nowDay = dateFormat.format(currentDate.getTime());
            Bitmap nDay4 = createBitmapFromText(nowDay,typeface, color2);
            currentDate.add(Calendar.DAY_OF_WEEK,1);
            nowDay = dateFormat.format(currentDate.getTime());
            Bitmap nDay5 = createBitmapFromText(nowDay,typeface, color2);

            remoteViews.setImageViewBitmap(R.id.jiandan_day_1,nDay1);
            remoteViews.setImageViewBitmap(R.id.jiandan_day_2,nDay2);
            remoteViews.setImageViewBitmap(R.id.jiandan_day_3,nDay3);
            remoteViews.setImageViewBitmap(R.id.jiandan_day_4,nDay4);
            remoteViews.setImageViewBitmap(R.id.jiandan_day_5,nDay5);

            //添加点击事件
            final Intent clickIntent = new Intent(context, UnityPlayerActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, clickIntent,PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.jiandan_layout1,pendingIntent);
            remoteViews.setOnClickPendingIntent(R.id.jiandan_layout2,pendingIntent);

            return remoteViews;
        }
    }
}
