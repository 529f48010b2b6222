/*
 * Sends tracking notifications and new-version requests through a shared HTTP object and
 * interprets the replies by polling. Each send method cancels any running request, sets the last
 * error code to REQUEST_PENDING and records the start time. The caller then calls the matching
 * check method until it returns true, and reads the outcome from getLastErrorCode, or from
 * response for version checks. Tracking replies are '|'-separated, such as "SUCCESS" or
 * "FAILURE|100003", and extractField splits them. device, http, lastErrorCode and
 * requestStartMillis are static, so a new XPlayer replaces the HTTP object of earlier instances.
 */
package com.solsatra.android.GAND.GloftSCHP.ML.installer.utils;

public final class XPlayer implements Config
{
	public static final boolean TRACKING_ENABLED	= true;
	public static final int		REQUEST_TIMEOUT_MS	= 20 * 1000;

	public static final boolean	IS_TEST_MODE		= false;
	public static final boolean	IS_OFFLINE_MODE		= false;

	private static final String	SUCCESS_TOKEN		= "SUCCESS";
	private static final String	FAILURE_TOKEN		= "FAILURE";
	private static final byte	STATE_IDLE			= 0;
	private static final byte	STATE_RUNNING		= 1;
	private static final byte	STATE_DONE			= 2;
	public static final int		NO_ERROR			= 0;
	public static final int		ERROR_CODE_1		= 1;
	public static final int		ERROR_CODE_2		= 2;
	public static final int		ERROR_CODE_3		= 3;
	public static final int		ERROR_CODE_4		= 4;
	public static final int		ERROR_CODE_5		= 5;
	public static final int		SERVER_ERROR_100001	= 100001;
	public static final int		SERVER_ERROR_100002	= 100002;
	public static final int		SERVER_ERROR_100003	= 100003;
	public static final int		SERVER_ERROR_100004	= 100004;
	public static final int		SERVER_ERROR_100005	= 100005;
	public static final int		SERVER_ERROR_100006	= 100006;
	public static final int		SERVER_ERROR_200005 = 200005;
	public static final int		SERVER_ERROR_200006 = 200006;
	public static final int		SERVER_ERROR_100004_ALIAS	= 100004;
	public static final int		SERVER_ERROR_100006_ALIAS	= 100006;
	public static final int		SERVER_ERROR_100008	= 100008;
	public static final int		SERVER_ERROR_100009	= 100009;
	public static final int		SERVER_ERROR_100011	= 100011;
	public static final int		SERVER_ERROR_100012	= 100012;
	public static final int		SERVER_ERROR_100020	= 100020;
	public static final int		CLIENT_ERROR_900001	= 900001;
	public static final int		CLIENT_ERROR_900002	= 900002;
	public static final int		CLIENT_ERROR_900003	= 900003;
	public static final int		CLIENT_ERROR_900004	= 900004;
	public static final int		CLIENT_ERROR_900005	= 900005;

	private static final byte	STATE_ACTIVE		= 1;

	private static final byte	FLAG_ACTIVE			= 1 << 0;

	public static final int		REQUEST_PENDING			= -100;
	public static final int		REQUEST_TIMED_OUT		= -2;
	public static final int		NO_RESULT				= -1;
	public static final int		RESULT_OK				= 0;
	public static final int		RESULT_ONE				= 1;
	public static final int		ERROR_CODE_25			= 25;
	public static final int		ERROR_CODE_26			= 26;
	public static final int		RESPONSE_INVALID		= 40;
	public static final int		CONFIG_ERROR_10001		= 10001;
	public static final int		CONFIG_ERROR_10002		= 10002;
	public static final int		CONFIG_ERROR_10003		= 10003;
	public static final int		CONFIG_ERROR_10004		= 10004;
	public static final int		CONFIG_ERROR_10005		= 10005;
	public static final int		CONFIG_ERROR_10009		= 10009;
	public static final int		ERROR_CODE_40010		= 40010;
	public static final int		ERROR_CODE_40030		= 40030;
	public static final int		ERROR_CODE_40040		= 40040;
	public static final int		ERROR_CODE_40041		= 40041;
	public static final int		ERROR_CODE_42020		= 42020;
	public static final int		ERROR_CODE_63490		= 63490;
	public static final int		ERROR_CODE_99999		= 99999;
	public static final int		OPTION_ONE				= 1;
	public static final int		OPTION_TWO				= 2;
	public static final int		OPTION_ZERO				= 0;
	public static final int		CLIENT_ERROR_900021		= 900021;
	public static final int		CLIENT_ERROR_900022		= 900022;
	public static final int		CLIENT_ERROR_900023		= 900023;
	public static final int		CLIENT_ERROR_900024		= 900024;
	public static final int		CLIENT_ERROR_900025		= 900025;
	public static final int		CLIENT_ERROR_900026		= 900026;
	public static final int		CLIENT_ERROR_900030		= 900030;
	public static final int		CLIENT_ERROR_900157		= 900157;
	public static final int		ERROR_CODE_999999		= 999999;
	public static long			lastUpdateTime			= 0;
	public static String		baseUrl					= null;

