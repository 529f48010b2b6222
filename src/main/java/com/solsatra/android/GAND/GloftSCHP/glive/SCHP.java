/*
 * Runs the game as an activity that hosts a GL surface view backed by two native libraries loaded
 * in static blocks. It forwards key presses and accelerometer readings to native code, and before
 * pausing it waits until native code reports that it can be interrupted. On creation it may first
 * divert to an installer activity when a marker file is missing; otherwise it passes the country,
 * device id, model and firmware to native code. Static helpers, called through the shared
 * instance, send a tracking request, launch IGPActivity, toggle Wi-Fi, map the device language and
 * open a browser. They depend on instance and wifiManager having been set by onCreate and
 * onResume.
 */
package com.solsatra.android.GAND.GloftSCHP.glive;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.solsatra.android.GAND.GloftSCHP.ML.installer.GameInstaller;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Locale;

public class SCHP extends Activity implements SensorListener {

	/**
	 * Registered for call-state changes in onCreate and unregistered in onDestroy.
	 */
	private final PhoneStateListener phoneListener = new SchpCallStateListener(this);
    /**
     * Compared with TelephonyManager call states in onResume; nothing in this class writes it.
     */
    static int pauseState=0;
	// Sensor manager
	private SensorManager sensorManager;
	/**
	 * Starts false, so sensor readings are dropped until onAccuracyChanged reports medium or high
	 * accuracy.
	 */
	private boolean sensorAccurate=false;
	/**
	 * Static so that the static Wi-Fi helpers can reach it; it is null from onStop until the next
	 * onResume.
	 */
	private static WifiManager wifiManager;
	private static GLSurfaceView glView;
	static { System.loadLibrary("schp"); }
	static { System.loadLibrary("StormGLOFT"); }
	
	/**
	 * Set in onCreate and cleared in Exit; the static helpers dereference it, so they need a live
	 * activity.
	 */
	public static SCHP instance;

	// GET GAMES
	private static String gameName = "SCHP";
	private static String igpVersion = "2.1";
	/**
	 * Each #NAME# placeholder is replaced in sendTrackingInfo.
	 */
	private static String trackingUrlTemplate = "http://ingameads.vendor.example/redir/hdloading.php?game=#GAME#&country=#COUNTRY#&lg=#LANG#&ver=#IGP_VERSION#&device=#DEVICE#&f=#FIRMWARE#&udid=#ID#&g_ver=#VERSION#";
	/**
	 * Passed to IGPActivity as the "language" extra; it is set only through SetIGPLanguage.
	 */
	static int igpLanguage = 0;
	
	/**
	 * Sets immersive fullscreen flags on the decor view; it is called last in onCreate, after the
	 * content view exists.
	 */
	private void hideSystemUI() {		View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION 	); // hide nav bar
    }

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When gameLaunched is false, the marker file decides: if it is absent, the installer
		// starts, this activity finishes and returns before any window setup; if it is present, it
		// is deleted, so the next such launch goes to the installer again. Exceptions here are
		// swallowed and the game carries on.
		if (!GameInstaller.gameLaunched){
			File checkInstallFile=new File("/sdcard/vendor/games/"+"SCHP"+"/checkInst.dat");
			try{
				if (!checkInstallFile.exists()){
					Intent myIntent=new Intent();
					// The installer's class name is built from the package name plus
					// ".installer.GameInstaller".
					myIntent.setClassName(getPackageName(), getPackageName()+".installer.GameInstaller");
					startActivity(myIntent);
					finish();
					return;				
				}
				else{
					checkInstallFile.delete();
				}
				
			}catch(Exception e){}
		}
		
		getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN
				| android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
        android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN
				| android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// requestWindowFeature has to come before setContentView, which this order keeps.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		instance = this;
		
		glView = new GameGLSurfaceView(this);
		setContentView(glView);
		String country;
		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId needs the phone-state permission; its value goes to native code here and to
		// the tracking URL later.
		String deviceID = manager.getDeviceId();
		country = Locale.getDefault().getCountry();
		nativeGetInfo(country, deviceID, android.os.Build.MANUFACTURER + "_" +android.os.Build.MODEL, android.os.Build.VERSION.RELEASE);
		
		// The volume keys then adjust the music stream, which works because onKeyDown returns
		// false for them.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        
        hideSystemUI();
	}

	
	/**
	 * Only a long press of the menu key goes unconsumed; every other long press is swallowed.
	 */
	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {

		// Disable Menu Key long press events
		if (keyCode == KeyEvent.KEYCODE_MENU)
			return false;

		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key reaches native code first; volume and camera then return false so the system
		// still acts on them.
		nativeOnKeyDown(keyCode);

		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP
				|| keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
				|| keyCode == KeyEvent.KEYCODE_CAMERA)
			return false;

		return true;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		nativeOnKeyUp(keyCode);

		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP
				|| keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
				|| keyCode == KeyEvent.KEYCODE_CAMERA)
			return false;

		return true;
	}

	
	@Override
	protected void onStart() {
		super.onStart();
	}

