/*
 * Reads game data as bytes, either from the app's raw resources or from its assets. A path is
 * first mapped to a resource name by dropping a leading ./ or .//, keeping the directory part, and
 * prefixing res_ to the lowercased base name cut at its first dot. If that name resolves, the
 * resource is read; otherwise the path is opened as an asset. init must run first to set
 * appResources and assetManager, and each reader keeps its open stream in the shared currentStream
 * field.
 */
package com.solsatra.android.GAND.GloftSCHP.glive;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.io.DataInputStream;
import java.io.InputStream;

class GLResLoader {	
	
	/**
	 * Reads a whole raw resource through the given context, sizing the buffer from available().
	 * Any failure is printed and gives null.
	 */
	public static byte[] getRawResource(int resId, Context context) { 
		byte[] resourceBytes;
		try { 
			currentStream = context.getResources().openRawResource(resId);
			int streamLength = currentStream.available();
			resourceBytes = new byte[streamLength];
			new DataInputStream(currentStream).readFully(resourceBytes, 0, resourceBytes.length);
			currentStream.close();
			currentStream = null;
			
			return resourceBytes;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Works like getRawResource but uses appResources, so init must have run.
	 */
	public static byte[] getResourceFull(int resId) { 
		byte[] resourceBytes;
		try { 
			currentStream = appResources.openRawResource(resId);
			int streamLength = currentStream.available();
			resourceBytes = new byte[streamLength];
			new DataInputStream(currentStream).readFully(resourceBytes, 0, resourceBytes.length);
			currentStream.close();
			currentStream = null;
			
			return resourceBytes;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/*************************************************************************************
	 *       Get part of a resource from either the Android project or an asset.
	 *************************************************************************************/
	private static byte[] getResourceBytes (String path, int start, int length) { 
		// For example, "./data/Map.bin" becomes "data/Map.bin" with base name "map", giving the
		// resource name "data/res_map", which is looked up as a drawable.
		if (path.startsWith(".//")) 			path = path.substring(3, path.length());
		else if (path.startsWith("./"))	path = path.substring(2, path.length());

		boolean found = false;

		/** Trim the filename */
		path = path.trim();

		String filename = path.substring(path.lastIndexOf('/') + 1).toLowerCase();
		int fileEndIndex = filename.indexOf('.');
		if (fileEndIndex != -1) filename = filename.substring(0, fileEndIndex);
		String rawName = path.substring(0, path.lastIndexOf('/') + 1) + "res_" + filename;
		int identifier = appResources.getIdentifier(rawName, "drawable",  GameRenderer.mContext.getPackageName());
		// getIdentifier returns 0 when no such resource exists.
		if (identifier != 0) found = true;

		currentStream = null;	

		/** Read from the matching Android resource if there is one */
		if (found) { 
			try { 
				currentStream = appResources.openRawResource(identifier);
				if (currentStream != null) {
					byte[] resourceBytes = new byte[length]; //because we don't need to load the full thing into memory.
					DataInputStream input = new DataInputStream(currentStream);
					// Reads length bytes starting at offset start, so start 100 with length 20
					// gives bytes 100 to 119. With fewer bytes left, readFully throws and null is
					// returned.
					input.skipBytes(start);
					input.readFully(resourceBytes, 0, length);
					currentStream.close();
					currentStream = null;

					return resourceBytes;
				}
			} catch (Exception e) {
				// A matching resource that fails to read returns null without trying the assets.
				return null;
			}
		}

		try {
			// The asset path keeps its original case and extension; only the resource name was
			// lowercased and cut.
			currentStream = assetManager.open(path, AssetManager.ACCESS_RANDOM);
			byte[] resourceBytes = new byte[length]; //because we don't need to load the full thing into memory.

			DataInputStream input = new DataInputStream(currentStream);
			if (start > 0)
			input.skipBytes(start);
			input.readFully(resourceBytes, 0, length);
			currentStream.close();
			currentStream = null;
			return resourceBytes;
		} catch (Exception e) {
		}

		return null;
	}

	public static byte[] getResourceFull (String path) {
		if (path.startsWith(".//")) 			path = path.substring(3, path.length());
		else if (path.startsWith("./"))	path = path.substring(2, path.length());

		boolean found = false;

		/** Trim the filename */
		path = path.trim();

		String filename = path.substring(path.lastIndexOf('/') + 1).toLowerCase();
		int fileEndIndex = filename.indexOf('.');
		if (fileEndIndex != -1) filename = filename.substring(0, fileEndIndex);

		String rawName = path.substring(0, path.lastIndexOf('/') + 1) + "res_" + filename;
		int identifier = appResources.getIdentifier(rawName, "drawable",  GameRenderer.mContext.getPackageName());
		if (identifier != 0) found = true;

		currentStream = null;	

		if (found) { 
			try { 
				currentStream = appResources.openRawResource(identifier);
				if (currentStream != null) {
					// The buffer is sized from available() and filled by a single readFully call.
					int length = currentStream.available();
					byte[] resourceBytes = new byte[length];
					new DataInputStream(currentStream).readFully(resourceBytes, 0, resourceBytes.length);
					currentStream.close();
					currentStream = null;

					return resourceBytes;
				}
			} catch (Exception e) {
				return null;
			}
		}

		try {
			currentStream = assetManager.open(path, AssetManager.ACCESS_RANDOM);
			int full_length = currentStream.available(); 
			byte[] resourceBytes = new byte[full_length];
			new DataInputStream(currentStream).readFully(resourceBytes, 0, resourceBytes.length);

			currentStream.close();
			currentStream = null;
			return resourceBytes;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/*************************************************************************************
	 *       Get the length of the resource by either reading the android resource length or by getting the stream's length without reading it.
	 *************************************************************************************/
	private static int getResourceLength (String path) { 
		// Returns the available() count of the resource or asset. A failed open or read gives 0.
		int length = -1;
		if (path.startsWith(".//")) 			path = path.substring(3, path.length());
		else if (path.startsWith("./"))	path = path.substring(2, path.length());

		boolean found = false;

		/** Trim the filename */
		path = path.trim();

		String filename = path.substring(path.lastIndexOf('/') + 1).toLowerCase();
		int fileEndIndex = filename.indexOf('.');
		if (fileEndIndex != -1) filename = filename.substring(0, fileEndIndex);

		String rawName = path.substring(0, path.lastIndexOf('/') + 1) + "res_" + filename;
		int identifier = appResources.getIdentifier(rawName, "drawable",  GameRenderer.mContext.getPackageName());
		if (identifier != 0) found = true;

		currentStream = null;	

		if (found) { 
			try { 
				currentStream = appResources.openRawResource(identifier);
				if (currentStream != null) {
					length = currentStream.available();
					currentStream.close();
					currentStream = null;

					return length;
				}
			} catch (Exception e) {
				return 0;
			}
		}

		try {
			currentStream = assetManager.open(path, AssetManager.ACCESS_STREAMING); 

			length = currentStream.available();
			currentStream.close();
			currentStream = null;
		} catch (Exception e) {
			return 0;
		}

		return length;
	}
	
	/**
	 * Returns null if the string can't be loaded.
	 */
	public static String getString(int id, Context context) {
		String s = null;
		try {
			s = context.getResources().getString(id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}

    private static native void nativeInit(int bufferSize);

    static Resources appResources = null;

	static AssetManager assetManager;							// Used to read from the jar
	static InputStream currentStream = null;		// The stream reader
	static final int READ_CHUNK_SIZE = 20;

	
	/**
	 * Must run before any path-based call or getResourceFull(int), since those read appResources
	 * and assetManager.
	 */
	static void init() {
		nativeInit(0);
		
		appResources = GameRenderer.mContext.getResources();
		assetManager = GameRenderer.mContext.getAssets();

		currentStream	= null;
	}
    

}
