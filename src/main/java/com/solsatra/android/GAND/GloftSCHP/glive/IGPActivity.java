/*
 * Shows a web page full screen in portrait. onCreate builds a layout with a script-enabled
 * WebView, reads the "language" extra, clamps it to a valid index and calls loadIgpPage.
 * loadIgpPage fills the URL template's placeholders with device and game details, and opens the
 * result. Back steps through the page history and, once none is left, returns to SCHP. isActive
 * and language are static, so other code can check whether the page is open and in which language.
 */
package com.solsatra.android.GAND.GloftSCHP.glive;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import java.util.Locale;

public class IGPActivity extends Activity {

	public static RelativeLayout rootLayout;

    private Display display;

	// link for the internet page
    public static String IGP_URL_TEMPLATE = "http://ads.vendor.example/redir/android/index.php?from=GAME_CODE&lg=LANGUAGE&udid=UDIDPHONE&d=DEVICE_ANDROID&f=FIRMWARE_ANDROID&ver=GAME_VERSION&country=COUNTRY_DETECTED&height=DEVICE_HEIGHT";

    /**
     * Holds the last fully substituted address.
     */
    public static String url = "";

    public static String SIGNAL_BACK_URL = "http://callback.vendor.example";

	// loading screen text
    public static String[] LOADING_TEXTS = 
    { 
		"Loading...", 			// English
		"Chargement...", 		// French
		"L\u00e4dt...", 		// German
		"Cargando...", 			// Spanish
		"Caricamento in corso...", 	// Italian
		"\u30ed\u30fc\u30c7\u30a3\u30f3\u30b0...",	// Japanese
		"\ubd88\ub7ec\uc624\ub294 \uc911...", 		// Korean
		"\u8f7d\u5165\u4e2d\u2026\u2026"        	// Chinese-S
    };

	// two letter language codes
    public static String[] LANGUAGE_CODES = { "EN", "FR", "DE", "SP", "IT", "JP", "KR", "CN" };

	// store the current igp state
    public static boolean isActive = false;

	// language index of the current page
    public static int language = 0;
    /**
     * Fallback size used only until onCreate reads the display. loadIgpPage uses these values to
     * size the WebView and fill DEVICE_HEIGHT.
     */
    static int screenWidth = 540;
    static int screenHeight = 960; // default width and height

    public static WebView webView;

    /**
     * Needs webView and rootLayout from onCreate, and lang must be a valid index into
     * LANGUAGE_CODES, which onCreate ensures.
     */
    void loadIgpPage(int lang, String gin_code) {
        Log.d("IGP HTML", "Starting igp..");
        language = lang;

		// collect some device info
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        Log.d("IGP HTML", "device settings detected..1");
		// add the valid udid in [url] param, if not successful, then use an emulator udid
        String udid = telephonyManager.getDeviceId();

        // A null device id is replaced by a fixed emulator id, so the UDIDPHONE placeholder still
        // gets a value.
        if (udid == null) 
			udid = "VENDOR_EMU_001";

        Log.d("IGP HTML", "device settings detected..2");
		
		// ANDROID LOCALE COUNTRY CODE
        String country = Locale.getDefault().getCountry();
        Log.d("IGP HTML", "device settings detected..3");
		// ANDROID DEVICE
        String brand = Build.MANUFACTURER + "_" + Build.MODEL;
		
		// ANDROID FIRMWARE
        String firmware = Build.VERSION.RELEASE;
		
        Log.d("IGP HTML", "device settings detected..");
    	
		// add the valid language code from [lang]
        url = IGP_URL_TEMPLATE.replace("LANGUAGE", LANGUAGE_CODES[language]);
		
		// add the valid GAME CODE from [gin_code]
        url = url.replace("GAME_CODE", gin_code);
		
		// add the valid COUNTRY CODE from locale
        url = url.replace("COUNTRY_DETECTED", country);
		
		// add the valid UDID from phone
        url = url.replace("UDIDPHONE", udid);
		
		// ANDROID DEVICE
        url = url.replace("DEVICE_ANDROID", brand);
		
		// ANDROID FIRMWARE
        url = url.replace("FIRMWARE_ANDROID", firmware);
		// GAME VERSION
        url = url.replace("GAME_VERSION", "3.0.4");
		// add device height
        url = url.replace("DEVICE_HEIGHT", screenHeight + "");
        // Strips every space from the finished address; for example, a model name "Model X"
        // becomes "ModelX".
        url = url.replaceAll(" ", "");

        Log.d("IGP HTML", "adding view mWebView... : K_LINK_IGP = " + url);
        webView.loadUrl(url);

		// add the webview to the layout
        RelativeLayout.LayoutParams webViewLayoutParams = new RelativeLayout.LayoutParams(screenWidth, screenHeight);
        // The view is added after loadUrl has been issued, sized to the full screen dimensions
        // read in onCreate.
        rootLayout.addView(webView, webViewLayoutParams);
        webView.requestFocus();   
    }