	/**
	 * Pairs a result code with a message id; getLastErrorMessageId searches the errors array of
	 * these.
	 */
	public static class Error
	{
		int	errorCode;
		int	messageId;

		// Creates a new error object.
		public Error(final int errorCode, final int messageId)
		{
			setErrorCode(errorCode);
			setMessageId(messageId);
		}

		/**
		 * Returns the message id of the error.
		 * @return - The message id of the error.
		 */
		public int getMessageId()
		{
			return messageId;
		}

		/**
		 * Returns the error code.
		 * @return - The error code.
		 */
		public int getErrorCode()
		{
			return errorCode;
		}

		/**
		 * Sets the error code.
		 * @param - errorCode The errorCode to set.
		 */
		public void setErrorCode(final int errorCode)
		{
			this.errorCode = errorCode;
		}

		/**
		 * Sets the message id.
		 * @param - messageId The messageId to set.
		 */
		public void setMessageId(final int messageId)
		{
			this.messageId = messageId;
		}
	}

	/**
	 * Empty by default, so getLastErrorMessageId returns -1 until a caller assigns a filled array.
	 */
	public static Error[]	errors	= new Error[0];

	static Device			device;
	protected static HTTP	http;

	public static long	requestStartMillis;
	/**
	 * Static, so the this.lastErrorCode writes in the check methods update the one value that
	 * every instance and Tracker read.
	 */
	private static int	lastErrorCode;
	/**
	 * Set only by checkNewVersionResponse, to the raw reply when it is a recognised version
	 * answer; cleared by each version request and at the start of every version check.
	 */
	public String	response;

	/**
	 * Instance field set by each tracking send method; it is still null when configureHttp runs
	 * from the constructor.
	 */
	private String			requestUrl;

	private int				defaultErrorId			= -1;

	public void onProgress(int arg0) {
	}

	public void onReset() {
	}

	public void onStop() {
	}

	public boolean isEnabled() {
		return true;
	}

	public boolean isReady() {
		return true;
	}

	public boolean isActive() {
		return true;
	}

	/**
	 * configureHttp sets baseUrl to null before the test below, so baseUrl always ends up as the
	 * empty string after construction. The HTTP object is created only after configureHttp has set
	 * HTTP.presetValue.
	 */
	public XPlayer( Device d )
	{
		device = d;
		configureHttp();
		http = new HTTP( );
		if ( baseUrl == null )
			baseUrl = "";
		else
			baseUrl = baseUrl.trim();
	}

	// Returns the given '|'-separated field of the response, or null if it is missing.
	private String extractField(String res, int field)
	{
		// Field 0 runs from the start of the string to the first '|', and field n runs
		// between the nth and (n+1)th '|'. Example: "FAILURE|100003" gives "FAILURE" for 0,
		// "100003" for 1 and null for 2. The search starts at index 1, so a '|' at index 0 is not
		// a separator. Empty input gives "" for field 0.
		int delim1 = 0;
		// delim1 and delim2 bracket the current field, and each loop pass moves one field to the
		// right. Trace for "A|B" with field 1: start at 0 and 1; one pass gives 1 and -1; rDelim
		// becomes the length 3; lDelim skips the '|' to 2; "B" is returned. Asking for field 2
		// reaches delim1 == -1 and returns null.
		int delim2 = res.indexOf('|', delim1 + 1);
		int t = field;
		for (;; t--)
		{
			if (t <= 0 || delim1 == -1)
			{
				int lDelim = delim1;
				int rDelim = delim2;
				if (lDelim == -1)
					return null;
				if (rDelim == -1)
					rDelim = res.length();
				// Field 0 starts at index 0 itself; later fields start just past their leading
				// '|'.
				if (field > 0)
					lDelim++;
				// Two adjacent separators, as in "A||B" for field 1, give an empty string.
				if (lDelim == rDelim)
					return "";
				if (lDelim > rDelim)
					return null;
				String s = null;
				try
				{
					char data[] = new char[rDelim - lDelim];
					res.getChars(lDelim, rDelim, data, 0);
					s = new String(data);
					return s;
				}
				catch (IndexOutOfBoundsException e)
				{
					return s;
				}
			}
			delim1 = delim2;
			delim2 = res.indexOf('|', delim2 + 1);
		}
	}

