/*
 * Plays one video file full screen, taking the path from the "video_name" extra and resuming from
 * the static pausedPosition when it is above zero. A skip button starts hidden; once playback
 * passes touchThresholdMs, each finger-down toggles it, and its clicks go to
 * VideoReturnClickListener. Losing window focus pauses playback, saves the position and finishes
 * the activity. If playback had reached its end, the position is cleared, completed is set and,
 * for the intro video, a marker file is created. A call-state listener is registered in onCreate
 * and removed in onDestroy.
 */
package com.solsatra.android.GAND.GloftSCHP.glive;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.VideoView;

import java.io.File;

public class MyVideoView extends Activity {
	private static final String TAG = "MyVideoView";
	/**
	 * Compared with equals against videoName, so only an exactly matching path, with no leading
	 * slash, counts as the intro.
	 */
	private static final String INTRO_VIDEO_PATH = "sdcard/vendor/games/SCHP/data/intro/logo.mp4";

	// set touch flag at start
	private static boolean controlsVisible = true;
	public static TelephonyManager telephonyManager = null;
    /**
     * Set only when focus is lost at the end of playback, and cleared on each onCreate.
     */
    public static boolean completed = false;
    /**
     * Static so it survives the activity being finished and recreated; 0 means start from the
     * beginning.
     */
    public static int pausedPosition = 0;
    
    static int videoIndex = 0;
    static int pauseState = 0;
    // holds view for playing video
    VideoView videoView;
    // hold button

    private ImageButton skipButton;
    // hold name and path of the video
    private String videoName;

    // playback position (ms) after which a touch toggles the skip button
    private int touchThresholdMs = 8000;

    boolean started = false;

    boolean skipped = false;

    /**
     * Music stream volume captured by playVideo before playback starts.
     */
    int savedVolume = 0;

    // call listener
    private final PhoneStateListener phoneListener = new VideoCallStateListener(
            this);


    /**
     * 
     * Call this method when user wants to play video.
     */

    private void playVideo() {
    	System.out.println("**************playVideo *****************");

    	// The volume is read through SCHP.instance's audio service; if that is null or the read
    	// fails, savedVolume keeps its old value.
    	if(SCHP.instance != null)
    		try {
    			AudioManager audioManager = (AudioManager) SCHP.instance.getSystemService(Context.AUDIO_SERVICE);
    			savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    		} catch (Exception ex) {		
    		}
        try {

            videoView = (VideoView) findViewById(R.id.surface_view);
            videoView.setOnCompletionListener(new VideoCompletionListener(this));
            videoView.setVideoPath(videoName);
            // initialize video path as video file

            videoView.start();
            // start playing video
            videoView.requestFocus();
            // request focus on viewer

            if (pausedPosition > 0) {
            	System.out.println("pausedPos  === "+ pausedPosition);
                // Seeking after start resumes an interrupted video at its saved position.
                videoView.seekTo(pausedPosition);
            }

        } catch (Exception e) {
            // Any failure is logged and playback is stopped, leaving the activity open with no
            // video.
            Log.e(MyVideoView.TAG, "error: " + e.getMessage(), e);
            if (videoView != null) {
                videoView.stopPlayback();
            }
        }

    }

    public void hideSkipButton() {
        skipButton.setVisibility(View.GONE);
    }

    public void showSkipButton() {
        skipButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        completed = false;
		// Make the activity fullscreen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // requestWindowFeature must come before setContentView, which would otherwise throw.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.videoview);

        // hold button
        skipButton = (ImageButton) findViewById(R.id.skip);

        // get video file name
        videoName = getIntent().getStringExtra("video_name");


        hideSkipButton();
        // True means the next qualifying touch will show the button.
        controlsVisible = true;

        skipButton.setOnClickListener(new VideoReturnClickListener(this));
        telephonyManager = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
        // The listener receives call-state changes until onDestroy switches it to LISTEN_NONE.
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);

        // Without a running game instance, the activity restarts SCHP and closes without playing.
        if (SCHP.instance == null) {
        	Intent i = new Intent(MyVideoView.this, SCHP.class);
    		startActivity(i);
    		finish();
        } else {
        	playVideo();
        }
        
    }

    @Override
    protected void onDestroy() {
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        super.onDestroy();
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean result = false;
		switch (keyCode) {
			case KeyEvent.KEYCODE_MENU:				
				event.startTracking();
				result = true;
				break;
		}
		return result;
    }

    @Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {  
    	switch (keyCode) {    	                     
	    	case KeyEvent.KEYCODE_CAMERA:      	       	    
	    	case KeyEvent.KEYCODE_MENU:
	    		return false;
	    	default:
	    		return true;
	    }    	    	
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {    	
    	switch (keyCode) {
	    	case KeyEvent.KEYCODE_BACK: 
	    		// Back only leaves during the intro, sending both this task and the game task to
	    		// the background. For any other video, back is consumed and ignored.
	    		if ( videoName.equals(INTRO_VIDEO_PATH)) { // If it's intro movie, go to background
	            	GLMediaPlayer.PausedVideo();
	        		moveTaskToBack(true); 
	                SCHP.instance.moveTaskToBack(true);
	                return false;
	            }
	    		return true;
	    	
	    	case KeyEvent.KEYCODE_CAMERA:      	       	    
	    	// Camera and volume releases return false, so default handling applies.
	    	case KeyEvent.KEYCODE_VOLUME_DOWN:
	    	case KeyEvent.KEYCODE_VOLUME_UP:
	    		return false;	    				    				
	    	
	    	case KeyEvent.KEYCODE_MENU:
	    		return true;
	    	default:
	    		return true;
    	}
	}

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // With the 8000 ms threshold, touches at 5 s do nothing; at 9 s the first touch shows the
        // button and the next one hides it. All touches are consumed either way.
        if (videoView.getCurrentPosition() > touchThresholdMs
                && event.getAction() == MotionEvent.ACTION_DOWN) {
            if (controlsVisible) {
                showSkipButton();
                controlsVisible = false;
            } else {
                hideSkipButton();
                controlsVisible = true;
            }
        }
        return true;
    }

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {		
		if (!hasFocus){
			
			// The position is saved before pause and finish. finish only schedules the close, so
			// the checks below still run.
			if (videoView.canPause()) {
                //Video will pause
                pausedPosition = videoView.getCurrentPosition();
                videoView.pause();
                	finish();
			    
				// A saved position at or past the duration means the video ended. The intro then
				// leaves a checkInst.dat marker under the game's data root, with errors ignored,
				// and the position resets so the next play starts fresh.
				if (pausedPosition >= videoView.getDuration())	                
	                {		                	
	                	if (videoName.equals(INTRO_VIDEO_PATH)) // If intro movie is finished, create a file checkInst.dat
	                		try {
	                			File f = new File("/sdcard/vendor/games/SCHP/checkInst.dat");
								f.createNewFile();
							} catch (Exception e) {}	                		
	                		
	                	pausedPosition = 0;
	                	completed = true;	                
	                	videoView.stopPlayback();
	                }
            }else{ 
            	// A video that cannot pause is closed and will restart from the beginning.
            	finish();
            	pausedPosition = 0;
            }
		}		
	}	

}// class MyVideoView
