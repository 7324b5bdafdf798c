/*
 * Splash screen on a white background that hands off to UnityPlayerActivity when the parent splash
 * class signals its end.
 */
package com.galberio.foodgame.splash;

import android.content.Intent;
import android.graphics.Color;

import com.lanrelor.reunion.view.splashscreen.ReunionSplashActivity;
import com.galberio.foodgame.UnityPlayerActivity;

public class SplashPortActivity extends ReunionSplashActivity {

    @Override
    public void onSplashStop() {
        startActivity(new Intent(SplashPortActivity.this, UnityPlayerActivity.class));
        // Finishing takes the splash off the back stack, so Back from the game does not return to
        // it.
        finish();
    }

    @Override
    public int getBackgroundColor() {
        // 背景色
        return Color.WHITE;
    }
}
