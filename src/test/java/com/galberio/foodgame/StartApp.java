/*
 * Walks the launch chain as Android would and prints it, asserting nothing. From the launcher
 * intent it builds each activity and prints its class, window background colour, first content
 * view and whether it is finishing. It then follows the next activity that one started, until none
 * is left. Between steps it prints only the log lines added since the last print, and only for the
 * SDK, channel and report tags.
 */
package com.galberio.foodgame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app as Android does, in Robolectric: `mvn -q test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        printLogs();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // getNextStartedActivity gives null once an activity has started nothing more, which ends
        // the loop.
        while (intent != null) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // A window with no background prints as #00000000.
            ColorDrawable background = (ColorDrawable) activity.getWindow().getDecorView().getBackground();
            ViewGroup content = activity.findViewById(android.R.id.content);
            System.out.printf("showing %s, background #%08X, content %s, finishing %s%n", type.getName(),
                    background == null ? 0 : background.getColor(),
                    content.getChildCount() == 0 ? "none" : content.getChildAt(0).getClass().getName(),
                    activity.isFinishing());
            printLogs();
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    /**
     * Count of log items already handled; ShadowLog keeps one list that only grows, so each
     * printLogs call starts from this index.
     */
    private int printed;

    /** What the fusion SDK, the vivo channel and the reports logged since the last call. */
    private void printLogs() {
        for (ShadowLog.LogItem item : ShadowLog.getLogs().subList(printed, ShadowLog.getLogs().size())) {
            // matches needs the whole tag to equal one of the three names.
            if (item.tag.matches("Reunion|VivoUnionSDK|Orion")) {
                System.out.println("  " + item.tag + ": " + item.msg);
            }
        }
        printed = ShadowLog.getLogs().size();
    }
}
