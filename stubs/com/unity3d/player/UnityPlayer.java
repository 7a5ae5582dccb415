// Stand-in for the Unity engine's player view: the engine itself is not rebuilt here. It is an
// empty frame that the game activity shows, and it logs when the engine is paused or resumed.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
    }

    public void pause() {
        Log.d("Unity", "engine paused");
    }

    public void resume() {
        Log.d("Unity", "engine resumed");
    }
}
