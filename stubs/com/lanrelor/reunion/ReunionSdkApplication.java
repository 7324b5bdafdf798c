// Stand-in for the fusion SDK core's Application (outside code that cannot be had here): it reads
// the channel settings, starts the vivo channel and passes every activity's lifecycle to the
// channel's ActivityAdapter.
package com.lanrelor.reunion;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.lanrelor.reunion.apiadapter.IActivityAdapter;
import com.lanrelor.reunion.core.constant.PlayerState;
import com.lanrelor.reunion.core.helper.AppInfoHelper;

public class ReunionSdkApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppInfoHelper.init(this);
        final IActivityAdapter adapter = ReunionSDK.getActivityAdapter();
        adapter.onApplicationInit(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                adapter.onCreate(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                adapter.onStart(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                adapter.onResume(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                adapter.onPause(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                adapter.onStop(activity, PlayerState.SYSTEM, null);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                adapter.onDestroy(activity);
            }
        });
    }
}
