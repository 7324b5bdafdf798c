/*
 * Home-screen widget that counts down the workweek. On Monday to Friday it shows the days left
 * until Friday, a fixed slogan, a bar image picked by weekday, and the five weekday names with
 * this week's dates. On Saturday and Sunday it switches to a second layout showing only today's
 * date and day name. Every text is drawn into a bitmap with an asset font by createBitmapFromText.
 * onUpdate pushes a full view and starts a one-minute repeating alarm that returns through
 * onReceive, and UpdateViews rebuilds only when the day of week differs from the static CurWeek;
 * onDisabled cancels that alarm.
 */
package com.galberio.foodgame.widget;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.galberio.foodgame.UnityPlayerActivity;
import com.unity3d.player.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class FanQieProvider extends AppWidgetProvider {

    private String title = "上班卡点早不了,压哨打卡心情好";

    private String color1 = "#231b1f";

    private String color2 = "#ad654a";

    /**
     * Day of week (Calendar 1 to 7) the widget was last rebuilt for by UpdateViews. The start
     * value 0 matches no day, so the first UpdateViews after the class loads always rebuilds.
     * Being static, it outlives each provider instance but not the process.
     */
    private static int CurWeek = 0;

    /**
     * Non-null means onUpdate has already scheduled the repeating alarm in this process, so later
     * updates do not schedule it again.
     */
    private static PendingIntent pendingIntent = null;

    public FanQieProvider() {
        Log.d("FanQieProvider", "New Class");
    }

    /**
     * Renders one line of text at 24 px, in the given typeface and hex colour, into a bitmap sized
     * tightly to it. Width is the measured advance and height is ascent plus descent, each rounded
     * to the nearest pixel: for ascent -22.3 and descent 5.9 the height is (int)(22.3 + 5.9 + 0.5)
     * = 28.
     */
    private Bitmap createBitmapFromText(String textStr, Typeface mTypeface, String titleColor){
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(24f);
        paint.setColor(Color.parseColor(titleColor));
        paint.setTypeface(mTypeface);
        paint.setTextAlign(Align.LEFT);
        float baseline = -paint.ascent(); // ascent() is negative
        int width = (int) (paint.measureText(textStr) + 0.5f); // round
        int height = (int) (baseline + paint.descent() + 0.5f);
        Bitmap textBgBtm = Bitmap.createBitmap(width, height, Config.ARGB_8888);
        Canvas canvas = new Canvas(textBgBtm);
        canvas.drawText(textStr, 0, baseline, paint);
        return textBgBtm;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.d("FanQieProvider", "onUpdate");
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Every id passed in gets the full view at once; CurWeek is not touched here.
        appWidgetManager.updateAppWidget(appWidgetIds, this.BuildView(context));
        if (pendingIntent == null) {
            AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, FanQieProvider.class);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            // Request code 0 with this component and action must match the lookup in onDisabled,
            // or that lookup finds nothing.
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            // The first firing is the start of the next whole minute: 10:15:42.300 is zeroed to
            // 10:15:00.000, then one minute is added to give 10:16:00.000. From then on it repeats
            // every 60 000 ms and wakes the device.
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            cal.add(Calendar.MINUTE, 1);
            alarmManager.setRepeating(
                    AlarmManager.RTC_WAKEUP,
                    cal.getTimeInMillis(),
                    1000 * 60,
                    pendingIntent);
        }
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onDisabled(Context context) {
        Log.d("FanQieProvider", "onDisabled");
        super.onDisabled(context);
        // After a restart the field is empty while the system still holds the alarm. The same
        // intent with FLAG_NO_CREATE gives back its PendingIntent, or null when none is set.
        if (pendingIntent == null) {
            Intent intent = new Intent(context, FanQieProvider.class);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_NO_CREATE);
        }
        // Clearing the field lets the next onUpdate, after a widget is placed again, schedule a
        // fresh alarm.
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
        String action = intent.getAction();
        Log.d("FanQieProvider", action);
        // A date change and the minute alarm both lead to UpdateViews; other actions are handled
        // only by the superclass call above.
        if (action.equals(Intent.ACTION_DATE_CHANGED) || action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
            AppWidgetManager awManager = AppWidgetManager.getInstance(context);
            ComponentName component = new ComponentName(context, FanQieProvider.class);
            // Ids are looked up here because the alarm intent carries none; with no widget placed
            // the array is empty and UpdateViews returns at once.
            int[] appIds = awManager.getAppWidgetIds(component);
            this.UpdateViews(context, awManager, appIds);
        }
    }

    private void UpdateViews(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        if (appWidgetIds.length == 0)
            return;
        Calendar cal = Calendar.getInstance();
        int weekDay = cal.get(Calendar.DAY_OF_WEEK);
        // Rebuilds only when the weekday has moved on, e.g. CurWeek 3 (Tuesday) and today 4
        // (Wednesday); minute ticks within one day change nothing. CurWeek is stored only after
        // the update.
        if (weekDay != CurWeek) {
            Log.d("FanQieProvider", "weekDay != this.CurWeek");
            appWidgetManager.updateAppWidget(appWidgetIds, this.BuildView(context));
            CurWeek = weekDay;
        }
    }

    @SuppressLint("StringFormatMatches")
    private RemoteViews BuildView(Context context) {
        Log.d("FanQieProvider", "BuildView");
        Typeface mTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/xiqueguzidian.ttf");
        Calendar cal = Calendar.getInstance();
        int weekDay = cal.get(Calendar.DAY_OF_WEEK); // 1 ~ 7
        SimpleDateFormat sdfcur = new SimpleDateFormat("MM月dd日");
        // Weekend branch: hides the countdown layout, shows the second one with today's date and
        // day name, and returns early, so nothing below runs on Saturday or Sunday.
        if (weekDay == Calendar.SATURDAY || weekDay == Calendar.SUNDAY) {
            RemoteViews mView = new RemoteViews(context.getPackageName(), R.layout.layout_week_fanqie);
            mView.setViewVisibility(R.id.fanqie_layout1, View.GONE);
            mView.setViewVisibility(R.id.fanqie_layout2, View.VISIBLE);
            Intent intent = new Intent(context, UnityPlayerActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            mView.setOnClickPendingIntent(R.id.fanqie_layout1, pendingIntent);
            mView.setOnClickPendingIntent(R.id.fanqie_layout2, pendingIntent);
            Date curDate = cal.getTime();
            String curDateString = sdfcur.format(curDate);
            String dateStr = "";
            if (weekDay == Calendar.SUNDAY) {
                dateStr = curDateString + " 星期天";
            } else {
                dateStr = curDateString + " 星期六";
            }
            Bitmap mBitmap = this.createBitmapFromText(dateStr, mTypeface, color1);
            mView.setImageViewBitmap(R.id.fanqie_day_67, mBitmap);
            return mView;
        }

        // Calendar.FRIDAY is 6 and Monday is 2, so Monday shows 4, Thursday 1 and Friday 0;
        // weekends never reach here, so the gap is never negative.
        int daysGap = Calendar.FRIDAY - weekDay;
        String textStr = String.format("距离周五还有%d天", daysGap);
        Bitmap text1Bm = createBitmapFromText(textStr, mTypeface, color1);
        Bitmap text2Bm = createBitmapFromText(title, mTypeface, color2);
        RemoteViews mView = new RemoteViews(context.getPackageName(), R.layout.layout_week_fanqie);
        mView.setViewVisibility(R.id.fanqie_layout1, View.VISIBLE);
        mView.setViewVisibility(R.id.fanqie_layout2, View.GONE);
        mView.setImageViewBitmap(R.id.fanqie_title_1, text1Bm);
        mView.setImageViewBitmap(R.id.fanqie_title_2, text2Bm);
        Resources resources = context.getResources();
        // The bar drawable is found by name: Monday (2) gives tomatobar1, up to Friday (6) giving
        // tomatobar5; getIdentifier returns 0 when no such drawable exists.
        String resName = String.format("tomatobar%d", weekDay - 1);
        int id = resources.getIdentifier(resName, "drawable", context.getPackageName());
        mView.setImageViewResource(R.id.fanqie_bar, id);
        Bitmap week1 = createBitmapFromText("星期一", mTypeface, color1);
        Bitmap week2 = createBitmapFromText("星期二", mTypeface, color1);
        Bitmap week3 = createBitmapFromText("星期三", mTypeface, color1);
        Bitmap week4 = createBitmapFromText("星期四", mTypeface, color1);
        Bitmap week5 = createBitmapFromText("星期五", mTypeface, color1);
        mView.setImageViewBitmap(R.id.fanqie_week_1, week1);
        mView.setImageViewBitmap(R.id.fanqie_week_2, week2);
        mView.setImageViewBitmap(R.id.fanqie_week_3, week3);
        mView.setImageViewBitmap(R.id.fanqie_week_4, week4);
        mView.setImageViewBitmap(R.id.fanqie_week_5, week5);

        // Moves the shared calendar to Monday of the current week; each add of one DAY_OF_WEEK
        // then steps one day forward, giving the Monday to Friday dates in order. The calendar
        // changes in place, so weekDay must be read before this.
        cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        Date day_aim = cal.getTime();
        String dateStr = sdfcur.format(day_aim);
        Bitmap dateBm1 = createBitmapFromText(dateStr, mTypeface, color2);
        cal.add(Calendar.DAY_OF_WEEK, 1);
        day_aim = cal.getTime();
        dateStr = sdfcur.format(day_aim);
        Bitmap dateBm2 = createBitmapFromText(dateStr, mTypeface, color2);
        cal.add(Calendar.DAY_OF_WEEK, 1);
        day_aim = cal.getTime();
        dateStr = sdfcur.format(day_aim);
        Bitmap dateBm3 = createBitmapFromText(dateStr, mTypeface, color2);
        cal.add(Calendar.DAY_OF_WEEK, 1);
        day_aim = cal.getTime();
        dateStr = sdfcur.format(day_aim);
        Bitmap dateBm4 = createBitmapFromText(dateStr, mTypeface, color2);
        cal.add(Calendar.DAY_OF_WEEK, 1);
        day_aim = cal.getTime();
        dateStr = sdfcur.format(day_aim);
        Bitmap dateBm5 = createBitmapFromText(dateStr, mTypeface, color2);
        mView.setImageViewBitmap(R.id.fanqie_day_1, dateBm1);
        mView.setImageViewBitmap(R.id.fanqie_day_2, dateBm2);
        mView.setImageViewBitmap(R.id.fanqie_day_3, dateBm3);
        mView.setImageViewBitmap(R.id.fanqie_day_4, dateBm4);
        mView.setImageViewBitmap(R.id.fanqie_day_5, dateBm5);

        Intent intent = new Intent(context, UnityPlayerActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        mView.setOnClickPendingIntent(R.id.fanqie_layout1, pendingIntent);
        mView.setOnClickPendingIntent(R.id.fanqie_layout2, pendingIntent);

        return mView;
    }

}
