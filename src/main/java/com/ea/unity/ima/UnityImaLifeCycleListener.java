/*
 * Receives the container's pause, resume, rotation and back-key events so ad playback can follow
 * them.
 */
package com.ea.unity.ima;

/**
 * Lifecycle events of the UnityImaContainer. OnBackKeyPressed returns true when it consumed the key.
 */
public interface UnityImaLifeCycleListener
{
	public void OnPause();

	public void OnResume();

	public void OnOrientationChanged();

	public boolean OnBackKeyPressed();
}