    /**
     * SCHP is started and finish is called before the WebView cleanup, so navigation still happens
     * if the cleanup throws. Any exception, such as a null layout when called straight from
     * onCreate, is swallowed.
     */
    public void returnToGame() {
    	try{
	    	isActive = false;	    		    		
			Intent i = new Intent(IGPActivity.this, SCHP.class);
	        startActivity(i);
	        finish();
	        rootLayout.removeView(webView);
	        webView.destroy();
		}catch (Exception e){}	
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //if not open via game
        if (SCHP.instance == null)
        {
        	//restart the game
        	returnToGame();
        }
        else
        {
	        //Make the activity fullscreen
	        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
	        //Force portrait orientation
	        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	
	        //Get screen dims
	        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
	        display = wm.getDefaultDisplay();
	        screenHeight = display.getHeight();
	        screenWidth = display.getWidth();
	        Log.d("IGP HTML","\n SCR_W = "+screenWidth+"   SCR_H = "+screenHeight);
	        // initialize variables
	        rootLayout = new RelativeLayout(this);
	        webView = new WebView(this);
	        // set the property so that the webView is able to run the javascript
	        webView.getSettings().setJavaScriptEnabled(true);
	        // Page navigation callbacks go to IgpWebViewClient, which is given this activity.
	        webView.setWebViewClient(new IgpWebViewClient(this));
	        // hide all scrollbars
	        webView.setVerticalScrollBarEnabled(false);
	        setContentView(rootLayout);
	     	Bundle extras = getIntent().getExtras();	    	
	     	int intentLang = extras.getInt("language");	        
			
	     	// Out-of-range indexes fall back to 0, the first entry; with eight codes, for example,
	     	// 9 becomes 0.
	     	if (intentLang < 0 || intentLang >= IGPActivity.LANGUAGE_CODES.length)
	     		{	     		
	     			intentLang = 0;	     			
	     		}	     	
	     	
	     	loadIgpPage(intentLang, "SCHP");
	     	
	        // Set only after the page load has been started.
	        isActive = true;
        }
    }

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                // startTracking lets a held MENU key reach onKeyLongPress; other keys return false
                // for default handling.
                event.startTracking();
                result = true;
                break;
        }
        return result;
    }

    @Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                // A long-pressed MENU is left unhandled; every other long press is consumed.
                return false;
            default:
                return true;
        }
    }

    @Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back walks the WebView history first, and leaves for the game only when no
                // history is left.
                if (webView.canGoBack()) {
					webView.goBack();
                } else {
                        returnToGame();
                    }
                return false;
            case KeyEvent.KEYCODE_CAMERA:
            case KeyEvent.KEYCODE_FOCUS:
                // Camera, focus and all other key releases are consumed.
                return true;
            default:
                return true;
        }
    }

}// class IGPActivity
