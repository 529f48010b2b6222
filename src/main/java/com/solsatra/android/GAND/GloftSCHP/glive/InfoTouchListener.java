/*
 * Makes an ImageButton act as the info button. Press and move switch between the info and info_on
 * drawables depending on whether the touch is inside the view. A release inside restores the
 * normal drawable and loads the info page into GLiveMain's static webView, without requesting
 * focus. Down, move and up return true so the gesture keeps arriving here; other actions return
 * false.
 */
package com.solsatra.android.GAND.GloftSCHP.glive;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

/**
 * Triggered when user clicks info button.
 */
class InfoTouchListener implements View.OnTouchListener 
{
	/** Activity reference. */
	final GLiveMain activity;
	
	/**
	 * Default constructor.
	 */
	InfoTouchListener(GLiveMain main)
	{
		activity = main;
	}

	/**
	 * Event handler method.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event)
	{
			boolean isValidClick;
			float x = event.getX();
			float y = event.getY(); 
			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					((ImageButton)view).setBackgroundResource( R.drawable.info_on ); 
					isValidClick = true;
					break;
				
				case MotionEvent.ACTION_UP:
					// A release outside the bounds loads nothing; any earlier move outside has
					// already set the normal drawable.
					if (x < 0 || x > view.getWidth() || y < 0 || y > view.getHeight()) 
					{
						// invalid click
					}
					else
					{ 
						((ImageButton)view).setBackgroundResource( R.drawable.info ); 

						GLiveMain.webView.loadUrl("http://livewebapp.example/glive/info/");
					}
					isValidClick = true; 
					break;
				
				case MotionEvent.ACTION_MOVE:
					if (x < 0 || x > view.getWidth() || y < 0 || y > view.getHeight()) 
					{
						// invalid click
						((ImageButton)view).setBackgroundResource( R.drawable.info ); 
					}
					else
					{ 
						((ImageButton)view).setBackgroundResource( R.drawable.info_on ); 
					}
					isValidClick = true; 
					break;
					
				default:
					isValidClick = false;
					break;
			}
			return isValidClick;
	}
	
}
