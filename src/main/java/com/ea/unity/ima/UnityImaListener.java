/*
 * Ad events a script can observe: loading and errors, requests to pause or resume game content,
 * playback progress by quartile, user actions and completion.
 */
package com.ea.unity.ima;

/**
 * Ad events reported to the engine's scripts, which implement this and hand it to GoogleImaManager.
 */
public interface UnityImaListener
{
	public void OnImaAdLoaded();

	public void OnImaError(String message);

	public void OnImaContentPauseRequested();

	public void OnImaContentResumeRequested();

	public void OnImaStarted();

	public void OnImaSkipped();

	public void OnImaCompleted();

	public void OnImaAllAdsCompleted();

	public void OnImaFirstQuartile();

	public void OnImaMidPoint();

	public void OnImaThirdQuartile();

	public void OnImaPaused();

	public void OnImaResumed();

	public void OnImaClicked();
}
