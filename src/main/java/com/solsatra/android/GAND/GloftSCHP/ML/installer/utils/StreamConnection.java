package com.solsatra.android.GAND.GloftSCHP.ML.installer.utils;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Holds one connection per instance. openInputStream overwrites conn without disconnecting an
 * earlier one, so call close before reusing an instance.
 */
public class StreamConnection {	
	HttpURLConnection conn;
	
	public static final int CONNECT_TIMEOUT_MS = 30000;
	/**
	 * 3 * 60000 = 180000 ms, the limit for each blocking read. Connecting is allowed 30000 ms.
	 */
	public static final int READ_TIMEOUT_MS = 3 * 60000;
	
    /**
     * Open an InputStream to the specified URL.  It is the caller's responsibility to close 
     * the InputStream and disconnect the connection when reading from the InputStream is 
     * complete. 
     * 
     * @param aURLString the String containing the URL 
     * @return an InputStream corresponding to the server response
     * @throws IOException if there is an error opening the input stream. 
     */
    public InputStream openInputStream(String aURLString) throws IOException 
	{
    	URL url = new URL(aURLString);
    	
    	// Timers only log elapsed time. openConnection does not contact the server; connect()
    	// does.
    	Utils.initTimer("Open Connection");
    	Log.e("getInputStream", "conn = (HttpURLConnection) aURL.openConnection();");
        conn = (HttpURLConnection) url.openConnection();
		Log.e("getInputStream", "DONE !!! conn = (HttpURLConnection) aURL.openConnection();");
    	Utils.endTimer("Open Connection");
    	
        // Timeouts must be set before connect() to apply to it.
        conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
        conn.setReadTimeout(READ_TIMEOUT_MS);
        
        Utils.initTimer("connected time");
        Log.e("getInputStream", "conn.connect();");
        conn.connect();
        Log.e("getInputStream", "DONE !!! conn.connect();");
        Utils.endTimer("connected time");
        
        Utils.initTimer("Load time");
    	Log.e("getInputStream", "InputStream is = conn.getInputStream();");
        // HttpURLConnection throws IOException here for error statuses. conn stays set, so close()
        // still disconnects it.
        InputStream is = conn.getInputStream();
        Log.e("getInputStream", "DONE !!! InputStream is = conn.getInputStream();");
        Utils.endTimer("Load time");
		return is;
	}
   
    /**
     * Disconnects the HTTP connection and drops it.
     */
    public void close() 
	{
        disconnect();
        // Dropping the reference makes a later close or disconnect do nothing.
        conn = null;
    }
    
    /**
     * Disconnects the HTTP connection if there is one.
     */
    public void disconnect() 
	{
        if(conn != null) 
		{
            conn.disconnect();
        }
    }
}
