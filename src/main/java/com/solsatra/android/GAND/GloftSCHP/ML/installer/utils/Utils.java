/*
 * Small static helpers: named stopwatch timers kept in one shared map, debug logging, short
 * toasts, and fullscreen, no-title window setup.
 */
package com.solsatra.android.GAND.GloftSCHP.ML.installer.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.HashMap;

public class Utils {

	static HashMap timers = new HashMap();
	
	/**
	 * Returns the milliseconds since initTimer for this name and logs them. The entry stays in the
	 * map, so a second call measures from the same start. An unknown name is logged and returns 0.
	 */
	public static long endTimer(String timerName){
		long ela = 0;
		if(timers.containsKey(timerName)){
			long startTime = (Long)timers.get(timerName);
			
			long endTime = System.currentTimeMillis();
			ela =  endTime - startTime; 
			print(timerName + " " + ela);
		}else{
			print("FOUND NOT TIMER "	 + timerName);
		}
		return ela;
	}
	
	public static void initTimer(String timerName){
		if(timers.containsKey(timerName)){
			timers.remove(timerName);
		}
		
		// Stores the current time, so re-initialising a name restarts its timer.
		timers.put(timerName, System.currentTimeMillis());
	}
	
	public static void print(String text){
		Log.d("Utils", text);
	}
	
	public static void showDialog(Context context, String message){
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
	
	public static void showDialog(Context context, String message, int time){
		Toast.makeText(context, message, time).show();
	}
	
	public static void windowFullScreen(Activity act){
			if(act != null){
				act.getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
				
				// Android accepts requestWindowFeature only before the content view is set, so
				// call this early in onCreate.
				act.requestWindowFeature(Window.FEATURE_NO_TITLE);
			}
	}
	
}
