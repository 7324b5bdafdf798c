/*
 * Application class whose onCreate only runs the parent ReunionSdkApplication setup.
 */
package com.galberio.foodgame;

import com.lanrelor.reunion.ReunionSdkApplication;

public class FoodGameApplication extends ReunionSdkApplication {

    private static final String TAG = "FoodGame";

    @Override
    public void onCreate() {
        super.onCreate();
    }

}
