/*
 * Makes an ImageButton act as the add-friends button by handling raw touches. A press shows the
 * pressed drawable, and moves switch between pressed and normal as the finger leaves or re-enters
 * the view. A release inside the view restores the normal drawable, loads the add-friends page
 * into GLiveMain's shared static webView and gives it focus.
 */
package com.solsatra.android.GAND.GloftSCHP.glive;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

/**
 * Triggered when a user clicks the AddFriends button.
 */
class AddFriendsTouchListener implements View.OnTouchListener
{
	/** Activity reference */
	final GLiveMain activity;
	
	/**
	 * Default constructor.
	 */
	AddFriendsTouchListener(GLiveMain main)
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
			// Returning true for down, move and up keeps the rest of the gesture coming to this
			// listener; any other action returns false.
			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					((ImageButton)view).setBackgroundResource( R.drawable.add_on ); 
					isValidClick = true;
					break;
				
				case MotionEvent.ACTION_UP:
					// Coordinates are relative to the view, so inside means 0 to width and 0 to
					// height. With width 80, x = 85 counts as outside and the release loads
					// nothing.
					if (x < 0 || x > view.getWidth() || y < 0 || y > view.getHeight()) 
					{
						// invalid click
					}
					else
					{ 
						((ImageButton)view).setBackgroundResource( R.drawable.add ); 
					
						GLiveMain.webView.loadUrl("http://livewebapp.example/glive/friends/add-friends/");
						GLiveMain.webView.requestFocus();
					}
					isValidClick = true; 
					break;
				
				case MotionEvent.ACTION_MOVE:
					if (x < 0 || x > view.getWidth() || y < 0 || y > view.getHeight()) 
					{
						// invalid click
						((ImageButton)view).setBackgroundResource( R.drawable.add ); 
					}
					else
					{ 
						((ImageButton)view).setBackgroundResource( R.drawable.add_on ); 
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
