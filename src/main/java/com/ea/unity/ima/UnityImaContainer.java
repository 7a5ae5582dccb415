/*
 * What the ad manager needs from the hosting activity: the activity itself, swapping a view in and
 * back out, and subscribing to its lifecycle events.
 */
package com.ea.unity.ima;

import android.app.Activity;
import android.view.View;

/**
 * The game activity as GoogleImaManager sees it: it hosts the ad view in place of the game view
 * and reports its lifecycle.
 */
public interface UnityImaContainer
{
	public Activity getActivity();

	public void OverrideContentView(View view);

	/**
	 * Puts back the view that OverrideContentView replaced.
	 */
	public void RevertContentView();

	public void AddLifeCycleListener(UnityImaLifeCycleListener listener);

	public void RemoveLifeCycleListener(UnityImaLifeCycleListener listener);
}
