/*
 * Runs a one-shot timer that, when it fires, cancels XPlayer.http and marks it timed out and not
 * in progress. stop only works after start, because timer is null until then.
 */
package com.solsatra.android.GAND.GloftSCHP.ML.installer.utils;

import java.util.Timer;
import java.util.TimerTask;

public class ConnectionTimer extends TimerTask {
	private static Timer timer;
	
	public static void start(long delay) {
		timer = new Timer();
		timer.schedule(new ConnectionTimer(), delay);
	}

	public static void stop() {
		timer.cancel();
	}

	@Override
	public void run() {
		HTTP http = XPlayer.http;
		http.cancel();
		http.timedOut = true;
		http.inProgress = false;
	}
}