	/**
	 * Appends an action name chosen by actionCode to the device query: 0 for first run, 1 for
	 * resources downloaded, 8 for download start; any other code adds no action. The serial key
	 * always follows as the d parameter, and the raw resource is read again on each call.
	 */
	private String buildActionUrl(int actionCode){
		String url = buildDeviceQuery();
		
		String actionSuffix = "";
		switch(actionCode){
			case 0: // first run
				actionSuffix = "&action=GameLaunchedForTheFirstTime";
				break;
			case 1: // resources downloaded
				actionSuffix = "&action=ResourcesFileDownloaded";
				break;
			case 8: // resources download started
				actionSuffix = "&action=ResourcesFirstDownloadStart";
				break;
		}
		url += actionSuffix;
		
		url += "&d=";
		url += Tracker.GetSerialKey();
		
		return url;
	}

	private String getActionSuffix(int actionCode)
	{
		return "";
	}

	/**
	 * Removes every '.' and ',' character and keeps the rest in order, so "1.234,5" becomes
	 * "12345".
	 */
	private String stripSeparators(final String str)
	{
		final char[] charArray = str.toCharArray();
		String returnString = "";
		for (int i = 0; i < charArray.length; i++)
		{
			if (charArray[i] != '.' && charArray[i] != ',')
			{
				returnString += charArray[i];
			}
		}

		return returnString;
	}

	/**
	 * device is static and set by the constructor, so this throws NullPointerException before any
	 * XPlayer has been built.
	 */
	public static Carrier getCarrier()
	{
		return device.getCarrier();
	}

	public static Device getDevice()
	{
		return device;
	}

	public static int getLastErrorCode()
	{
		return lastErrorCode;
	}

	public static String getLastErrorMessage()
	{
		return "";
	}

	/**
	 * Linear search of errors for the first entry with the current code; returns -1 when none
	 * matches.
	 */
	public static int getLastErrorMessageId()
	{
		for (int i = 0; i < errors.length; i++)
			if (lastErrorCode == errors[i].errorCode)
				return errors[i].messageId;
		return -1;
	}
	
	/**
	 * Stores the given value as the code that getLastErrorCode returns; no message is kept.
	 */
	public static void setLastErrorMessage(int lastErrorCode)
	{
		XPlayer.lastErrorCode = lastErrorCode;
	}

	/**
	 * Builds the query part shared by the tracking requests from Device getters. Values are
	 * concatenated without encoding, and the roaming flag appears as true or false.
	 */
	private String buildDeviceQuery()
	{
		return "game=" + device.getProductCode()
				+ "&network_country_ISO=" + device.getNetworkCountryIso()
				+ "&network_operator=" + device.getNetworkOperator()
				+ "&network_operator_name=" + device.getNetworkOperatorName()				
				+ "&sim_country_iso=" + device.getSimCountryIso()
				+ "&sim_operator=" + device.getSimOperator()
				+ "&sim_operator_name=" + device.getSimOperatorName()							
				+ "&is_network_roaming=" + device.isNetworkRoaming()
				+ "&android_build_device=" + device.getDevice()
				+ "&android_build_model=" + device.getModel()
				;
	}
	
	/**
	 * Starts a version check at a URL the caller gives. Poll checkNewVersionResponse afterwards;
	 * its 5 s timeout is measured from the requestStartMillis set here.
	 */
	public void sendNewVersionRequest(String url, String bodyParams)
	{	
		this.response = null;
		SUtils.log("sendRequestNewVersion ="+url);		
		http.cancel();
		lastErrorCode = REQUEST_PENDING;
		requestStartMillis = System.currentTimeMillis();
		http.sendRequest(url, bodyParams);
	}
	
	public void sendResourcesDownloadStartRequest()
	{
		// The query returned here is discarded; the parameters actually sent come from
		// buildActionUrl, which builds the device query again.
		buildDeviceQuery();
		http.cancel();
		String trackingParams = buildActionUrl(8); 		
		GLDebug.debugMessage(GLDebug.LEVEL_INFO,"Tracker","sendTrackingResourcesDownloadStartRequest:" + trackingParams);
		
		// The parameters go to this fixed endpoint, which all three tracking actions share.
		requestUrl = "http://confirmation.example/php5/tryandbuy/notifications/";
		lastErrorCode = REQUEST_PENDING;
		requestStartMillis = System.currentTimeMillis();
		http.sendRequest( requestUrl, trackingParams );
	}
	
