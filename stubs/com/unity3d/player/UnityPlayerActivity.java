// Stand-in for the Unity engine's activity: it creates the player view, shows it and pauses and
// resumes it with the activity.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

/**
 * No onDestroy here, while Unity's activity shuts the player down in it.
 */
public class UnityPlayerActivity extends Activity {
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mUnityPlayer.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mUnityPlayer.resume();
    }
}