/////////////////////IGP stuff///////////////////////////////	
	
	public static void sendTrackingInfo() {

		// Blocks the calling thread during the request; the connect timeout is 1000 ms and no read
		// timeout is set.
		try {
			Locale l = Locale.getDefault();
			String language = l.getLanguage();
			String country = l.getCountry();
			String device = android.os.Build.MANUFACTURER + "_" + android.os.Build.MODEL;
			String firmware = android.os.Build.VERSION.RELEASE;
			TelephonyManager manager = (TelephonyManager) instance.getSystemService(TELEPHONY_SERVICE);
			String ID = manager.getDeviceId();

			// All spaces are stripped after substitution, so a device of "Maker_Phone X" is sent
			// as "Maker_PhoneX". "#VERSION#" cannot match inside "#IGP_VERSION#" because of the
			// underscore, so the order of the replaces is free. A null device id makes replace
			// throw, which falls to the generic catch, and nothing is sent.
			String serverURL = trackingUrlTemplate.
			replace("#GAME#", gameName).
			replace("#COUNTRY#", country).
			replace("#LANG#", language).
			replace("#VERSION#", "304").
			replace("#DEVICE#", device).
			replace("#FIRMWARE#", firmware).
			replace("#ID#", ID).
			replace("#IGP_VERSION#", igpVersion).
			replace(" ", "");

			System.out.println("TRACK_SERVER, serverURL" + serverURL);		

			/* set connect timeout to 1 second */
			HttpURLConnection con = (HttpURLConnection)(new URL(serverURL).
			openConnection());
			con.setConnectTimeout(1000);

			/* Set request method */
			con.setRequestMethod("GET");
			// Reading the response code is what actually sends the request; the code itself is
			// ignored.
			con.getResponseCode();
			con.disconnect();

			System.out.println("TRACK_SERVER, Success");
		} catch(UnknownHostException connectEx) {
			// UnknownHostException is caught before the general Exception because it is a
			// subclass; it is read as "no network".
			System.out.println("TRACK_SERVER, no internet available");	
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	public static void launchGetGames() {
		
		// Needs instance to be non-null, so this fails after Exit or before onCreate.
		Intent i = new Intent(instance, IGPActivity.class);
		i.putExtra("language", igpLanguage);
		instance.startActivity(i);
	}

	public static void SetIGPLanguage(int l){
		igpLanguage = l;
	}
	
/////////////////////IGP stuff ---end---///////////////////////////////	

	@Override
	protected void onStop() {
		// onResume recreates both the sensor manager and the Wi-Fi manager when they are null.
		if (sensorManager != null){
			sensorManager.unregisterListener(this);
			sensorManager = null;
		}
		
		wifiManager = null;		
		super.onStop();
	}

	/**
	 * Polls native code every 20 ms with no upper limit, so the main thread stays blocked until it
	 * returns nonzero; only then do the framework pause and the GL pause run.
	 */
	@Override
	protected void onPause() {

		// wait until the native engine can be interrupted
		while(nativeCanInterrupt() == 0) {
			try{
				Thread.sleep(20);
			} catch (Exception e){}
		}
		super.onPause();
		// pause the GL surface view
		glView.onPause();
	}

	protected void onRestart()	{
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		// a game that went to the installer in onCreate never listened
		if (telephonyManager != null)
			telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		super.onDestroy();
	}

	protected void onResume() {
		super.onResume();
        // While a call is off-hook, the task is sent to the back, and neither the sensors nor the
        // GL view are resumed.
        if (pauseState==TelephonyManager.CALL_STATE_OFFHOOK){
            instance.moveTaskToBack(true);
        } else {

            // Set up sensor manager 
            if (sensorManager == null) { 
                sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE); 
                // Only the accelerometer is registered
                boolean bRes = sensorManager.registerListener(this, SensorManager.SENSOR_ACCELEROMETER, SensorManager.SENSOR_DELAY_GAME); 
                // A failed registration is undone, so the manager stays non-null but delivers no
                // readings.
                if(!bRes)
                    sensorManager.unregisterListener(this, SensorManager.SENSOR_ACCELEROMETER); 
            } 

            // Wifi Manager
            if(wifiManager == null)
                wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE); 

            glView.onResume();
            System.gc();
        }
	}

	/**
	 * Shows the home screen through GameRenderer.mContext rather than calling the lifecycle
	 * methods directly.
	 */
	public static void Pause()	{
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_HOME);
		GameRenderer.mContext.startActivity(i);
	}

	/**
	 * Clears the static references and then ends the process, so onStop and onDestroy may not run.
	 */
	public static void Exit() {
		glView = null;
		instance = null;
		System.exit(0);
	}

	// Listener for Orientation and Acceleration
	public void onSensorChanged(int sensor, float[] values) { 
		// Locks on the activity, so readings are forwarded to native code one at a time.
		synchronized(this) {
			if(sensor == SensorManager.SENSOR_ACCELEROMETER && sensorAccurate)
				nativeAccelerator(values[0], values[1], values[2]);
			else if (sensor == SensorManager.SENSOR_ORIENTATION && sensorAccurate)
				nativeOrientation(values[0], values[1], values[2]);
		}
	}

	public void onAccuracyChanged(int sensor, int accuracy)	{ 
		// HIGH or MEDIUM enables forwarding, and any other status turns it off.
		if ((accuracy == SensorManager.SENSOR_STATUS_ACCURACY_HIGH) || (accuracy == SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM) )
			sensorAccurate =true;
		else
			sensorAccurate =false;
	}

	public static long GetCurrentTime()	{ return System.currentTimeMillis(); }

	public static void DebugLog(String message) {
		String logCategory = "Vendor";
		Log.w(logCategory,message);
	}

	/**
	 * WIFI CONTROL
	 */
	public static void enableWifi(int bWifi) {
		try	{
			// Does nothing while wifiManager is null, and any exception from the call is
			// swallowed.
			if(wifiManager!= null) {
				if(bWifi != 0)
					wifiManager.setWifiEnabled(true);
				else
					wifiManager.setWifiEnabled(false);
			}
		} catch (Exception e) {}
	}

	public static int isWifiEnabled() {
		// Requires wifiManager to be set, which holds only between onResume and onStop.
		if(wifiManager.isWifiEnabled())
			return 1;

		return 0;
	}

	public static int GetDeviceLanguage()	{  

		int language = 0;
		int LANGUAGE_ENGLISH = 0;
		int LANGUAGE_FRENCH = 1;
		int LANGUAGE_GERMAN = 2;
		int LANGUAGE_SPANISH = 3;
		int LANGUAGE_ITALIAN = 4;
		int LANGUAGE_JAPANESE = 5;

		// Matches substrings of the upper-cased language code in this order: "de" maps to 2, "ja"
		// to 5, "es" to 3, and an unlisted code such as "pt" falls to 0.
		String lang = Locale.getDefault().getLanguage().toUpperCase();
		if (lang.indexOf("FR") != -1)
			language = LANGUAGE_FRENCH;	
		else if ((lang.indexOf("GE") != -1) || (lang.indexOf("DE") != -1))
			language = LANGUAGE_GERMAN;
		else if ((lang.indexOf("SP") != -1) || (lang.indexOf("ES") != -1))
			language = LANGUAGE_SPANISH;
		else if (lang.indexOf("IT") != -1)
			language = LANGUAGE_ITALIAN;
		else if ((lang.indexOf("JP") != -1) || (lang.indexOf("JA") != -1))
			language = LANGUAGE_JAPANESE;
		else
			language = LANGUAGE_ENGLISH;

		return language;
	}

	////////////////////Phone call listener

	public static TelephonyManager telephonyManager = null;
	
	
	////////////////////open browser tasks
	public static void openBrowser(String szUrl) {
    	
        // Null or empty input is ignored; a failed start is printed and not rethrown.
        if ((szUrl != null) && (szUrl.length() > 0)) {
            try {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(szUrl));
                GameRenderer.mContext.startActivity(i);
            } catch (Exception e) {
            	e.printStackTrace();
            }
        }
    }
	
	/**
	 * Needs instance to be non-null.
	 */
	public static void sendAppToBackground(){
		instance.moveTaskToBack(true);
	}
	
	/**
	 * Native functions
	 */
	private static native void nativeAccelerator(float x, float y, float z); 

	private static native void nativeOrientation(float x, float y, float z); 

	/**
	 * Returns 0 while native code must not be interrupted; onPause polls it.
	 */
	private static native int nativeCanInterrupt();

	public static native void nativeInit();

	private static native void nativeOnKeyDown(int iKeyCode);
	
	private static native void nativeOnKeyUp(int iKeyCode);

	/**
	 * Called once from onCreate with the locale country, the device id, "MANUFACTURER_MODEL" and
	 * the release string.
	 */
	public static native void nativeGetInfo(String country, String deviceID, String deviceInfo, String firmware);

}