	/**
	 * Returns false while the request is running and under 8 s old. Otherwise it returns true with
	 * lastErrorCode set, except after an HTTP error, where the code keeps the REQUEST_PENDING
	 * value from the send.
	 */
	public boolean checkResourcesDownloadStartResponse()
	{
		if (this.http.isInProgress())
		{
			// After 8 s in progress, the request is cancelled and reported as REQUEST_TIMED_OUT
			// (-2).
			if (System.currentTimeMillis() - this.requestStartMillis > 8 * 1000)
			{
				cancel();
				this.lastErrorCode = REQUEST_TIMED_OUT;
				return true;
			}
			return false;
		}
		
		if (this.http.m_bError)
		{
			return true;
		}
		
		SUtils.log("Value for response on whttp.m_response ="+this.http.m_response);
		// The != "" test compares references, so only the interned empty string is excluded here.
		// Any other empty string reaches extractField, gets "" as its status and falls through to
		// RESPONSE_INVALID, the same outcome.
		if((this.http.m_response != null)&&(this.http.m_response != "")){
			String status = extractField(this.http.m_response, 0);
			SUtils.log("Value for response on status ="+status);
			try
			{
				if (status.equals(FAILURE_TOKEN))
				{
					// A missing or non-numeric code field makes parseInt throw
					// NumberFormatException, caught below. "FAILURE|100003" gives 100003, while
					// "FAILURE" or "FAILURE|x" gives RESPONSE_INVALID (40).
					this.lastErrorCode = Integer.parseInt(extractField(this.http.m_response, 1));
					SUtils.log("Last error lastErrorCode: "+this.lastErrorCode);
					return true;
				}
			}
			catch (NumberFormatException e)
			{
				this.lastErrorCode = RESPONSE_INVALID;
				extractField(this.http.m_response, 1);
				return true;
			}
			
			// Only the first field is compared, so "SUCCESS|anything" also counts as NO_ERROR; any
			// other status ends as RESPONSE_INVALID.
			if (status.equals(SUCCESS_TOKEN))
			{
				this.lastErrorCode = NO_ERROR;
				return true;
			}
		}
		
		this.lastErrorCode = RESPONSE_INVALID;
		return true;
	}
	
	/**
	 * Same request sequence as the download-start request, with action code 1.
	 */
	public void sendResourcesDownloadedRequest()
	{
		buildDeviceQuery();
		http.cancel();
		String trackingParams = buildActionUrl(1); 
		GLDebug.debugMessage(GLDebug.LEVEL_INFO,"Tracker","sendTrackingResourcesDownloadedRequest:" + trackingParams);
		
		requestUrl = "http://confirmation.example/php5/tryandbuy/notifications/";
		lastErrorCode = REQUEST_PENDING;
		requestStartMillis = System.currentTimeMillis();
		http.sendRequest( requestUrl, trackingParams );
	}

	/**
	 * Same rules as checkResourcesDownloadStartResponse, including the 8 s timeout and the reply
	 * format.
	 */
	public boolean checkResourcesDownloadedResponse()
	{
		if (this.http.isInProgress())
		{
			if (System.currentTimeMillis() - this.requestStartMillis > 8 * 1000)
			{
				cancel();
				this.lastErrorCode = REQUEST_TIMED_OUT;
				return true;
			}
			return false;
		}
		
		if (this.http.m_bError)
		{
			return true;
		}
		
		SUtils.log("Value for response on whttp.m_response ="+this.http.m_response);
		if((this.http.m_response != null)&&(this.http.m_response != "")){
			String status = extractField(this.http.m_response, 0);
			SUtils.log("Value for response on status ="+status);
			try
			{
				if (status.equals(FAILURE_TOKEN))
				{
					this.lastErrorCode = Integer.parseInt(extractField(this.http.m_response, 1));
					SUtils.log("Last error lastErrorCode: "+this.lastErrorCode);
					return true;
				}
			}
			catch (NumberFormatException e)
			{
				this.lastErrorCode = RESPONSE_INVALID;
				extractField(this.http.m_response, 1);
				return true;
			}
			
			if (status.equals(SUCCESS_TOKEN))
			{
				this.lastErrorCode = NO_ERROR;
				return true;
			}
		}
		
		this.lastErrorCode = RESPONSE_INVALID;
		return true;
	}
	
