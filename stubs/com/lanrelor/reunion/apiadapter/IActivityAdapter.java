// Stand-in for the fusion SDK core's activity adapter interface (outside code that cannot be had
// here): the hooks that a channel's ActivityAdapter implements.
package com.lanrelor.reunion.apiadapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.lanrelor.reunion.core.constant.PlayerState;
import com.lanrelor.reunion.core.listener.ReunionCommonListener;
import com.lanrelor.reunion.core.listener.ReunionPrivacyListener;

import org.json.JSONObject;

public interface IActivityAdapter {
    void onApplicationInit(Context applicationContext);

    void onSplashInit(Activity activity, ReunionCommonListener listener);

    void onCreate(Activity activity);

    void onPrivacyInit(Activity activity, ReunionPrivacyListener listener);

    void onActivityInit(Context applicationContext);

    void onStart(Activity activity);

    void onRestart(Activity activity, PlayerState source, JSONObject customData);

    void onPause(Activity activity);

    void onResume(Activity activity);

    void onStop(Activity activity, PlayerState source, JSONObject customData);

    void onDestroy(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent intent);

    void onEventCallback(Handler.Callback callback);

    void onDeviceInfoCallback(String deviceInfo);

    void reportGameStart(Activity activity, long customTimestamp, JSONObject param);

    void reportGameEnd(Activity activity, long customTimestamp, JSONObject param);
}
