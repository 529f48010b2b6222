package com.solsatra.android.GAND.GloftSCHP.glive;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;

/**
 * Handles onTouch events for Back button.
 */
class BackTouchListener implements View.OnTouchListener 
{
	/** Activity reference */
	final GLiveMain activity;
	
	/**
	 * Default constructor.
	 */
	BackTouchListener(GLiveMain main)
	{
		activity = main;
	}

	/**
	 * Event handler method.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event)
	{
			// Starts false so that unhandled actions in the default branch are not consumed.
			boolean isValidClick = false;
			float x = event.getX();
			float y = event.getY(); 
			
			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					((ImageButton)view).setBackgroundResource( R.drawable.back_on ); 
					isValidClick = true;
					break;
				
				case MotionEvent.ACTION_UP:
					if (x < 0 || x > view.getWidth() || y < 0 || y > view.getHeight()) 
					{
						// invalid click
					}
					else
					{ 
						// Leave GLive and start the main activity
						GLiveMain.isActive = false;
						
						// The main activity is started before this one finishes. The view cleanup
						// below still runs, because it works on static fields rather than on the
						// activity.
						Intent nextIntent = new Intent(activity, SCHP.class);
						activity.startActivity(nextIntent);
						activity.finish();

						((ImageButton)view).setBackgroundResource( R.drawable.back );

						// The bars and the web view are removed from the shared static layout.
						// This leaves room for the game view to be added back on its own.
						GLiveMain.rootLayout.removeView(GLiveMain.titleBar);
						GLiveMain.rootLayout.removeView(GLiveMain.tabBar);
						GLiveMain.rootLayout.removeView(GLiveMain.interactBar);
						GLiveMain.rootLayout.removeView(GLiveMain.webView);
						
						// The game view is re-added at full screen size, at the origin, only when
						// one exists.
						if(GLiveMain.hasGameView)
						{
							AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(GLiveMain.screenWidth, GLiveMain.screenHeight, 0, 0);
							GLiveMain.rootLayout.addView(GLiveMain.gameView, params);
						}
					}
					// Consumed even when the release falls outside the bounds, where nothing
					// happens.
					isValidClick = true; 
					break;
				
				case MotionEvent.ACTION_MOVE:
					if (x < 0 || x > view.getWidth() || y < 0 || y > view.getHeight()) 
					{
						// invalid click
						((ImageButton)view).setBackgroundResource( R.drawable.back ); 
					}
					else
					{ 
						((ImageButton)view).setBackgroundResource( R.drawable.back_on ); 
					}
					isValidClick = true; 
					break;
					
				default:
					break;
			}
			return isValidClick;
	}
}
