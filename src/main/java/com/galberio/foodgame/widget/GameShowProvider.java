/*
 * Renders a home-screen widget with four countdown slots, each drawn as a bitmap in a bundled
 * font, using end and begin times read from shared preferences. onUpdate starts two static
 * schedules once per process: a Timer that redraws every 10 seconds, and a repeating alarm that
 * broadcasts ACTION_APPWIDGET_UPDATE at each whole minute. onReceive answers that broadcast by
 * redrawing and then restarting the Timer through ResetTask. onDisabled cancels both. UpdateViews
 * does all drawing: it reads the stored second-based times through GetValue, picks text or a
 * drawable for each slot, and pushes one RemoteViews to every widget id.
 */
package com.galberio.foodgame.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Base64;
import android.util.Log;
import android.widget.RemoteViews;

import com.galberio.foodgame.UnityPlayerActivity;
import com.unity3d.player.R;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class GameShowProvider extends AppWidgetProvider
{
    /**
     * Static, so it is shared by every provider instance, including the ones the timer task
     * creates; null means no timer is running in this process.
     */
    public static Timer timer;
    /**
     * The alarm's broadcast intent; non-null means this process has already set the repeating
     * alarm.
     */
    private static PendingIntent pendingIntent;

    /**
     * Label bitmaps cached in static fields, built once in color2 by the first UpdateViews and
     * reused by later instances.
     */
    public static Bitmap text1;
    public static Bitmap text2;
    public static Bitmap text3;
    public static Bitmap text4;

    /**
     * color1 is used for countdown and status text, color2 for the fixed labels.
     */
    private String color1 = "#150e1e";

    private String color2 = "#818e54";

    /**
     * Sizes the bitmap to the text: width is the measured advance plus 0.5, truncated to int;
     * height is ascent plus descent. For example, ascent -22 and descent 6 give baseline 22 and
     * height 28. Empty text measures 0, so Bitmap.createBitmap gets width 0 and throws.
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

        // The timer is started only once per process, and later onUpdate calls skip this block.
        // The task builds a fresh provider and re-queries the widget ids on every tick, so widgets
        // added later are included. It runs on the Timer's background thread.
        if(timer == null){
            TimerTask task = new TimerTask() {
                public void run() {
                    Log.d("GameShowProvider","执行定时任务");
                    AppWidgetManager manager = AppWidgetManager.getInstance(context);
                    int[] ids = manager.getAppWidgetIds(new ComponentName(context,GameShowProvider.class));
                    GameShowProvider provider = new GameShowProvider();
                    provider.UpdateViews(context,manager,ids);
                }
            };
            Log.d("GameShowProvider", "创建定时任务");
            timer = new Timer();
            // First run after 10 seconds, then every 10 seconds.
            timer.schedule(task, 10000L, 10000L);
        }

        // Set only while the field is null. The same target class, action and request code 0 let
        // onDisabled find this PendingIntent again.
        if(pendingIntent == null){
            AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context,GameShowProvider.class);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            pendingIntent = PendingIntent.getBroadcast(context,0,intent,PendingIntent.FLAG_IMMUTABLE);
            // Start at the beginning of the next minute
            Calendar calendar = Calendar.getInstance();
            // Rounds up to the next whole minute, so 10:15:42.300 becomes 10:16:00.000.
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            calendar.add(Calendar.MINUTE,1);

            // RTC_WAKEUP fires even when the device is asleep; the period is 60000 ms.
            alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 1000 * 60, pendingIntent);
        }
        // Immediate redraw for the ids passed in, without waiting for either schedule.
        UpdateViews(context,appWidgetManager,appWidgetIds);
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
        // Runs when the last instance of this widget is removed, so nothing is left to redraw.
        if(timer != null){
            Log.d("GameShowProvider","删除定时任务");
            timer.cancel();
            timer = null;
        }

        // After a restart the field is empty while the system still holds the alarm. The same
        // intent with FLAG_NO_CREATE gives back its PendingIntent, or null when none is set.
        if(pendingIntent == null){
            Intent intent = new Intent(context, GameShowProvider.class);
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
        Log.d("GameShowProvider",intent.getAction());
        // The minute alarm lands here. Its intent carries no ids, so they are queried again.
        // ResetTask then restarts the Timer so its next tick comes 10 seconds after this redraw.
        if(intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)){
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            int[] ids = manager.getAppWidgetIds(new ComponentName(context,GameShowProvider.class));
            UpdateViews(context,manager,ids);
            ResetTask(context);
        }
    }

    public void UpdateViews(final Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds){
        // With no widgets placed, nothing is drawn and preferences are not read.
        if(appWidgetIds.length == 0) {
            return;
        }

        // The font is loaded from assets on every call, timer ticks included.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/xiqueguzidian.ttf");

        // If any label is missing, all four are rebuilt together.
        if(text1 == null || text2 == null || text3 == null || text4 == null){
            text1 = createBitmapFromText("探索",typeface,color2);
            text2 = createBitmapFromText("开业",typeface,color2);
            text3 = createBitmapFromText("收玉",typeface,color2);
            text4 = createBitmapFromText("活动",typeface,color2);
        }

        // An empty value becomes -1, meaning unset. A non-numeric value makes Long.parseLong throw
        // NumberFormatException. Values are compared with lCurrentTime, so they must be Unix
        // seconds.
        String mapEndTime = GetValue(context,"MapEndTime");
        long lMapEndTime = -1;
        if(!mapEndTime.isEmpty()){
            lMapEndTime = Long.parseLong(mapEndTime);
        }

        String openEndTime = GetValue(context,"OpenEndTime");
        long lOpenEndTime = -1;
        if(!openEndTime.isEmpty()){
            lOpenEndTime = Long.parseLong(openEndTime);
        }

        String decorationEndTime = GetValue(context,"DecorationEndTime");
        long lDecorationEndTime = -1;
        if(!decorationEndTime.isEmpty()){
            lDecorationEndTime = Long.parseLong(decorationEndTime);
        }

        String activityBeginTime = GetValue(context,"ActivityBeginTime");
        long lActivityBeginTime = -1;
        if(!activityBeginTime.isEmpty()){
            lActivityBeginTime = Long.parseLong(activityBeginTime);
        }

        String activityEndTime = GetValue(context,"ActivityEndTime");
        long lActivityEndTime = -1;
        if(!activityEndTime.isEmpty()){
            lActivityEndTime = Long.parseLong(activityEndTime);
        }

        Calendar currentDate = Calendar.getInstance();
        // Converted to seconds to match the stored times.
        long lCurrentTime = currentDate.getTimeInMillis() / 1000;

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                R.layout.layout_game_show);

        // 探索
        if(lMapEndTime < 0){
            // A negative (unset) end time shows the 无事 text instead of a countdown.
            Bitmap bitmap = createBitmapFromText("无事",typeface,color1);
            remoteViews.setImageViewBitmap(R.id.game_btn_tansuo, bitmap);
        } else if (lMapEndTime > lCurrentTime){
            // A future end time becomes a d/h/m string. For example, 90061 s gives day 1, then
            // 3661 s left, hour 1, 61 s left, minute 1, second 1, and after rounding up prints
            // "1d1h2m".
            long intervalTime = lMapEndTime - lCurrentTime;
            int time = (int)intervalTime;
            int day = time / 86400;//一天的秒数
            time = time - (day * 3600 * 24);
            int hour = time / 3600;
            time = time - (hour * 3600);
            int minute = time / 60;
            int second = time % 60;
            // Any leftover seconds round the minute up unless it is 59. So 125 s gives "3m", while
            // 3599 s stays at "59m".
            if(minute != 59 && second > 0){
                minute = minute + 1;
            }
            String times = "";
            if(day > 0)
                times = times + day + "d";
            if(hour > 0)
                times = times + hour + "h";
            // Minutes are always printed, but days and hours only when above zero. So 3605 s
            // prints "1h1m" and 86400 s prints "1d0m".
            times = times + minute + "m";
            Bitmap bitmap = createBitmapFromText(times,typeface,color1);
            remoteViews.setImageViewBitmap(R.id.game_btn_tansuo, bitmap);
        }else{
            // The end time has passed (or equals now), so the slot shows a drawable instead of
            // text.
            remoteViews.setImageViewResource(R.id.game_btn_tansuo, R.drawable.game_btn3);
        }

        // 开业
        if(lOpenEndTime < 0){
            // Same three-way choice and countdown as the first slot, using the open end time and
            // game_btn2 once it has passed.
            Bitmap bitmap = createBitmapFromText("无事",typeface,color1);
            remoteViews.setImageViewBitmap(R.id.game_btn_kaiye, bitmap);
        } else if (lOpenEndTime > lCurrentTime){
            long intervalTime = lOpenEndTime - lCurrentTime;
            int time = (int)intervalTime;
            int day = time / 86400;//一天的秒数
            time = time - (day * 3600 * 24);
            int hour = time / 3600;
            time = time - (hour * 3600);
            int minute = time / 60;
            int second = time % 60;
            if(minute != 59 && second > 0){
                minute = minute + 1;
            }
            String times = "";
            if(day > 0)
                times = times + day + "d";
            if(hour > 0)
                times = times + hour + "h";
            times = times + minute + "m";
            Bitmap bitmap = createBitmapFromText(times,typeface,color1);
            remoteViews.setImageViewBitmap(R.id.game_btn_kaiye, bitmap);
        }else{
            remoteViews.setImageViewResource(R.id.game_btn_kaiye, R.drawable.game_btn2);
        }

        // 收玉
        if(lDecorationEndTime < 0){
            // Same pattern for the decoration end time, with game_btn1 once it has passed.
            Bitmap bitmap = createBitmapFromText("无事",typeface,color1);
            remoteViews.setImageViewBitmap(R.id.game_btn_shouyu, bitmap);
        } else if (lDecorationEndTime > lCurrentTime){
            long intervalTime = lDecorationEndTime - lCurrentTime;
            int time = (int)intervalTime;
            int day = time / 86400;//一天的秒数
            time = time - (day * 3600 * 24);
            int hour = time / 3600;
            time = time - (hour * 3600);
            int minute = time / 60;
            int second = time % 60;
            if(minute != 59 && second > 0){
                minute = minute + 1;
            }
            String times = "";
            if(day > 0)
                times = times + day + "d";
            if(hour > 0)
                times = times + hour + "h";
            times = times + minute + "m";
            Bitmap bitmap = createBitmapFromText(times,typeface,color1);
            remoteViews.setImageViewBitmap(R.id.game_btn_shouyu, bitmap);
        }else{
            remoteViews.setImageViewResource(R.id.game_btn_shouyu, R.drawable.game_btn1);
        }

        // 活动
        if(lActivityBeginTime > lCurrentTime){
            // Before the begin time, the countdown runs to the begin with image game_img5. Between
            // begin and end, it runs to the end with game_img4. Otherwise the slot shows 无事. An
            // unset begin (-1) is never in the future, so only the end time decides.
            remoteViews.setImageViewResource(R.id.game_show_activty_img, R.drawable.game_img5);
            long intervalTime = lActivityBeginTime - lCurrentTime;
            int time = (int)intervalTime;
            int day = time / 86400;//一天的秒数
            time = time - (day * 3600 * 24);
            int hour = time / 3600;
            time = time - (hour * 3600);
            int minute = time / 60;
            int second = time % 60;
            if(minute != 59 && second > 0){
                minute = minute + 1;
            }
            String times = "";
            if(day > 0)
                times = times + day + "d";
            if(hour > 0)
                times = times + hour + "h";
            times = times + minute + "m";
            Bitmap bitmap = createBitmapFromText(times,typeface,color1);
            remoteViews.setImageViewBitmap(R.id.game_btn_huodong, bitmap);
        } else if (lActivityEndTime > lCurrentTime){
            remoteViews.setImageViewResource(R.id.game_show_activty_img, R.drawable.game_img4);
            long intervalTime = lActivityEndTime - lCurrentTime;
            int time = (int)intervalTime;
            int day = time / 86400;//一天的秒数
            time = time - (day * 3600 * 24);
            int hour = time / 3600;
            time = time - (hour * 3600);
            int minute = time / 60;
            int second = time % 60;
            if(minute != 59 && second > 0){
                minute = minute + 1;
            }
            String times = "";
            if(day > 0)
                times = times + day + "d";
            if(hour > 0)
                times = times + hour + "h";
            times = times + minute + "m";
            Bitmap bitmap = createBitmapFromText(times,typeface,color1);
            remoteViews.setImageViewBitmap(R.id.game_btn_huodong, bitmap);
        }else{
            remoteViews.setImageViewResource(R.id.game_show_activty_img, R.drawable.game_img5);
            Bitmap bitmap = createBitmapFromText("无事",typeface,color1);
            remoteViews.setImageViewBitmap(R.id.game_btn_huodong, bitmap);
        }

        // The cached labels are set on every redraw because each call builds a new RemoteViews.
        remoteViews.setImageViewBitmap(R.id.game_txt_tansuo, text1);
        remoteViews.setImageViewBitmap(R.id.game_txt_kaiye, text2);
        remoteViews.setImageViewBitmap(R.id.game_txt_shouyu, text3);
        remoteViews.setImageViewBitmap(R.id.game_txt_huodong, text4);

        //添加点击事件
        final Intent clickIntent = new Intent(context, UnityPlayerActivity.class);
        // This local shadows the static alarm field. Tapping anywhere on the layout opens
        // UnityPlayerActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, clickIntent,PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.game_show_layout,pendingIntent);

        // One RemoteViews is applied to every id, so all placed widgets look the same.
        appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
    }

    /**
     * Cancels any running Timer and starts a new one with the same 10-second delay and period and
     * the same task as onUpdate. This sets the next tick 10 seconds from this call.
     */
    public void ResetTask(final Context context){
        if(timer != null)
        {
            timer.cancel();
            timer = null;
        }

        TimerTask task = new TimerTask() {
            public void run() {
                Log.d("GameShowProvider","执行定时任务");
                AppWidgetManager manager = AppWidgetManager.getInstance(context);
                int[] ids = manager.getAppWidgetIds(new ComponentName(context,GameShowProvider.class));
                GameShowProvider provider = new GameShowProvider();
                provider.UpdateViews(context,manager,ids);
            }
        };
        Log.d("GameShowProvider", "创建定时任务");
        timer = new Timer();
        timer.schedule(task, 10000L, 10000L);
    }

    /**
     * Keys and values are both stored Base64-encoded. The key name is encoded with Base64.DEFAULT
     * and must match the stored key exactly, and the found value is decoded back to text. A
     * missing key gives "".
     */
    public String GetValue(final Context context, final String key){
        if(context == null)
            return "";

        SharedPreferences sp = context.getSharedPreferences("foodgame_widget_data_new", Context.MODE_PRIVATE);
        String result = sp.getString(Base64.encodeToString(GetBytes(key),Base64.DEFAULT),"");
        if(result == null)
            return "";

        // Decoded bytes become a String in the platform default charset.
        byte[] decode = Base64.decode(result, Base64.DEFAULT);
        return new String(decode);
    }

    /**
     * Uses the platform default charset, the same one GetValue uses to decode.
     */
    public static byte[] GetBytes(final String str){
        return str.getBytes();
    }
}
