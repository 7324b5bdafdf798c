// Stand-in for the fusion SDK core's splash activity (outside code that cannot be had here): it
// shows getBackgroundColor(), runs the channel's privacy step, then its splash step, whose end
// calls onSplashStop().
package com.lanrelor.reunion.view.splashscreen;

import android.app.Activity;
import android.os.Bundle;

import com.lanrelor.reunion.ReunionSDK;
import com.lanrelor.reunion.apiadapter.IActivityAdapter;
import com.lanrelor.reunion.core.listener.ReunionCommonListener;
import com.lanrelor.reunion.core.listener.ReunionPrivacyListener;

public abstract class ReunionSplashActivity extends Activity {

    public abstract void onSplashStop();

    public abstract int getBackgroundColor();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setBackgroundColor(getBackgroundColor());
        final IActivityAdapter adapter = ReunionSDK.getActivityAdapter();
        adapter.onPrivacyInit(this, new ReunionPrivacyListener() {
            @Override
            public void onAgree() {
                adapter.onSplashInit(ReunionSplashActivity.this, new ReunionCommonListener() {
                    @Override
                    public void onFinish() {
                        onSplashStop();
                    }
                });
            }
        });
    }
}
