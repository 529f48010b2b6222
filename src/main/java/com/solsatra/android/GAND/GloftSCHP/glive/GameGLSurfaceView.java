/*
 * Hosts GameRenderer and bridges UI-thread events to native code. Window focus drives pause and
 * resume of rendering, native state and pooled sounds. Size changes go into static fields that the
 * renderer's GL thread waits on before native init. Touches become nativeOnTouch calls with action
 * 0 for up, 1 for down and 2 for move.
 */
package com.solsatra.android.GAND.GloftSCHP.glive;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.MotionEvent;

public class GameGLSurfaceView extends GLSurfaceView {

	GameRenderer renderer;
    public static int STATE_SHOWN = 0;
    public static int STATE_HIDDEN = 1;
    public static int STATE_INIT = 2;
    public int viewState;

    /**
     * Volatile so the GL thread polling in GameRenderer.onSurfaceCreated sees the values written
     * here on the UI thread; -1 means not yet measured.
     */
    public static volatile int screenWidth = -1;
    public static volatile int screenHeight = -1;

    public GameGLSurfaceView(Context context) {
        super(context);
        renderer = new GameRenderer(context);
        setRenderer(renderer);
        viewState = STATE_SHOWN;
    }

    // window focus changed, pause and resume all events + music
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The viewState checks make pause and resume each run once per hide and show, however
        // often focus flips.
        if (hasFocus) {
        	// While the overlay flag is set, regaining focus reopens the overlay in its last
        	// language.
        	if(GLiveMain.isActive){
            	try {
    				GLMediaPlayer.OpenGLive(GLiveMain.language);
    					
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
            }
            if (viewState == STATE_HIDDEN) {
                
                Log.w("GameGLSurfaceView", "\n **************** onWindowFocusChanged: showNotify **************\n");
                renderer.paused = false;
                nativeResume();
                viewState = STATE_SHOWN;
                postInvalidate();
            }
          
        } else {
            if (viewState == STATE_SHOWN) {
            	Log.w("Canvas", "\n ****************** onWindowFocusChanged: hideNotify **************** \n");
                // Setting paused makes onDrawFrame skip nativeRender.
                renderer.paused = true;
                viewState = STATE_HIDDEN;
                GLMediaPlayer.pauseAllSoundBig();
                nativePause();
                System.gc();
            }
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        screenWidth = w;
        screenHeight = h;
    }

    private static native void nativeOnTouch(int action, int x, int y, int id);
    private static native void nativePause();
    private static native void nativeResume();

    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	int action = event.getAction();

        // pointer_id takes the pointer index bits of the action; for example action 0x0105 gives
        // actionCode 5 (ACTION_POINTER_DOWN) and pointer_id 1.
        final int actionCode = action & MotionEvent.ACTION_MASK;
    	
        int numberTouches = event.getPointerCount();
        int pointer_id = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
        
        // On device class 11, a third or later pointer is dropped unhandled.
        if(pointer_id > 1 && ( GameRenderer.isMotoPhone() == 11  ))
            return false;       
 

        if (action == MotionEvent.ACTION_UP) {
            for (int i = 0; i < numberTouches; i++) {
                int id = event.getPointerId(i);
                nativeOnTouch(0, (int) event.getX(i), (int) event.getY(i), id);
            }
        }
        if (action == MotionEvent.ACTION_DOWN) {
            // The first finger down is always reported with id 0.
            nativeOnTouch(1, (int) event.getX(0), (int) event.getY(0), 0);
        }
        if (action == MotionEvent.ACTION_MOVE) {
        	for (int i = 0; i < numberTouches; i++) {
                int id = event.getPointerId(i);
                nativeOnTouch(2, (int) event.getX(i), (int) event.getY(i), id);
            }
        }
        // secondary pointers
        if (actionCode == MotionEvent.ACTION_POINTER_UP){
            nativeOnTouch(0, (int)event.getX(pointer_id), (int)event.getY(pointer_id), event.getPointerId(pointer_id));
         }
        if (actionCode == MotionEvent.ACTION_POINTER_DOWN){
            nativeOnTouch(1, (int)event.getX(pointer_id), (int)event.getY(pointer_id), event.getPointerId(pointer_id));
        }

        // Sleeping 16 ms on the UI thread throttles touch delivery to about 60 events per second,
        // except on device class 11.
        if (GameRenderer.isMotoPhone() != 11)
        {
            try {
                Thread.sleep(16);
            } catch (InterruptedException e) {
            }
        }
        
        // Every event is consumed so that later move and up events keep arriving.
        return true;
    }
}
