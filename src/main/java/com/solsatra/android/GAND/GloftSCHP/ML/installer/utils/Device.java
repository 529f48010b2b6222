/*
 * Collects device and carrier details once, in the constructor, from the telephony service and
 * from a WebView's user agent, then hands them out through getters. Operator names, the model and
 * the device string pass through escapeParam. SUtils.setContext must be called first, since the
 * constructor depends on SUtils.getContext.
 */
package com.solsatra.android.GAND.GloftSCHP.ML.installer.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import java.util.Random;

public class Device {
	private Carrier carrier;
	private String imei = null;
	private String userAgent  = null;
	private String networkOperator  = null;
	private String networkOperatorName  = null;
	private String simOperator  = null;
	private String simOperatorName  = null;
	private String line1Number  = null;
	private String networkCountryIso  = null;
	private String simCountryIso  = null;
	private boolean networkRoaming;
	private final String platformVersion = "4";
	/**
	 * Static, so the WebView is created once per process and reused by later instances to read the
	 * user agent.
	 */
	private static WebView webView = null;
	private final String productCode = "SCHP";
	private final String versionCode = "V007";
	private final String unlockCode = "UNLOCK";
	public static final int defaultPort = 53412;
	private final int fallbackPort = 9999;
	private final int minPort = 1111;

	public Device() {
		loadTelephonyInfo();
	}


	/**
	 * Encodes only spaces as %20 and ampersands as %26; for example, "AT&T Mobile" becomes
	 * "AT%26T%20Mobile". A null argument throws, so a null operator name would make the
	 * constructor fail.
	 */
	private String escapeParam(String param) {
		String result = param;

		if (result.contains(" ")) {
			result = result.replaceAll(" ", "%20");
		}
		if (result.contains("&")) {
			result = result.replaceAll("&", "%26");
		}
		return result;
	}

	private void loadTelephonyInfo()
	{
		TelephonyManager telephonyManager = (TelephonyManager) SUtils.getContext().getSystemService(Context.TELEPHONY_SERVICE);

		imei = telephonyManager.getDeviceId();
		networkOperator = telephonyManager.getNetworkOperator();

		networkOperatorName = telephonyManager.getNetworkOperatorName();
		networkOperatorName = escapeParam(networkOperatorName);
		simOperator = telephonyManager.getSimOperator();

		simOperatorName = telephonyManager.getSimOperatorName();
		simOperatorName = escapeParam(simOperatorName);
		line1Number = telephonyManager.getLine1Number();

		// line1Number defaults to "00" when unknown, while the IMEI gets no fallback and may stay
		// null.
		if (line1Number == null) {
			line1Number = "00";
		}
		networkCountryIso = telephonyManager.getNetworkCountryIso();
		simCountryIso = telephonyManager.getSimCountryIso();
		networkRoaming = telephonyManager.isNetworkRoaming();

		if (webView == null) {
			webView = new WebView(SUtils.getContext());
		}
		userAgent = webView.getSettings().getUserAgentString();

		carrier = new Carrier();
	}

	public String getDeviceId() {
		return imei;
	}

	public Carrier getCarrier() {
		return carrier;
	}

	public String getNetworkCountryIso() {
		return networkCountryIso;
	}

	public String getNetworkOperator() {
		return networkOperator;
	}

	public String getNetworkOperatorName() {
		return networkOperatorName;
	}

	public String getSimCountryIso() {
		return simCountryIso;
	}

	public String getSimOperator() {
		return simOperator;
	}

	public String getSimOperatorName() {
		return simOperatorName;
	}

	public String getUserAgent() {
		return userAgent;
	}

	public String getLine1Number() {
		return line1Number;
	}

	public String getModel() {
		return escapeParam(Build.MODEL);
	}

	public String getDevice() {
		return escapeParam(Build.DEVICE);
	}

	public String getProductCode() {
		return productCode;
	}

	public String getUnlockCode() {
		return unlockCode;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public boolean isNetworkRoaming() {
		return networkRoaming;
	}

	public String getPlatformVersion() {
		return platformVersion;
	}

	/**
	 * nextDouble lies in [0,1), so the result lies in 1111..9999. For example, 0.5 gives 1111 +
	 * 4444.5, which truncates to 5555.
	 */
	public int randomCode() {
		Random rand = new Random();
		return (int) (1111f + (8889f * rand.nextDouble()));
	}
}
