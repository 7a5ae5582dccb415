package com.ea.scrabble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    @Test
    public void launchLocksPhoneToPortraitAndShowsSplashOverUnity() {
        UnityPlayerNativeActivity activity = GameHost.launch().get();

        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertSame(activity, UnityPlayerNativeActivity.mActivity);
        UnityPlayer unity = UnityPlayerNativeActivity.unityPlayer;
        assertSame(unity, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        assertEquals("BgImgLogoView", unity.getChildAt(0).getClass().getSimpleName());
        assertEquals("LogoImageView", unity.getChildAt(1).getClass().getSimpleName());
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
    }
}
