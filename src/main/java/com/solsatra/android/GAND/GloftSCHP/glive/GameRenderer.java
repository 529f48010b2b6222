/*
 * Runs the game loop on the GL thread. When the surface is created, it waits until the view has
 * been measured. It then starts the native library with a device class, the display's real size
 * and the device language, and initialises media, the sound pool and resources before allowing
 * frames. Each frame calls nativeRender unless paused, then sleeps so that a frame takes at least
 * 51 ms. isMotoPhone maps Build strings to the device class, which touch handling also reads.
 */
package com.solsatra.android.GAND.GloftSCHP.glive;

import android.content.Context;
import android.graphics.Point;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.view.Display;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GameRenderer implements GLSurfaceView.Renderer {

    /**
     * Integer division gives 66.
     */
    public static final int FRAME_INTERVAL_MS = 1000 / 15; // frame interval (ms) at 15 fps

    /**
     * Together with FRAME_INTERVAL_MS this sets a 51 ms minimum frame, about 19.6 frames per
     * second.
     */
    public static final int LOW_FPS_INTERVAL = 15; // (ms) taken off the frame interval

    /**
     * Static so that GLSoundPool can start activities from it.
     */
    public static Context mContext = null;

    private long frameStartTime = 0; // time at which the current frame started

    private long frameTime = 0; // time it took the device to draw a frame

    /**
     * Written by the view on the UI thread and read here on the GL thread, hence volatile.
     */
    public volatile boolean paused = true; // if the game is paused, onDrawFrame will do nothing

    private static native void nativeInit(int motoType, int screen_width, int screen_height, int lang);
    private static native void nativeResize(int w, int h);
    private static native void nativeRender();
    private static native void nativeDone();
    public static int realWidth;
    public static int realHeight;

    /**
     * Needs SCHP.instance already set. getRealSize includes system decoration areas, so realWidth
     * and realHeight can exceed the view size.
     */
    public GameRenderer(Context context) {
        mContext = context;
       // get the real screen width, height

        Display display = SCHP.instance.getWindowManager().getDefaultDisplay();
        Point rsize = new Point();
        display.getRealSize(rsize);
        realWidth = rsize.x;
        realHeight = rsize.y;

    }

    /**
     * Upper-cases the strings, tests substrings in order, and returns the first match, or 0 if
     * none matches. Order matters: the narrower model tests for class 3 precede the broader one
     * for class 2, and class 13 is tested before class 10, whose product test would also match. In
     * the class 11 condition, && binds tighter than ||, so it reads as two
     * manufacturer-and-product pairs.
     */
    public static int isMotoPhone() {
		String strManufacturer = Build.MANUFACTURER;
		String strModel = Build.MODEL;
		String strProd = Build.PRODUCT;
		
		if (strManufacturer.toUpperCase().indexOf("HTC") != -1 && strProd.toUpperCase().indexOf("INC") != -1) 
			return 1;
		else if (strManufacturer.toUpperCase().indexOf("MOTOROLA") != -1 && ( strModel.toUpperCase().indexOf("DROIDX") != -1	
				|| strModel.toUpperCase().indexOf("MB810") != -1 || strModel.toUpperCase().indexOf("DROID2") != -1)) 
			return 3;
		
		else if (strManufacturer.toUpperCase().indexOf("MOTOROLA") != -1 && strModel.toUpperCase().indexOf("MB860") != -1) 
			return 11;
		else if (strManufacturer.toUpperCase().indexOf("MOTOROLA") != -1 && strModel.toUpperCase().indexOf("DROID") != -1) 
			return 2;
		else if (strManufacturer.toUpperCase().indexOf("SAMSUNG") != -1 && ( strModel.toUpperCase().indexOf("GT-I9000") != -1 
				|| strModel.toUpperCase().indexOf("SCH-I500") != -1 || strModel.toUpperCase().indexOf("SCH-I400") != -1 
				|| strModel.toUpperCase().indexOf("SHW-M110S") != -1))
			return 4;
		else if (strManufacturer.toUpperCase().indexOf("SAMSUNG") != -1 && ( strModel.toUpperCase().indexOf("SEC_SUPERSONIC") != -1 ||strModel.toUpperCase().indexOf("SGH-T959") != -1 ))
			return 5;
		else if (strManufacturer.toUpperCase().indexOf("SAMSUNG") != -1 && strModel.toUpperCase().indexOf("SPH-D700") != -1)
			return 6;
		else if (strManufacturer.toUpperCase().indexOf("MOTOROLA") != -1 && strModel.toUpperCase().indexOf("MILESTONE") != -1)
			return 7;
		else if (strManufacturer.toUpperCase().indexOf("HTC") != -1 && strProd.toUpperCase().indexOf("HTC_SUPERSONIC") != -1)
			return 8;
		else if (strManufacturer.toUpperCase().indexOf("MOTOROLA") != -1 && (strProd.toUpperCase().indexOf("UMTS_JORDAN") != -1 || strModel.toUpperCase().indexOf("MB525") != -1))
			return 9;
		else if (strManufacturer.toUpperCase().indexOf("HTC") != -1 && strModel.toUpperCase().indexOf("T-MOBILE G2") != -1 && strProd.toUpperCase().indexOf("HTC_VISION") != -1)
			return 13;
		else if (strManufacturer.toUpperCase().indexOf("HTC") != -1 && (strProd.toUpperCase().indexOf("HTC_BRAVO") != -1 || strProd.toUpperCase().indexOf("HTC_VISION") != -1))
			return 10;
		else if (strManufacturer.toUpperCase().indexOf("HTC") != -1 && (strProd.toUpperCase().indexOf("HTC_ACE") != -1 || strProd.toUpperCase().indexOf("HTC_LEXIKON") != -1) 
				|| strManufacturer.toUpperCase().indexOf("LGE") != -1 && (strProd.toUpperCase().indexOf("STAR") != -1  || strProd.toUpperCase().indexOf("LG-P990") != -1))
			return 11;
		else if (strManufacturer.toUpperCase().indexOf("HTC") != -1 && strProd.toUpperCase().indexOf("HTC_GLACIER") != -1)
			return 12;
		else	
			return 0;
	}

    @Override
    public void onDrawFrame(GL10 gl) {

        frameStartTime = System.currentTimeMillis();

        if (!paused)
            nativeRender();

        // Measures only this call, whether or not anything was rendered.
        frameTime = System.currentTimeMillis() - frameStartTime;

        // For example, a 20 ms render sleeps 31 ms, while a render of 51 ms or more does not
        // sleep.
        if (frameTime < (FRAME_INTERVAL_MS - LOW_FPS_INTERVAL)) {

            try {
                Thread.sleep((FRAME_INTERVAL_MS - LOW_FPS_INTERVAL) - frameTime);
            } catch (InterruptedException e) {

            }

        }// if

    }// onDrawFrame(GL10 gl)

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {

        // Runs after onSurfaceCreated and again on every later size change.
        nativeResize(width, height);

    }// onSurfaceChanged(GL10 gl, int width, int height)

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {

        // Rendering stays off until every init step below has finished.
        paused = true;
        // Polls every 50 ms, blocking the GL thread, until onSizeChanged has stored both
        // dimensions. These values only gate startup, because nativeInit receives the real display
        // size.
        while (GameGLSurfaceView.screenWidth == -1 || GameGLSurfaceView.screenHeight == -1) {
            try {
                Thread.sleep(50);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        nativeInit(isMotoPhone(), realWidth, realHeight, SCHP.GetDeviceLanguage()); // just init c++ library
        GLMediaPlayer.init();
        // Must come before any *Big sound call, since it creates the pool and the slot arrays.
        // GLSurfaceView calls onSurfaceCreated again whenever its EGL context is recreated, so
        // this whole sequence can run more than once.
        GLSoundPool.init(mContext);
        GLResLoader.init();

        SCHP.nativeInit();
        
        paused = false;

    }// onSurfaceCreated(GL10 gl, EGLConfig config)

}// class GameRenderer
