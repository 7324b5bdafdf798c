/*
 * Checks app start-up under Robolectric. It checks the application class and the vivo SDK init
 * line it logs, then follows the launcher intent to the splash screen. The splash must log the
 * channel privacy and splash hooks, finish itself and start the game screen. The game screen built
 * from that started intent must then be the one held in the static context field.
 */
package com.galberio.foodgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.galberio.foodgame.splash.SplashPortActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherShowsTheSplashThenTheGameScreen() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof FoodGameApplication);
        // The application is created before the test body runs, so its SDK init line must already
        // be in the log here.
        assertTrue(logged("VivoUnionSDK", "initSdk appId=your-vivo-app-id"));

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashPortActivity.class.getName(), launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(SplashPortActivity.class, launch).setup().get();
        // The splash window's background must be a plain white ColorDrawable; any other drawable
        // type fails the cast.
        assertEquals(Color.WHITE, ((ColorDrawable) splash.getWindow().getDecorView().getBackground()).getColor());
        assertTrue(logged("Reunion", "[channelSdk->onPrivacyInit]") && logged("Reunion", "[channelSdk->onSplashInit]"));
        // The splash has called finish on itself, and its shadow recorded the activity it started,
        // read next.
        assertTrue(splash.isFinishing());

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(UnityPlayerActivity.class.getName(), next.getComponent().getClassName());
        Activity game = Robolectric.buildActivity(UnityPlayerActivity.class, next).setup().get();
        // onCreate stores the new activity in the static field, so the last screen created
        // replaces any earlier one.
        assertSame(game, UnityPlayerActivity.context);
    }

    private static boolean logged(String tag, String message) {
        // Matches the whole message exactly, so a line with extra text does not count.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.equals(message));
    }
}