	/**
	 * Clears response on every call, so response is non-null only right after a call that returned
	 * true on a recognised reply. The timeout here is 5 s, not 8 s.
	 */
	public boolean checkNewVersionResponse()
	{
		this.response = null;
		
		if (this.http.isInProgress())
		{
			if (System.currentTimeMillis() - this.requestStartMillis > 5000)
			{
				cancel();
				this.lastErrorCode = REQUEST_TIMED_OUT;
				return true;
			}
			return false;
		}
		
		// If there was an error with the HTTP Request
		SUtils.log("Value for response on whttp.m_bError ="+this.http.m_bError);
	    if(http.m_bError)
	    {
	        return true;
	    }
	    
	    SUtils.log("Value for response on whttp.m_response ="+this.http.m_response);
	    String myResponse = this.http.m_response;
	    // Substring tests, so the order of the markers in the reply does not matter. A reply with
	    // both markers, or with the no-live-release error, is kept in response for the caller to
	    // parse.
	    if(myResponse.contains("VERSION_AVAILABLE") && myResponse.contains("DOWNLOAD_URL"))
	    {	    	
	    	this.response = myResponse;
	    	return true;
	    }
	    else if (myResponse.contains("Error: No live release"))
	    {	    	
	    	this.response = myResponse;
	    	return true;
	    }
	    else if (myResponse.contains("Error"))
	    {
	    	return true;	
	    }
	    
        // An unrecognised reply sets RESPONSE_INVALID but returns false, unlike every other
        // outcome.
        this.lastErrorCode = RESPONSE_INVALID;
	    return false;
	}

	/**
	 * Zeroes the shared start time and cancels the HTTP request; the send methods call http.cancel
	 * directly before starting a new request.
	 */
	public void cancel()
	{
		requestStartMillis = 0;

		http.cancel();
	}
	
	/**
	 * Copies Config.HTTP_PRESET_VALUE into HTTP.presetValue and clears baseUrl. When this is
	 * called from the constructor, requestUrl is still null, so the error branch is what gets
	 * logged.
	 */
	void configureHttp() {
		HTTP.presetValue = Config.HTTP_PRESET_VALUE;
		baseUrl = null;
		
		if (requestUrl != null && requestUrl.length() != 0) {
			SUtils.log( "[VALUE] URL: " + requestUrl );

			if (HTTP.presetValue != null){
				SUtils.log("[WARNING] This values should not be set manually.");
			}
			
			requestUrl = requestUrl.trim();
		} else {
			SUtils.log("[ERROR] Could not get a valid URL.");
		}
	}

	/**
	 * Like cancel, but calls http.abort instead of http.cancel.
	 */
	public void abort()
	{
		requestStartMillis = 0;
		http.abort();
	}

	/**
	 * Action code 0; unlike the two resource send methods, it makes no separate buildDeviceQuery
	 * call.
	 */
	public void sendRegisterFirstRunRequest()
	{
		http.cancel();
		String trackingParams = buildActionUrl(0); 
		GLDebug.debugMessage(GLDebug.LEVEL_INFO,"Tracker","sendTrackingRegisterFirstRunRequest:" + trackingParams);
		
		requestUrl = "http://confirmation.example/php5/tryandbuy/notifications/";
		lastErrorCode = REQUEST_PENDING;
		requestStartMillis = System.currentTimeMillis();
		http.sendRequest( requestUrl, trackingParams );
	}

	/**
	 * Checks the response of the first run registration.
	 * The result code is available from XPlayer.getLastErrorCode() once this returns true.
	 * @return true on a valid or invalid response or a timeout, false while waiting for the reply.
	 */
	public boolean checkRegisterFirstRunResponse()
	{
		if (this.http.isInProgress())
		{
			if (System.currentTimeMillis() - this.requestStartMillis > 8 * 1000)
			{
				cancel();
				this.lastErrorCode = REQUEST_TIMED_OUT;
				return true;
			}
			return false;
		}
		
		if (this.http.m_bError)
		{
	        return true;
	    }
		
		SUtils.log("Value for response on whttp.m_response ="+this.http.m_response);
		if((this.http.m_response != null)&&(this.http.m_response != "")){
			String status = extractField(this.http.m_response, 0);
			SUtils.log("Value for response on status ="+status);		    
			try
			{
				if (status.equals(FAILURE_TOKEN))
				{
					// For example, "FAILURE|100012" yields 100012, which Tracker reads as a
					// failure.
					this.lastErrorCode = Integer.parseInt(extractField(this.http.m_response, 1));
					SUtils.log("Last error lastErrorCode: "+this.lastErrorCode);
					return true;
				}
			}
			catch (NumberFormatException e)
			{
				this.lastErrorCode = RESPONSE_INVALID;
				extractField(this.http.m_response, 1);
				return true;
			}
				
			if (status.equals(SUCCESS_TOKEN))
			{
				this.lastErrorCode = NO_ERROR;
				return true;
			}
		}
		
		this.lastErrorCode = RESPONSE_INVALID;
		return true;
	}	

}
