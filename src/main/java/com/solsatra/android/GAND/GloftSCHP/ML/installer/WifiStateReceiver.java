/*
 * Reacts to Wi-Fi broadcasts for the installer. Every action is logged, and the first broadcast
 * after wifiRetryRequested is set is consumed and ignored. After that, a network-state change
 * moves the installer to stateWifiSettings once Wi-Fi reports enabled.
 */
package com.solsatra.android.GAND.GloftSCHP.ML.installer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

/**
 * Triggered when the wifi broadcast is intercepted.
 */
class WifiStateReceiver extends BroadcastReceiver {
	
	/** Installer activity reference. */
	final GameInstaller installer;
	
	/**
	 * Default constructor.
	 * @param gameInstaller installer reference
	 */
    WifiStateReceiver(GameInstaller gameInstaller) {
    	super();
    	installer = gameInstaller;
    }
    
    
    @Override
    public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            
            installer.logInfo(action);
            
            // One-shot flag: clearing it here means only the single next broadcast after a retry
            // request is skipped.
            if(installer.wifiRetryRequested)
            {
            	installer.wifiRetryRequested = false;
        		installer.logInfo("skip first wifi scan");
        		return;
            }
            else
            {
                WifiManager wifiMgr = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
                
                if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) 
                {
                	// The state check stops repeated broadcasts from re-entering
                	// stateWifiSettings; while Wi-Fi is not enabled, only a log line is written.
                	if(   ( wifiMgr.getWifiState() == WifiManager.WIFI_STATE_ENABLED )
                			&& ( installer.state != installer.stateWifiSettings ) )
                	{
                		installer.setState(installer.stateWifiSettings);
                	}
                	else 
                	{
                		installer.logInfo("wifi scanning in progress ");
                	}
                }
            }
    }

}
