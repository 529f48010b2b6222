/*
 * Handles touches on the back button. Pressing shows the highlighted image, and dragging switches
 * between the highlighted and normal images depending on whether the finger is inside the view.
 * Releasing inside pops the previous address from the static history on GLiveMain, reloads it in
 * the shared WebView and lowers the page depth. Once the depth falls below 2, the back and edit
 * buttons are taken off the root layout. pageCountHistory is popped with no emptiness check of its
 * own, so it must hold at least as many entries as urlHistory.
 */
package com.solsatra.android.GAND.GloftSCHP.glive;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

class GLiveBackTouchListener implements View.OnTouchListener {
	final GLiveMain main;

	GLiveBackTouchListener(GLiveMain owner) {
	    main = owner;
	}

	public boolean onTouch(View view, MotionEvent event) {
		boolean result = false;
		// Coordinates are relative to the view, so "inside" means 0..width and 0..height, with the
		// edges counting as inside.
		float x = event.getX();
		float y = event.getY();
		
		
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			((ImageButton) view).setBackgroundResource(R.drawable.back_button_on); 
			result = true;
			break;
		case MotionEvent.ACTION_UP:
			// A release outside the bounds is treated as a cancel: the event is consumed and no
			// navigation happens.
			if( (x < 0.0f) || 
				(x > view.getWidth()) || 
				(y < 0.0f) || 
				(y > view.getHeight()) )
			{
				/*The user tried to exit the button's hot zone*/
				result = true;
				break; 
			}
			/*Action have been performed*/
			((ImageButton) view).setBackgroundResource(R.drawable.back_button); 
			
            if( !GLiveMain.urlHistory.empty() ) {
            	GLiveMain.currentUrl = GLiveMain.urlHistory.pop();
            	// Raised before the load starts; nothing in this listener clears it.
            	GLiveMain.isBack = true;
        		GLiveMain.webView.
        		loadUrl(GLiveMain.currentUrl);
        		Integer pages = GLiveMain.pageCountHistory.pop();
        		// Worked example: a popped count of 2 becomes 3, so a depth of 5 drops to 2.
        		pages++; /*Also remove the last entry which is the current URL*/
        		Log.d("GLIVE", "\n+++++++++++ pageDepth -= "+pages+" *********");	
        		GLiveMain.currentPageDepth-= pages;
            }

            // This runs even when the history was empty, so a depth of 1 with no history still
            // removes both buttons.
            if(GLiveMain.currentPageDepth < 2)
            {
            	/*Remove the InteractMenu if no more back allowed*/
            	GLiveMain.rootLayout.removeView(GLiveMain.interactBackButton);
            	GLiveMain.rootLayout.removeView(GLiveMain.interactEditButton);
            	GLiveMain.interactMenuShown= 0;
            	GLiveMain.interactMenuHidden = true;
            }
			result = true;						
			break;
		case MotionEvent.ACTION_MOVE:
		if( !( (x < 0.0f) || 
				(x > view.getWidth()) || 
				(y < 0.0f) || 
				(y > view.getHeight()) ) )
		{
			((ImageButton) view).setBackgroundResource(R.drawable.back_button_on); 

		}
		else
		{	/*You left the hot zone*/
			((ImageButton) view).setBackgroundResource(R.drawable.back_button); 
		}				

			result = true;						
			break;
		// Other actions return false and are left to the view's default handling.
		default:
				result = false;
			break;
		}		
		return result;
	}
}
