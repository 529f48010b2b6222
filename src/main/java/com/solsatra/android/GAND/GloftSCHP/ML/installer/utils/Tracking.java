/*
 * Sends one fire-and-forget GET that reports a game launch, with locale, device and firmware
 * details in the query. init creates the shared instance and fills the static fields from the
 * given user id, the default Locale and android.os.Build. onLaunchGame then runs the request on a
 * new background thread. init must come first, since onLaunchGame starts a thread on the static
 * instance and buildURL reads the fields init sets. Failures are only logged, and only when DEBUG
 * is true.
 */
package com.solsatra.android.GAND.GloftSCHP.ML.installer.utils;

import android.os.Build;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Locale;

public class Tracking implements Runnable {
	static String userId;
	static String country;
	static String language;
	static String deviceName;
	static String firmwareVersion;
	public static boolean DEBUG = false;
	
	static private String gameName = "SCHP";
	static private final String gameVersion = "304";
	static private String igpVersion = "2.1";
	static private int connectTimeoutMs = 1500;
	
	/**
	 * buildURL replaces each #NAME# placeholder; the values are inserted as they are, without URL
	 * encoding.
	 */
	static private String serverUrlTemplate =  "http://ingameads.example/redir/hdloading.php?game=#GAME#&country=#COUNTRY#&lg=#LANG#&ver=#IGP_VERSION#&device=#DEVICE#&f=#FIRMWARE#&udid=#ID#&g_ver=#VERSION#";
	static private Tracking instance = null;
	
	/**
	 * Replaces every placeholder, then deletes all spaces, so a device of "Maker_Model X" is sent
	 * as "Maker_ModelX". A null field makes String.replace throw NullPointerException, which run
	 * catches and logs.
	 */
	private static String buildURL(String serverUrlTemplate){
		String serverUrl = serverUrlTemplate;
		serverUrl = serverUrl.replace("#GAME#", gameName);
		serverUrl = serverUrl.replace("#COUNTRY#", country);
		serverUrl = serverUrl.replace("#LANG#", language);
		serverUrl = serverUrl.replace("#VERSION#", gameVersion);
		serverUrl = serverUrl.replace("#DEVICE#", deviceName);
		serverUrl = serverUrl.replace("#FIRMWARE#", firmwareVersion);
		serverUrl = serverUrl.replace("#ID#", userId);
		serverUrl = serverUrl.replace("#IGP_VERSION#", igpVersion);
		serverUrl = serverUrl.replace(" ", "");
		return serverUrl;
	}
	
	private static void logException(Exception ex){
		if(DEBUG){
			Log.e("TRACKING",ex.toString());
		}
	}
	
	private static void logMessage(String msg){
		if(DEBUG){
			Log.d("TRACKING",msg);
		}
	}
	
	/**
	 * Repeat calls keep the same instance but overwrite the static fields, for example with a new
	 * user id.
	 */
	public static void init(String userIdStr){
		if(instance == null){
			instance = new Tracking();
		}
		Tracking.userId = userIdStr;
		Locale locale = Locale.getDefault();
		language = locale.getLanguage();
		country = locale.getCountry();
		deviceName = Build.MANUFACTURER + "_" + Build.MODEL;
		firmwareVersion = Build.VERSION.RELEASE;
	}
	
	public static void onLaunchGame(){
		new Thread(instance).start();
	}

	@Override
	public void run() {
		try{
			URL url;
			String serverURL = buildURL(serverUrlTemplate);
			logMessage("serverURL " + serverURL);
			url = new URL(serverURL);
			// Only a 1500 ms connect timeout is set. Reading the response code sends the request
			// and waits for the status line; the body is never read.
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(connectTimeoutMs);
			conn.setRequestMethod("GET");
			conn.getResponseCode();
			conn.disconnect();
			
			logMessage("success ");
		}
		catch (UnknownHostException ex) {
			logMessage("No internet avaliable");
		}
		catch (Exception ex) {
			logException(ex);
		}
	}

}
