/*
 * Runs one form POST at a time on a background thread and lets the caller poll the fields for the
 * outcome. sendRequest cancels any earlier request, resets the result fields and starts
 * ConnectionTimer and a new thread, whose run writes the body and reads the answer. The thread
 * field decides which run may publish. cancel clears it, so a run that no longer owns it drops its
 * result. For that reason thread and conn only change under the object's lock.
 */
package com.solsatra.android.GAND.GloftSCHP.ML.installer.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends one request at a time: the params go as the form body of a POST, on a thread of its own.
 * inProgress holds while it runs; then m_response holds the answer's body, or m_bError is set.
 * Each request is guarded by ConnectionTimer, which cancels it after XPlayer.REQUEST_TIMEOUT_MS and
 * sets timedOut. A cancelled request counts as failed and whatever it still receives is dropped.
 */
public class HTTP implements Runnable
{
	/** Extra form parameters added to every request when set (XPlayer sets it from Config). */
	public static String		presetValue	= null;

	public volatile boolean		inProgress	= false;
	public volatile boolean		m_bError	= false;
	public volatile boolean		timedOut	= false;
	public volatile String		m_response	= null;

	private String				url;
	private String				params;
	private HttpURLConnection	conn;
	private Thread				thread;

	public void sendRequest(String url, String params)
	{
		cancel();
		this.url = url;
		// For example, params "a=1" with presetValue "b=2" sends "a=1&b=2".
		this.params = presetValue == null ? params : params + "&" + presetValue;
		m_response = null;
		m_bError = false;
		timedOut = false;
		inProgress = true;
		thread = new Thread(this);
		ConnectionTimer.start(XPlayer.REQUEST_TIMEOUT_MS);
		thread.start();
	}

	public boolean isInProgress()
	{
		return inProgress;
	}

	/**
	 * Ends the request in flight without waiting for its thread.
	 */
	public synchronized void cancel()
	{
		if (thread == null)
			return;
		ConnectionTimer.stop();
		if (conn != null)
			conn.disconnect();
		thread.interrupt();
		thread = null;
		conn = null;
		m_bError = true;
		inProgress = false;
	}

	/**
	 * Ends the request in flight and waits until its thread has finished.
	 */
	public void abort()
	{
		// Taken before cancel, which nulls the field; joining this copy waits for the old run to
		// return, and an interrupt during the wait just ends it.
		Thread t = thread;
		cancel();
		try
		{
			if (t != null)
				t.join();
		}
		catch (InterruptedException e)
		{
		}
	}

	@Override
	public void run()
	{
		String body = null;
		HttpURLConnection c = null;
		try
		{
			c = (HttpURLConnection) new URL(url).openConnection();
			synchronized (this)
			{
				// cancel or a newer sendRequest may have replaced the thread while the connection
				// was opening; returning here still disconnects c in finally.
				if (thread != Thread.currentThread())
					return;
				conn = c;
			}
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = c.getOutputStream();
			out.write(params.getBytes("UTF-8"));
			out.close();
			InputStream in = c.getInputStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			// Reads 1024-byte chunks until end of stream; the whole body is held in memory before
			// it is decoded as UTF-8.
			for (int read = in.read(buffer); read != -1; read = in.read(buffer))
				data.write(buffer, 0, read);
			in.close();
			body = data.toString("UTF-8");
		}
		catch (Exception e)
		{
			SUtils.log(e);
		}
		finally
		{
			if (c != null)
				c.disconnect();
		}
		synchronized (this)
		{
			if (thread != Thread.currentThread())
				return;
			ConnectionTimer.stop();
			thread = null;
			conn = null;
			m_response = body;
			// Any exception leaves body null and marks an error; an empty answer is a success with
			// m_response "".
			m_bError = body == null;
			inProgress = false;
		}
	}
}
