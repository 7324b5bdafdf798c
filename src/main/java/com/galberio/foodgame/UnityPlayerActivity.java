package com.galberio.foodgame;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

/**
 * The game screen: it shows the Unity player. The splash and every widget tap open it.
 */
public class UnityPlayerActivity extends Activity {

    /**
     * The last game screen created. WidgetHelper reads its preferences and widgets through it.
     */
    public static Context context;

    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
    }
}
