/*
 * Tests the home-screen widget providers through Robolectric's widget and alarm shadows. Each test
 * places widgets with createWidget and reads their rendered views back. It compares each image
 * view's bitmap either with text drawn here the way the widgets draw it, or with the top-left
 * pixel of a named drawable. Time is steered by replacing the default time zone. Broadcasts such
 * as date change, deletion and disable are sent, and the main looper idled so providers handle
 * them before the next check.
 */
package com.galberio.foodgame.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import com.galberio.foodgame.UnityPlayerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * The eight widgets as the home screen places them. The local weekday is chosen by a time zone
 * whose offset is a whole number of days, so no test depends on today's date.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    /**
     * Text colour the week and wooden-fish widgets draw in.
     */
    private static final String INK = "#231b1f";
    /**
     * The zone in force before the test, put back after it so setWeekday's zone does not leak into
     * later tests.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    /**
     * The alarm shadow records every alarm set, so tests can fire one and later check its
     * PendingIntent was cancelled.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void fanQie() {
        weekWidget(FanQieProvider.class, "fanqie", "tomatobar");
    }

    @Test
    public void jianDan() {
        weekWidget(JianDanProvider.class, "jiandan", "eggbar");
    }

    @Test
    public void mianBao() {
        weekWidget(MianBaoProvider.class, "mianbao", "breadbar");
    }

    @Test
    public void shuiLuoBo() {
        weekWidget(ShuiLuoBoProvider.class, "shuiluobo", "radishbar");
    }

    /**
     * Runs one week widget through a Wednesday, a Saturday date change and a Monday minute alarm.
     * On a weekday layout1 shows a countdown to Friday and a bar drawable numbered by the weekday
     * counted from Monday: Wednesday gives bar3, Monday bar1. On Saturday layout2 shows the date
     * and weekday instead.
     */
    private void weekWidget(Class<? extends AppWidgetProvider> provider, String name, String bar) {
        setWeekday(Calendar.WEDNESDAY);
        int id = widgets.createWidget(provider, res("layout", "layout_week_" + name));
        View view = widgets.getViewFor(id);
        assertEquals(View.VISIBLE, find(view, name + "_layout1").getVisibility());
        assertEquals(View.GONE, find(view, name + "_layout2").getVisibility());
        // Wednesday to Friday is 2 days; on Monday the same title reads 4.
        assertTrue(text("距离周五还有2天", INK).sameAs(image(view, name + "_title_1")));
        assertEquals(pixel(bar + "3"), image(view, name + "_bar").getPixel(0, 0));
        assertTrue(text("星期一", INK).sameAs(image(view, name + "_week_1")));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The widget refreshes every 60000 ms, starting on a whole minute, so the trigger time
        // divides by 60000 evenly.
        assertEquals(60000, alarm.interval);
        assertEquals(0, alarm.triggerAtTime % 60000);

        // the date change shows the weekend view; the minute alarm, the next weekday
        setWeekday(Calendar.SATURDAY);
        app.sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
        // Idling the main looper delivers the broadcast to the provider before the view is read
        // again.
        shadowOf(Looper.getMainLooper()).idle();
        view = widgets.getViewFor(id);
        assertEquals(View.GONE, find(view, name + "_layout1").getVisibility());
        assertEquals(View.VISIBLE, find(view, name + "_layout2").getVisibility());
        // Formatted in the default zone that setWeekday just set, so it is the same local date the
        // widget sees.
        String date = new SimpleDateFormat("MM月dd日").format(Calendar.getInstance().getTime());
        assertTrue(text(date + " 星期六", INK).sameAs(image(view, name + "_day_67")));
        setWeekday(Calendar.MONDAY);
        // The saved minute alarm, not a date change, redraws for Monday here, so the alarm's
        // PendingIntent must still work after the earlier broadcast.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        view = widgets.getViewFor(id);
        assertTrue(text("距离周五还有4天", INK).sameAs(image(view, name + "_title_1")));
        assertEquals(pixel(bar + "1"), image(view, name + "_bar").getPixel(0, 0));

        assertTapOpensGame(find(view, name + "_layout1"));
        // Disabling the last widget must cancel the very PendingIntent the alarm holds.
        removeLast(provider);
        assertTrue(shadowOf(alarm.operation).isCanceled());
    }

    @Test
    public void gameShow() {
        int id = widgets.createWidget(GameShowProvider.class, res("layout", "layout_game_show"));
        View view = widgets.getViewFor(id);
        for (String slot : new String[] {"tansuo", "kaiye", "shouyu", "huodong"}) {
            assertTrue(text("无事", "#150e1e").sameAs(image(view, "game_btn_" + slot)));
        }
        assertEquals(pixel("game_img5"), image(view, "game_show_activty_img").getPixel(0, 0));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(60000, alarm.interval);

        // Stored times are epoch seconds.
        long now = System.currentTimeMillis() / 1000;
        // A time already past shows a drawable in place of text.
        store("MapEndTime", now - 1);
        // 93784 s is 1 day 2 h 3 min 4 s, shown as 1d2h4m, so a part minute counts as a whole;
        // likewise 30 s shows as 1m.
        store("OpenEndTime", now + 93784);
        store("DecorationEndTime", now + 30);
        // A begin time in the past switches the activity image from game_img5 to game_img4.
        store("ActivityBeginTime", now - 100);
        store("ActivityEndTime", now + 3600 + 59 * 60 + 30);
        // The stored values are only read when the alarm refreshes the widget.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        view = widgets.getViewFor(id);
        assertEquals(pixel("game_btn3"), image(view, "game_btn_tansuo").getPixel(0, 0));
        assertTrue(text("1d2h4m", "#150e1e").sameAs(image(view, "game_btn_kaiye")));
        assertTrue(text("1m", "#150e1e").sameAs(image(view, "game_btn_shouyu")));
        // 59 minutes are not rounded up to 60
        assertTrue(text("1h59m", "#150e1e").sameAs(image(view, "game_btn_huodong")));
        assertEquals(pixel("game_img4"), image(view, "game_show_activty_img").getPixel(0, 0));

        assertTapOpensGame(find(view, "game_show_layout"));
        removeLast(GameShowProvider.class);
        assertTrue(shadowOf(alarm.operation).isCanceled());
        // Removing the last widget also clears the provider's static timer.
        assertEquals(null, GameShowProvider.timer);
    }

    @Test
    public void muYuHuaSheng() {
        muYu(MuYuHuaShengProvider.class, "huasheng", "今天已敲%d次");
    }

    @Test
    public void muYuYaZi() {
        muYu(MuYuYaZiProvider.class, "yazi", "当前饱腹感%d");
    }

    /** Two widgets placed, one removed: the other still counts taps and resets the next day. */
    private void muYu(Class<? extends AppWidgetProvider> provider, String name, String title) {
        setWeekday(Calendar.TUESDAY);
        // Two widgets of one provider share one alarm and one tap count.
        int[] ids = widgets.createWidgets(provider, res("layout", "layout_muyu_" + name), 2);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // Deleting one of two widgets sends DELETED, not DISABLED, and must leave the shared alarm
        // running, as checked further down.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .setComponent(new ComponentName(app, provider))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ids[0]));
        shadowOf(Looper.getMainLooper()).idle();
        View view = widgets.getViewFor(ids[1]);
        // The count starts at 0 for the day.
        assertTrue(text(String.format(title, 0), INK).sameAs(image(view, name + "_tile")));

        find(view, name + "_layout").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        view = widgets.getViewFor(ids[1]);
        assertTrue(text(String.format(title, 1), INK).sameAs(image(view, name + "_tile")));
        // The image changes with each tap: ...2 after the first, ...1 after the second.
        assertEquals(pixel(name + "2"), image(view, name + "_img").getPixel(0, 0));
        find(view, name + "_layout").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        view = widgets.getViewFor(ids[1]);
        assertTrue(text(String.format(title, 2), INK).sameAs(image(view, name + "_tile")));
        assertEquals(pixel(name + "1"), image(view, name + "_img").getPixel(0, 0));
        // a widget placed later in the day shows the day's count and does not reset it
        int added = widgets.createWidget(provider, res("layout", "layout_muyu_" + name));
        assertTrue(text(String.format(title, 2), INK).sameAs(image(widgets.getViewFor(added), name + "_tile")));
        find(view, name + "_layout").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(text(String.format(title, 3), INK).sameAs(image(widgets.getViewFor(ids[1]), name + "_tile")));

        // The next local day and a firing of the same alarm reset the count to 0.
        setWeekday(Calendar.WEDNESDAY);
        assertFalse(shadowOf(alarm.operation).isCanceled());
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        view = widgets.getViewFor(ids[1]);
        assertTrue(text(String.format(title, 0), INK).sameAs(image(view, name + "_tile")));
        removeLast(provider);
    }

    /** In a restarted process the static PendingIntent is gone, yet removing the last widget stops the alarm. */
    @Test
    public void lastWidgetRemovedAfterARestartStopsTheAlarm() throws Exception {
        // The seven providers that schedule a refresh alarm, in insertion order.
        Map<Class<? extends AppWidgetProvider>, String> layouts = new LinkedHashMap<>();
        layouts.put(FanQieProvider.class, "layout_week_fanqie");
        layouts.put(GameShowProvider.class, "layout_game_show");
        layouts.put(JianDanProvider.class, "layout_week_jiandan");
        layouts.put(MianBaoProvider.class, "layout_week_mianbao");
        layouts.put(ShuiLuoBoProvider.class, "layout_week_shuiluobo");
        layouts.put(MuYuHuaShengProvider.class, "layout_muyu_huasheng");
        layouts.put(MuYuYaZiProvider.class, "layout_muyu_yazi");
        for (Map.Entry<Class<? extends AppWidgetProvider>, String> entry : layouts.entrySet()) {
            widgets.createWidget(entry.getKey(), res("layout", entry.getValue()));
            // Nulling the static field by reflection leaves the provider nothing from onEnabled
            // when it is disabled; the field must keep this name.
            Field field = entry.getKey().getDeclaredField("pendingIntent");
            field.setAccessible(true);
            field.set(null, null);
            removeLast(entry.getKey());
        }
        // One alarm per provider: the disable path schedules none of its own, and each scheduled
        // alarm ends cancelled.
        assertEquals(layouts.size(), alarms.getScheduledAlarms().size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            assertTrue(shadowOf(alarm.operation).isCanceled());
        }
    }

    @Test
    public void todayEat() {
        int id = widgets.createWidget(TodayEatProvider.class, res("layout", "layout_today_eat"));
        assertEquals(pixel("cai0"), image(widgets.getViewFor(id), "cai").getPixel(0, 0));
        find(widgets.getViewFor(id), "cai_layout").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        int shown = image(widgets.getViewFor(id), "cai").getPixel(0, 0);
        boolean dish = false;
        // Any of the 82 dishes is accepted, so the test passes whichever one the tap shows,
        // compared by top-left pixel only.
        for (int i = 1; i <= 82; i++) {
            dish |= shown == pixel("cai" + i);
        }
        assertTrue(dish);
        assertNotEquals(pixel("cai0"), shown);
    }

    @Test
    public void gameSetsInfoAndTheWidgetRedrawsAtOnce() {
        Robolectric.setupActivity(UnityPlayerActivity.class);
        int id = widgets.createWidget(GameShowProvider.class, res("layout", "layout_game_show"));
        long now = System.currentTimeMillis() / 1000;
        WidgetHelper.GetInstance().SetGameInfo(now + 93784, -1, now - 1, now + 600, now + 7200);
        View view = widgets.getViewFor(id);
        assertTrue(text("1d2h4m", "#150e1e").sameAs(image(view, "game_btn_tansuo")));
        assertTrue(text("无事", "#150e1e").sameAs(image(view, "game_btn_kaiye")));
        assertEquals(pixel("game_btn1"), image(view, "game_btn_shouyu").getPixel(0, 0));
        assertTrue(text("10m", "#150e1e").sameAs(image(view, "game_btn_huodong")));
        assertEquals(pixel("game_img5"), image(view, "game_show_activty_img").getPixel(0, 0));
        assertEquals(String.valueOf(now + 93784), new GameShowProvider().GetValue(app, "MapEndTime"));
        removeLast(GameShowProvider.class);
    }

    /** Makes today, in local time, the given day of the week. */
    private static void setWeekday(int weekday) {
        // Today's weekday in UTC, then how many days forward the target lies, 0 to 6. Example: UTC
        // Friday is 6, target Wednesday 4, (4 - 6 + 7) % 7 = 5, so a +5 day offset makes local
        // time the coming Wednesday at the same clock time.
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        int days = (weekday - utc.get(Calendar.DAY_OF_WEEK) + 7) % 7;
        TimeZone.setDefault(new SimpleTimeZone(days * 86400000, "Test"));
    }

    /**
     * Writes one value into the widget's preference file with the key and the decimal value each
     * Base64-encoded with DEFAULT flags. Unless it matches what the provider reads, the refresh
     * after the alarm would still show 无事.
     */
    private void store(String key, long value) {
        app.getSharedPreferences("foodgame_widget_data_new", Context.MODE_PRIVATE).edit()
                .putString(Base64.encodeToString(key.getBytes(), Base64.DEFAULT),
                        Base64.encodeToString(String.valueOf(value).getBytes(), Base64.DEFAULT))
                .apply();
    }

    /**
     * Clicking a view from the widget's remote views fires its PendingIntent; the started activity
     * is recorded on the application's shadow.
     */
    private void assertTapOpensGame(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(UnityPlayerActivity.class.getName(), started.getComponent().getClassName());
    }

    /**
     * DISABLED is the broadcast for a provider's last widget going away; the widget ids stay
     * placed in the shadow.
     */
    private void removeLast(Class<? extends AppWidgetProvider> provider) {
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setComponent(new ComponentName(app, provider)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The bitmap the widgets draw for a text: 24 px in the bundled font. */
    private Bitmap text(String text, String color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(24);
        paint.setColor(Color.parseColor(color));
        paint.setTypeface(Typeface.createFromAsset(app.getAssets(), "fonts/xiqueguzidian.ttf"));
        float baseline = -paint.ascent();
        Bitmap bitmap = Bitmap.createBitmap((int) (paint.measureText(text) + 0.5f),
                (int) (baseline + paint.descent() + 0.5f), Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawText(text, 0, baseline, paint);
        return bitmap;
    }

    /**
     * The top-left pixel of the decoded drawable serves as a fingerprint of which drawable a view
     * shows.
     */
    private int pixel(String drawable) {
        return BitmapFactory.decodeResource(app.getResources(), res("drawable", drawable)).getPixel(0, 0);
    }

    private Bitmap image(View root, String id) {
        return ((BitmapDrawable) ((ImageView) find(root, id)).getDrawable()).getBitmap();
    }

    private View find(View root, String id) {
        return root.findViewById(res("id", id));
    }

    /**
     * getIdentifier gives 0 for a name that does not exist, so a misspelt name surfaces later as a
     * missing view.
     */
    private int res(String type, String name) {
        return app.getResources().getIdentifier(name, type, app.getPackageName());
    }
}
