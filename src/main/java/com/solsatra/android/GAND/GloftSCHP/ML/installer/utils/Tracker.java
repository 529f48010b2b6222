/*
 * Records three one-time tracking events: first run, resources download start and resources
 * downloaded. Each Tracking method checks its flag in the SCHPTInfo shared preferences. If the
 * flag is unset, it builds a fresh Device and XPlayer, sends the matching request and blocks the
 * calling thread, polling every 50 ms until the XPlayer check reports completion. Only a NO_ERROR
 * result sets the flag, so a failed event is sent again on the next call. setContext must run
 * first, because preference access and GetSerialKey all go through the static context.
 */
package com.solsatra.android.GAND.GloftSCHP.ML.installer.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.solsatra.android.GAND.GloftSCHP.ML.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public class Tracker {
	public static final String PREFERENCES_NAME = "SCHPTInfo";
	public static final String PREF_FIRST_RUN = "PREFERENCES_TRACKING_FIRST_RUN";
	public static final String PREF_RES_DOWNLOADED = "PREFERENCES_TRACKING_RES_DOWNLOADED";
	public static final String PREF_RES_DOWNLOAD_START = "PREFERENCES_TRACKING_RES_DOWNLOAD_START";
	static XPlayer xPlayer;
	static Device device;
	private static Context context = null;
	private static String serialKey = "";
	
	/**
	 * Reads the first line of the raw serialkey resource as UTF-8 and caches it in serialKey. A
	 * missing line or any failure, including a null context, yields the string "null", which
	 * XPlayer's buildActionUrl then sends as the d parameter.
	 */
	public static String GetSerialKey() {
		try {
			InputStream fis = context.getResources().openRawResource(R.raw.serialkey);
			BufferedReader reader = new BufferedReader(new InputStreamReader(fis, Charset.forName("UTF-8")));
			serialKey = reader.readLine();
			reader.close();
			if(serialKey == null)
				serialKey = "null";
		}
		catch (Exception e)
		{
			serialKey = "null";
		}
		return serialKey;
	}
	
	public static boolean TrackingRegisterFirstRun() {
		// A stored true flag means this event already finished with NO_ERROR, so no request is
		// sent and the caller sees success.
		if(getPreferenceBoolean(Tracker.PREF_FIRST_RUN, false))
			return true;
		GLDebug.debugMessage(GLDebug.LEVEL_INFO, "Tracker", "Starting Tracking for First Run");
		// Both fields are static and replaced on every attempt; the XPlayer constructor also
		// stores this Device in XPlayer's own static device field.
		device = new Device();
		xPlayer = new XPlayer(device);
		xPlayer.sendRegisterFirstRunRequest();
		// Busy-wait on the calling thread. The loop ends only when the check returns true, which
		// XPlayer's check does on a reply, on an HTTP error, or once the request has been in
		// progress for over 8 s. Interruptions during the sleep are ignored.
		while (!xPlayer.checkRegisterFirstRunResponse()) {
			try {
				Thread.sleep(50);
			} catch (Exception e) {
			}
		}
		// The result is XPlayer's static last error code. After an HTTP error the check leaves it
		// at REQUEST_PENDING (-100), so that case also lands in the failure branch.
		if (XPlayer.getLastErrorCode() == XPlayer.NO_ERROR) {
			GLDebug.debugMessage(GLDebug.LEVEL_INFO, "Tracker", "Tracking for First Run successfully recorded");
			setPreference(Tracker.PREF_FIRST_RUN, true);
			return true;
		} else {
			GLDebug.debugMessage(GLDebug.LEVEL_INFO, "Tracker", "Failing at the recording process of First Run");
			return false;
		}
	}
	
	/**
	 * Same send, poll and persist sequence as the first-run event, keyed on
	 * PREF_RES_DOWNLOAD_START and using action code 8 inside XPlayer.
	 */
	public static boolean TrackingResourcesDownloadStart() {
		if(getPreferenceBoolean(Tracker.PREF_RES_DOWNLOAD_START, false))
			return true;
		GLDebug.debugMessage(GLDebug.LEVEL_INFO, "Tracker", "TrackingResourcesDownloadStart");
		device = new Device();
		xPlayer = new XPlayer(device);
		xPlayer.sendResourcesDownloadStartRequest();
		while (!xPlayer.checkResourcesDownloadStartResponse()) {
			try {
				Thread.sleep(50);
			} catch (Exception e) {
			}
		}
		if (XPlayer.getLastErrorCode() == XPlayer.NO_ERROR) {
			GLDebug.debugMessage(GLDebug.LEVEL_INFO, "Tracker", "Tracking for Resources Download Start successfully recorded");
			setPreference(Tracker.PREF_RES_DOWNLOAD_START, true);
			return true;
		} else {
			GLDebug.debugMessage(GLDebug.LEVEL_INFO, "Tracker", "Failing at the recording process of Tracking for Resources Download Start");
			return false;
		}
	}
	
	/**
	 * Same sequence for the resources-downloaded event, keyed on PREF_RES_DOWNLOADED; unlike the
	 * other two methods it logs nothing before sending.
	 */
	public static boolean TrackingResourcesDownloaded() {
		if(getPreferenceBoolean(Tracker.PREF_RES_DOWNLOADED, false))
			return true;
		device = new Device();
		xPlayer = new XPlayer(device);
		xPlayer.sendResourcesDownloadedRequest();
		while (!xPlayer.checkResourcesDownloadedResponse()) {
			try {
				Thread.sleep(50);
			} catch (Exception e) {
			}
		}
		if (XPlayer.getLastErrorCode() == XPlayer.NO_ERROR) {
			GLDebug.debugMessage(GLDebug.LEVEL_INFO, "Tracker", "Tracking for Resources Downloaded successfully recorded");
			setPreference(Tracker.PREF_RES_DOWNLOADED, true);
			return true;
		} else {
			GLDebug.debugMessage(GLDebug.LEVEL_INFO, "Tracker", "Failing at the recording process of Tracking for Resources Downloaded");
			return false;
		}
	}

	/**
	 * Any exception, such as a null context, returns false rather than defaultValue, because ret
	 * starts false and the catch leaves it unchanged.
	 */
	protected static boolean getPreferenceBoolean(String pref, boolean defaultValue) {
		boolean ret = false;
		try {
			ret = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getBoolean(pref, defaultValue);
		} catch (Exception e) {
		}
		return ret;
	}

	/**
	 * Unlike getPreferenceBoolean, these readers have no try, so a null context throws
	 * NullPointerException to the caller.
	 */
	protected static int getPreferenceInt(String pref, int defaultValue) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getInt(pref, defaultValue);
	}

	protected static long getPreferenceLong(String pref, long defaultValue) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getLong(pref, defaultValue);
	}

	protected static String getPreferenceString(String pref) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(pref, "");
	}

	public static boolean hasContext() {
		if (context == null) {
			SUtils.log("NO CONTEXT ON TRACKER!!!");
		}
		return context != null;
	}
	
	/**
	 * Drops the static context; until setContext is called again, preference writes throw and
	 * boolean reads return false.
	 */
	public static void release() {
		SUtils.log("*******LicenceManagement********* Release context");
		context = null;
	}

	public static void setContext(Context newContext) {
		SUtils.log("*******Tracker********* Set Context");
		context = newContext;
	}

	/**
	 * Picks the editor put method by the runtime type of valueToSave; any other type, such as a
	 * Float, is skipped, yet commit still runs. commit writes synchronously.
	 */
	protected static void setPreference(String pref, Object valueToSave) {
		SharedPreferences.Editor prefsEditor = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();

		if (valueToSave instanceof String) {
			prefsEditor.putString(pref, (String) valueToSave);
		} else if (valueToSave instanceof Integer) {
			prefsEditor.putInt(pref, (Integer) valueToSave);
		} else if (valueToSave instanceof Boolean) {
			prefsEditor.putBoolean(pref, (Boolean) valueToSave);
		} else if (valueToSave instanceof Long) {
			prefsEditor.putLong(pref, (Long) valueToSave);
		}

		prefsEditor.commit();
	}

}
