/*
 * Draws a home-screen widget that shows a countdown to Friday on weekdays and a dated card on
 * weekends. onUpdate builds the view with BuildView and pushes it to every placed instance. On its
 * first run it also schedules a repeating alarm, once a minute, that broadcasts
 * ACTION_APPWIDGET_UPDATE back to this provider. onReceive sends that tick, and system date
 * changes, to UpdateViews, which rebuilds only when the day of week differs from the static
 * CurWeek. onDisabled cancels the alarm through the shared static pendingIntent.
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

public class ShuiLuoBoProvider extends AppWidgetProvider {
    private String title;
    private String color1;
    private String color2;
    /**
     * Renders text at 24px, in the given typeface and color, into a bitmap sized exactly to the
     * text. The width comes from measureText and the height runs from ascent to descent, each
     * rounded to the nearest pixel by adding 0.5 and truncating, so 100.6 becomes 101 and 100.3
     * becomes 100. The text must be non-empty, because a zero width makes Bitmap.createBitmap
     * throw, and Color.parseColor throws on a malformed color string.
     */
    private Bitmap createBitmapFromText(String text,Typeface m_type,String color){
        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextSize(24);mPaint.setColor(Color.parseColor(color));
        mPaint.setTypeface(m_type);
        mPaint.setTextAlign(Paint.Align.LEFT);
        float width = mPaint.measureText(text);
        // ascent is negative, measured upward from the baseline, so negating it gives the
        // baseline's distance from the top. Drawing at y = offset puts the tallest glyphs at row
        // 0.
        float offset = -mPaint.ascent();
        Bitmap bitmap = Bitmap.createBitmap((int) (width + 0.5f), (int) (offset + mPaint.descent() + 0.5f), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawText(text, 0, offset, mPaint);
        return bitmap;
    }
    /**
     * title is the motto drawn in color2 on weekdays. color1 is used for the countdown, the
     * weekday labels and the weekend date line.
     */
    public ShuiLuoBoProvider() {
        title = "打工心态要放好," + "经常生气人会老";
        color1 = "#231b1f";
        color2 = "#c5acb9";
    }
    /**
     * Holds the DAY_OF_WEEK last drawn by UpdateViews. Calendar days run 1 to 7, so the starting 0
     * makes the first UpdateViews call always redraw. Because it is static, it survives across
     * provider instances within one process.
     */
    private static int CurWeek = 0;
    /**
     * A non-null value means this process has already scheduled the minute alarm, so onUpdate
     * skips scheduling it again.
     */
    private static PendingIntent pendingIntent = null;
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        RemoteViews remoteViews = BuildView(context);
        appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
        if(pendingIntent == null)
        {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent _intent = new Intent(context, ShuiLuoBoProvider.class);
            //将该动作action传递进去
            _intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            // Request code 0, this component and this action together match the intent that
            // onDisabled rebuilds. That match is what lets its FLAG_NO_CREATE lookup find this
            // alarm.
            pendingIntent = PendingIntent.getBroadcast(context,0,_intent,PendingIntent.FLAG_IMMUTABLE);
            //添加闹钟动作， 每隔一段时间通知“微件” 进行检查更新
            Calendar calendar = Calendar.getInstance();
            // These three steps round the start time up to the next whole minute, so 10:15:42.300
            // becomes 10:16:00.000.
            calendar.set(Calendar.SECOND,0); //将"秒钟"设置为0
            calendar.set(Calendar.MILLISECOND,0); //将"毫秒"设置为0
            calendar.add(Calendar.MINUTE,1);//将"分钟"加上1的值
            //设置'闹钟'从下一分钟起每分钟发布一次 action
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,calendar.getTimeInMillis(), 1000 * 60,pendingIntent);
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
        if (pendingIntent == null)
        {
            Intent intent = new Intent(context, ShuiLuoBoProvider.class);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_NO_CREATE);
        }
        if(pendingIntent != null)//当微件都去除的时候，去除定时动作的发送者的服务
        {
            // Cancelling the PendingIntent stops the alarm from delivering further broadcasts.
            // Nulling the field lets a later onUpdate schedule a fresh alarm.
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
        // The minute alarm and system date changes both arrive here, and UpdateViews decides
        // whether anything needs redrawing.
        if(intent.getAction().equals(Intent.ACTION_DATE_CHANGED) || intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE))
        {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // These are the ids of every placed instance of this provider, so all of them receive
            // the same view.
            int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, ShuiLuoBoProvider.class));
            UpdateViews(context,appWidgetManager,ids);
        }
    }
    private void UpdateViews(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        Calendar calendar = Calendar.getInstance();

        // With no widgets placed, it returns without touching CurWeek, so the next call with
        // widgets present still redraws.
        if(appWidgetIds.length == 0)
            return;
        int week = calendar.get(Calendar.DAY_OF_WEEK);
        // Most minute ticks fall on the same day and do nothing. At midnight from Tuesday (3) to
        // Wednesday (4), the value changes and causes exactly one rebuild.
        if(week != CurWeek)
        {
            RemoteViews remoteViews = BuildView(context);
            appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
            CurWeek = week;
        }

    }

    /**
     * Both branches use the same layout and show one of its two panels. It reloads the asset font
     * on each call and draws all text as bitmaps so that font is used. A tap on either panel opens
     * UnityPlayerActivity.
     */
    private RemoteViews BuildView(Context context)
    {
        Typeface m_type = Typeface.createFromAsset(context.getAssets(),"fonts/xiqueguzidian.ttf");
        Calendar calendar = Calendar.getInstance();
        int week = calendar.get(Calendar.DAY_OF_WEEK);

        SimpleDateFormat formatter = new SimpleDateFormat("MM月dd日");
        // In Calendar, SUNDAY is 1 and SATURDAY is 7, so values 2 through 6 take the weekday
        // branch.
        if(week == Calendar.SUNDAY || week == Calendar.SATURDAY)
        {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(),R.layout.layout_week_shuiluobo);
            remoteViews.setViewVisibility(R.id.shuiluobo_layout1, View.GONE);
            remoteViews.setViewVisibility(R.id.shuiluobo_layout2, View.VISIBLE);

            String day_str = formatter.format(calendar.getTime());
            String dayTitle = "";
            if(week == Calendar.SUNDAY)
                dayTitle = day_str + " 星期天";
            else
                dayTitle = day_str + " 星期六";

            Bitmap day_67 = createBitmapFromText(dayTitle,m_type,color1);
            remoteViews.setImageViewBitmap(R.id.shuiluobo_day_67,day_67);
            //设置点击事件
            Intent click_intent = new Intent(context,UnityPlayerActivity.class);
            // Both panels get the tap handler, although only layout2 is visible in this branch.
            PendingIntent pendingIntent = PendingIntent.getActivity(context,0,click_intent,PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.shuiluobo_layout1,pendingIntent);
            remoteViews.setOnClickPendingIntent(R.id.shuiluobo_layout2,pendingIntent);
            return remoteViews;
        }
        else
        {
            //还有几天是周五了
            String title1 =String.format("距离周五还有%d天",Calendar.FRIDAY - week);

            // FRIDAY is 6, so Monday (2) gives 4 days and Friday gives 0. Only weekdays reach
            // here, so it is never negative.
            Bitmap bitmap1 = createBitmapFromText(title1,m_type,color1);
            // The motto uses the lighter color2, set apart from the color1 countdown above it.
            Bitmap bitmap2 = createBitmapFromText(title,m_type,color2);

            RemoteViews remoteViews = new RemoteViews(context.getPackageName(),R.layout.layout_week_shuiluobo);
            remoteViews.setViewVisibility(R.id.shuiluobo_layout1, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.shuiluobo_layout2, View.GONE);
            remoteViews.setImageViewBitmap(R.id.shuiluobo_title_1,bitmap1);
            remoteViews.setImageViewBitmap(R.id.shuiluobo_title_2,bitmap2);
            //设置luobo bar
            String radishName = String.format("radishbar%d",week - 1);
            // The bar image is looked up by name as radishbar followed by week - 1, so Monday (2)
            // gives radishbar1 and Friday (6) gives radishbar5. getIdentifier returns 0 when no
            // drawable has that name.
            int radishId = context.getResources().getIdentifier(radishName,"drawable",context.getPackageName());
            remoteViews.setImageViewResource(R.id.shuiluobo_bar,radishId);

            Bitmap week1 = createBitmapFromText("星期一",m_type,color1);
            Bitmap week2 = createBitmapFromText("星期二",m_type,color1);
            Bitmap week3 = createBitmapFromText("星期三",m_type,color1);
            Bitmap week4 = createBitmapFromText("星期四",m_type,color1);
            Bitmap week5 = createBitmapFromText("星期五",m_type,color1);
            remoteViews.setImageViewBitmap(R.id.shuiluobo_week_1,week1);
            remoteViews.setImageViewBitmap(R.id.shuiluobo_week_2,week2);
            remoteViews.setImageViewBitmap(R.id.shuiluobo_week_3,week3);
            remoteViews.setImageViewBitmap(R.id.shuiluobo_week_4,week4);
            remoteViews.setImageViewBitmap(R.id.shuiluobo_week_5,week5);

            // This moves the calendar back to Monday of the current week, and the following adds
            // step it forward one day at a time for five dates. On a Wednesday, it goes back two
            // days and then yields Monday through Friday.
            calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);

            Bitmap day1 = createBitmapFromText(formatter.format(calendar.getTime()),m_type,color2);
            // Adding to DAY_OF_WEEK advances the full date, so the month rolls over. A Monday on
            // the 30th of a 30-day month is followed by the 1st of the next month.
            calendar.add(Calendar.DAY_OF_WEEK,1);
            Bitmap day2 = createBitmapFromText(formatter.format(calendar.getTime()),m_type,color2);
            calendar.add(Calendar.DAY_OF_WEEK,1);
            Bitmap day3 = createBitmapFromText(formatter.format(calendar.getTime()),m_type,color2);
            calendar.add(Calendar.DAY_OF_WEEK,1);
            Bitmap day4 = createBitmapFromText(formatter.format(calendar.getTime()),m_type,color2);
            calendar.add(Calendar.DAY_OF_WEEK,1);
            Bitmap day5 = createBitmapFromText(formatter.format(calendar.getTime()),m_type,color2);
            remoteViews.setImageViewBitmap(R.id.shuiluobo_day_1,day1);
            remoteViews.setImageViewBitmap(R.id.shuiluobo_day_2,day2);
            remoteViews.setImageViewBitmap(R.id.shuiluobo_day_3,day3);
            remoteViews.setImageViewBitmap(R.id.shuiluobo_day_4,day4);
            remoteViews.setImageViewBitmap(R.id.shuiluobo_day_5,day5);

            //设置点击事件
            Intent click_intent = new Intent(context,UnityPlayerActivity.class);
            // This matches the weekend branch, so both panels open UnityPlayerActivity whichever
            // branch built the view.
            PendingIntent pendingIntent = PendingIntent.getActivity(context,0,click_intent,PendingIntent.FLAG_IMMUTABLE);

            remoteViews.setOnClickPendingIntent(R.id.shuiluobo_layout1,pendingIntent);
            remoteViews.setOnClickPendingIntent(R.id.shuiluobo_layout2,pendingIntent);

            return remoteViews;
        }
    }
}
