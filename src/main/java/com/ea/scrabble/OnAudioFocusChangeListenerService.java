/*
 * A bound Android service that looks up the system AudioManager when it is created and gives
 * clients its own instance through a local Binder, so a client in the same process can call
 * isMusicActive directly. Its audio-focus callback only logs each change under the ScrabbleAudio
 * tag. isMusicActive reports false until onCreate has fetched the manager.
 */
package com.ea.scrabble;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

public class OnAudioFocusChangeListenerService extends Service
		implements AudioManager.OnAudioFocusChangeListener {
	/**
	 * Every onBind returns this same binder, and its getService hands back the outer service
	 * instance.
	 */
	private final IBinder mBinder = new AudioFocusListenerBinder();
	private AudioManager	mAudioManager;
	
	public class AudioFocusListenerBinder extends Binder {
		OnAudioFocusChangeListenerService getService() {
			return OnAudioFocusChangeListenerService.this;
		}
	}

	@Override
	public void onCreate() {
		Log("Creating OnAudioFocusChangeListener as background service.");
		// Fetched once here; until then isMusicActive returns false.
		mAudioManager = (AudioManager)getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		Log("Stopping OnAudioFocusChangeListener as background service.");
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		switch (focusChange) {
			case AudioManager.AUDIOFOCUS_GAIN:
				Log("Audio Focus AUDIOFOCUS_GAIN");
				break;
			case AudioManager.AUDIOFOCUS_LOSS:
				Log("Audio Focus AUDIOFOCUS_LOSS");
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				Log("Audio Focus AUDIOFOCUS_LOSS_TRANSIENT");
				break;
			default:
				Log("Audio Focus " + focusChange);
				break;
		}
	}
	
	public boolean	isMusicActive() {
		if (mAudioManager != null) {
			// An ongoing phone call counts as active audio too, so MODE_IN_CALL gives true even
			// when no music stream is playing.
			return mAudioManager.isMusicActive() || mAudioManager.getMode() == AudioManager.MODE_IN_CALL;
		}
		return false;
	}
	
	/**
	 * Debug level; the overload below logs at error level with the throwable's stack trace.
	 */
	public static void Log(String message) {
		Log.d("ScrabbleAudio", message);
	}

	public static void Log(String message, Throwable e) {
		Log.e("ScrabbleAudio", message, e);
	}
}
