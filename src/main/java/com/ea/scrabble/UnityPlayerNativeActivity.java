/*
 * The main game activity hosts the Unity player and exposes plain public methods on itself for
 * clipboard copy, keyboard state, country code, scenario extras, Facebook sharing and legacy
 * Facebook token data. onCreate requests portrait on small screens, initialises the ad SDK, binds
 * OnAudioFocusChangeListenerService, builds the splash screen on the UI thread and requests audio
 * focus; the bound service and the focus listener then feed the music-active flags. The static
 * mActivity and unityPlayer fields, set in onCreate, give static helpers such as
 * EnablePushNotification and InitMMAds the running instance. Registered UnityImaLifeCycleListener
 * objects get back-key, pause, resume and orientation events, and OverrideContentView and
 * RevertContentView swap the player out of the window while it is paused.
 */
package com.ea.scrabble;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ea.nimble.plugin.NimbleActivity;
import com.ea.scrabble.notifications.NotificationManagerHelper;
import com.ea.unity.ima.UnityImaContainer;
import com.ea.unity.ima.UnityImaLifeCycleListener;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.ShareOpenGraphObject;
import com.facebook.share.widget.ShareDialog;
import com.millennialmedia.MMSDK;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class UnityPlayerNativeActivity extends NimbleActivity implements UnityImaContainer
{
    private static final String ID = "application-id";
    /**
     * Name of the preferences file holding legacy Facebook session data; TOKEN and EXPIRES are
     * keys inside it.
     */
    private static final String KEY = "facebook-session";
    private static final String TOKEN = "access_token";
    private static final String EXPIRES = "expires_in";

	/**
	 * Screen diagonal in inches at or below which SetScreenOrientation requests portrait.
	 */
	private static final int PORTRAIT_SIZE_EDGE = 7;

    private boolean isPausedOnFocusLost;

	/**
	 * Iterated with for-each in onKeyDown, onPause, onResume and onConfigurationChanged, so a
	 * listener that adds or removes listeners from inside a callback makes the ArrayList throw
	 * ConcurrentModificationException.
	 */
	private List<UnityImaLifeCycleListener> lifeCycleListeners = new ArrayList<UnityImaLifeCycleListener>();
	/**
	 * Written both by onWindowFocusChanged and by mAudioFocusListener, whichever ran last; read
	 * through isMusicActiveAtStart.
	 */
	private boolean mIsMusicActiveAtStart = false;
	private OnAudioFocusChangeListenerService  mAudioFocusListenerService;
	private SplashScreen mSplashScreen = null;

	/**
	 * Holds the service instance only between onServiceConnected and onServiceDisconnected;
	 * onDestroy uses non-null to decide whether to unbind.
	 */
	private ServiceConnection mAudioFocusConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// The cast works because the service runs in this process and returns its local
			// AudioFocusListenerBinder.
			mAudioFocusListenerService = ((OnAudioFocusChangeListenerService.AudioFocusListenerBinder) binder).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mAudioFocusListenerService = null;
		}
	};

	static void EnablePushNotification(boolean bEnable)
    {
        Log.i("ScrabbleActivity", "EnablePushNotification: " + bEnable);
	    // Reads the static mActivity, so it needs onCreate to have run; commit writes the flag
	    // synchronously.
	    UnityPlayerNativeActivity.mActivity.getApplicationContext().getSharedPreferences("PushNotification", MODE_PRIVATE)
	            .edit().putBoolean("Enabled", bEnable).commit();
	}
	
    static void ForceCloseApp()
    {
        // Ends the process at once, so onPause, onDestroy and the notification cache save in
        // onPause do not run.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
	
    @SuppressLint("MissingPermission")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

    	SetScreenOrientation();

    	unityPlayer = mUnityPlayer;
        // mActivity must be assigned before InitMMAds on the next line, which reads it.
        mActivity = this;
        InitMMAds();
	    Intent intent = new Intent(this, OnAudioFocusChangeListenerService.class);
	    // BIND_AUTO_CREATE creates the service if needed, but the connection arrives later, so
	    // mAudioFocusListenerService and isMusicActive stay null and false until then.
	    bindService(intent, mAudioFocusConnection, Context.BIND_AUTO_CREATE);

        getActivity().runOnUiThread (
                new Runnable () {
                    public void run () {
                        // The Unity player view itself is passed as the FrameLayout that holds the
                        // splash views.
                        mSplashScreen = new SplashScreen(mActivity, unityPlayer);
                    }
                }
        );

 	    AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
	    int requestType = AudioManager.AUDIOFOCUS_GAIN;
	    // With other audio already playing, AUDIOFOCUS_LOSS is passed instead of AUDIOFOCUS_GAIN;
	    // mAudioFocusListener then marks music active for any focus change other than a gain.
	    if ( audioManager.isMusicActive() ) {
	    	requestType = AudioManager.AUDIOFOCUS_LOSS;
	    }
	    audioManager.requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_MUSIC, requestType);
    }

    public void CloseSplashScreen () {
        getActivity().runOnUiThread (
                new Runnable () {
                    public void run () {
                        // Relies on the runnable queued in onCreate having already created
                        // mSplashScreen.
                        mSplashScreen.CloseSplashScreen();
                    }
                }
        );
    }

    @Override
    protected void onDestroy() {
    	// Unbinds only while a connection is recorded.
    	if (mAudioFocusListenerService != null) {
    		unbindService(mAudioFocusConnection);
    		mAudioFocusListenerService = null;
    	}
    	super.onDestroy();
    }
    
    public String getScenario()
    {
    	// Launch-intent extras: scenario defaults to an empty string, shutdownafterscenario to
    	// false and makescreenshots to true.
    	String scenario = getIntent().getStringExtra("scenario");
    	if(scenario != null)
    		return scenario;
    	else
    		return "";
    }

    public boolean getShutdownAfterScenario()
    {
    	return getIntent().getBooleanExtra("shutdownafterscenario", false);
    }

    public boolean getShouldMakeScreenshots()
    {
    	return getIntent().getBooleanExtra("makescreenshots", true);
    }

    private void updateFolder(String folderPath, boolean recursive)
    {
	    Log.i("ScrabbleActivity", "Updating directory: " + folderPath);
	    // folderPath must name a readable directory, since listFiles returns null otherwise.
	    File files[] = new File(folderPath).listFiles( new FileFilter() {
		    @Override
		    public boolean accept(File pathname) {
			    return pathname.isFile();
		    }
	    });

	    String filePaths[] = new String[files.length];

	    for(int f = 0; f < files.length; f++)
	        filePaths[f] = files[f].getAbsolutePath();

	    // Hands every regular file in the folder to the media scanner; the null MIME types and
	    // callback let the scanner infer types and report nothing back.
	    MediaScannerConnection.scanFile(mActivity, filePaths, null, null);

	    if(recursive)
	    {
		    // Subdirectories are listed separately and each is scanned the same way, down the
		    // whole tree.
		    File folders[] = new File(folderPath).listFiles( new FileFilter() {
			    @Override
			    public boolean accept(File pathname) {
				    return pathname.isDirectory();
			    }
		    });

		    for(int f = 0; f < folders.length; f++)
			    updateFolder(folders[f].getAbsolutePath(), true);
	    }
    }

    private void updateFile(String filePath)
    {
        Log.i("ScrabbleActivity", "Updating file: " + filePath);

	    String files[] = new String[1];
	    files[0] = filePath;
	    MediaScannerConnection.scanFile(mActivity, files, null, null);
    }
    
    /**
     * Carries the label and text from CopyToClipboard to mHandler inside the Message.
     */
    private class ClipboardTextInfo {
    	String _label;
    	String _text;
    	public String GetLabel(){
    		return _label;
    	}
    	public String GetText(){
    		return _text;
    	}
    	public ClipboardTextInfo(String label, String text){
    		_label = label;
    		_text = text;
    	}
    }
    
    // Copies the posted ClipboardTextInfo to the clipboard on the main thread
    Handler mHandler = new Handler(Looper.getMainLooper()) {
    	@Override
    	public void handleMessage(Message msg) {
	    	// Runs on the main thread whatever thread called CopyToClipboard.
	    	Context context = getApplicationContext();
	    	ClipboardTextInfo info = (ClipboardTextInfo)msg.obj;
	    	try{
		    	ClipboardManager clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
		        ClipData clip = ClipData.newPlainText(info.GetLabel(), info.GetText());
		        clipboard.setPrimaryClip(clip);
	    	}
	    	catch(Exception e)
	    	{
	    		// Failures are only logged, since CopyToClipboard has already returned true.
	    		Log.d("ScrabbleActivity", "copy failed" + e.getMessage());
	    	}
    	}
    };
	    
    /**
     * Static handles to the most recently created activity, set in onCreate.
     */
    public static UnityPlayer unityPlayer;
    public static UnityPlayerNativeActivity mActivity;
    public static String dcnMMAd;

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public void OverrideContentView(View view){
		// The player is paused even when view is null, leaving it in place but paused until
		// RevertContentView.
		unityPlayer.pause();
		if (view != null) {
			setContentView(view);
		}
	}
	
	@Override
	public void RevertContentView(){
		// Puts the player back as the content view before resuming it, undoing
		// OverrideContentView.
		setContentView(unityPlayer);
		unityPlayer.resume();
	}

	@Override
	public void AddLifeCycleListener(UnityImaLifeCycleListener listener){
		lifeCycleListeners.add(listener);
	}
	
	@Override
	public void RemoveLifeCycleListener(UnityImaLifeCycleListener listener){
		lifeCycleListeners.remove(listener);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// let the listeners handle the back key first
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			for (UnityImaLifeCycleListener listener : lifeCycleListeners) {
				// The first listener that returns true consumes the key and later listeners are
				// not asked; repeated presses (repeat count above zero) skip the listeners
				// entirely.
				if  (listener.OnBackKeyPressed() ) return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onPause() {
		// Listeners hear about the pause before super.onPause; the notification cache is saved
		// after it.
		for (UnityImaLifeCycleListener listener : lifeCycleListeners){
			listener.OnPause();
		}
		super.onPause();
		NotificationManagerHelper.SaveNotificationsCache();
	}

	@Override
	protected void onResume() {
		super.onResume();
		for (UnityImaLifeCycleListener listener : lifeCycleListeners) {
			listener.OnResume();
		}
		try {
            NotificationManager nm = (NotificationManager) this.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // Clears this app's posted notifications each time the activity comes back to the
            // foreground.
            nm.cancelAll();
        }
        catch (Exception e)
        {
            Log.i("ScrabbleActivity", "Error while cancel notifications " + e.getMessage());
        }
        try
        {
			// Removes a key named PushNotification from the PushNotification preferences file; the
			// Enabled flag written by EnablePushNotification is left as it is.
			getApplicationContext().getSharedPreferences("PushNotification", MODE_PRIVATE)
					.edit().remove("PushNotification").commit();
        }
        catch (Exception e)
        {
            Log.i("ScrabbleActivity", "Error while save canceled notifications " + e.getMessage());
        }
	}
	@Override
	protected void onRestart(){
		super.onRestart();
	}

	public boolean GetAutorotateSetting() {
		int isAutoRotateOn = 0;
		try {
			// If the setting cannot be read, isAutoRotateOn stays zero and the method reports
			// auto-rotate as off.
			isAutoRotateOn = Settings.System.getInt(this.getContentResolver(),
					Settings.System.ACCELEROMETER_ROTATION);
		} catch (Exception e) {
			Log.i("ScrabbleActivity", "Can't get auto rotation setting: " + e.getMessage());
		}
		return (isAutoRotateOn != 0);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		if ( hasFocus ) {
			// Sampled only when focus is gained; once the service is bound its answer, which also
			// counts an ongoing call, replaces the AudioManager one.
			mIsMusicActiveAtStart = audioManager.isMusicActive();
			if (mAudioFocusListenerService != null) {
				mIsMusicActiveAtStart = mAudioFocusListenerService.isMusicActive();
			}
		}
		super.onWindowFocusChanged(hasFocus);
	}
	
	@Override
	public void onConfigurationChanged (Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		for (UnityImaLifeCycleListener listener : lifeCycleListeners) {
			listener.OnOrientationChanged();
		}		
	}
	
	/**
	 * Reports whichever of the focus listener or the last window-focus sample wrote last.
	 */
	public boolean isMusicActiveAtStart() {
		return mIsMusicActiveAtStart;
	}

	public boolean isMusicActive() {
		// False until the service connection has arrived.
		if (mAudioFocusListenerService !=null) {
			return mAudioFocusListenerService.isMusicActive();
		}
		return false;
	}

	public boolean isKeyBoardShown()
	{
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

		if( imm == null )
		{
			Log.d("ScrabbleActivity", "isKeyBoardShown(): InputMethodManager is null!");
			return false;
		}
		// isAcceptingText reports whether the focused view currently takes text input; it serves
		// here as the keyboard-shown signal rather than a measure of the keyboard itself.
		if ( imm.isAcceptingText() )
		{
			Log.d("ScrabbleActivity", "Software Keyboard was shown");
			return true;
		}
		else
		{
			Log.d("ScrabbleActivity", "Software Keyboard was not shown");
			return false;
		}
	}	
	
	public String getCountryCode(){
		// Country from the default locale, which can be an empty string when the locale has no
		// country.
		return Locale.getDefault().getCountry();
	}
	
	public boolean CopyToClipboard(String label, String text){
		// Posts to mHandler and returns true at once, before the copy happens, so a failed copy
		// shows only in the log.
		mHandler.obtainMessage(0, new ClipboardTextInfo(label, text)).sendToTarget();
		return true;
	}

	public static void InitMMAds() {
		try {
			// Static but reads mActivity, so it works only after onCreate has assigned it; any
			// exception is logged and ignored.
			MMSDK.initialize(mActivity.getApplication());
		} catch (Exception e) {
			Log.d("ScrabbleActivity", "InitMMAds failed" + e.getMessage());
		}

	}
	
	private AudioManager.OnAudioFocusChangeListener mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {

		@Override
		public void onAudioFocusChange(int focusChange) {
			// Any change other than a gain, including a transient loss, marks music as active; a
			// later gain clears the flag.
			mIsMusicActiveAtStart = (focusChange != AudioManager.AUDIOFOCUS_GAIN);
		}
	};

	public String getLegacyFacebookToken() {
		SharedPreferences preferences = getSharedPreferences(KEY, MODE_PRIVATE);
		String token = null;
		if(preferences != null) {
			// A missing key leaves the token null; getLegacyFacebookTokenExpires likewise returns
			// 0 when its key is absent.
			token = preferences.getString(TOKEN, null);
		}
		return token;
	}
	public long getLegacyFacebookTokenExpires() {
		SharedPreferences preferences = getSharedPreferences(KEY, MODE_PRIVATE);
		long expires = 0;
		if(preferences != null) {
			expires = preferences.getLong(EXPIRES, 0);
		}
		return expires;
	}
	public void resetLegacyFacebookData() {
		SharedPreferences preferences = getSharedPreferences(KEY, MODE_PRIVATE);
		if(preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			// Resets by overwriting with an empty token and zero expiry, not by removing the keys,
			// so getLegacyFacebookToken then returns an empty string rather than null.
			editor.putString(TOKEN, "");
			editor.putLong(EXPIRES, 0);
			editor.commit();
		}
	}

	private void SetScreenOrientation() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// Diagonal in inches from physical dots per inch; e.g. 1080x1920 at 400 dpi on both axes
		// gives 2.7 and 4.8 inches, a diagonal of about 5.5, so portrait is requested.
		double x = Math.pow(metrics.widthPixels/metrics.xdpi, 2);
		double y = Math.pow(metrics.heightPixels/metrics.ydpi, 2);
		double screenInches = Math.sqrt(x + y);
		// Larger screens get no orientation request here and keep their default behaviour.
		if(screenInches <=PORTRAIT_SIZE_EDGE)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	public boolean FacebookShareLink(String description, String name, String media, String url) {
		// The link content carries only the URL and the description, set as the quote.
		ShareLinkContent content = new ShareLinkContent.Builder()
				.setContentUrl(Uri.parse(url))
				.setQuote(description)
				.build();
		ShareDialog shareDialog = new ShareDialog(UnityPlayerNativeActivity.this);
		// Opens the web share dialog and returns true once it is shown, before the user has shared
		// anything.
		shareDialog.show(content, ShareDialog.Mode.WEB);
		return true;
	}

	public boolean FacebookShareMedia(String name, String title, String description, String imageUrl, String url) {
        // Builds an Open Graph game object, wraps it in a games.plays action under the property
        // game, and previews that property in the dialog.
        ShareOpenGraphObject object = new ShareOpenGraphObject.Builder()
            .putString("og:type", "game")
            .putString("og:title", title)
            .putString("og:description", description)
            .putString("og:url", url)
            .putString("og:image", imageUrl)
            .build();

        // create an action
        ShareOpenGraphAction action = new ShareOpenGraphAction.Builder()
            .setActionType("games.plays")
            .putObject("game", object)
            .build();

        // create the content
        ShareOpenGraphContent content = new ShareOpenGraphContent.Builder()
            .setPreviewPropertyName("game")
            .setAction(action)
            .build();

        ShareDialog shareDialog = new ShareDialog(UnityPlayerNativeActivity.this);
        shareDialog.show(content, ShareDialog.Mode.WEB);

        return true;
	}

	public boolean IsDataAccessExpired() {
		AccessToken token = AccessToken.getCurrentAccessToken();
		// No current token counts as expired; otherwise the data access expiry and the current
		// time are logged and the token's own isDataAccessExpired result is returned.
		if(token != null) {
			Log.w("FACEBOOK", "IsDataAccessExpired token date " + token.getDataAccessExpirationTime().toString() + " current date " + Calendar.getInstance().getTime().toString());
			return token.isDataAccessExpired();
		}
		return true;
	}

	public void ReauthorizeDataAccess() {
		// Starts the Facebook data-access reauthorisation flow from this activity and returns
		// without waiting for its result.
		LoginManager.getInstance().reauthorizeDataAccess(UnityPlayerNativeActivity.this);
	}
}
