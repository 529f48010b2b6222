/*
 * Handles the interact (edit) button. Pressing and dragging inside show the highlighted image, and
 * dragging outside shows the normal one. A release inside loads main.profileUrl with "/edit"
 * appended in the WebView. A release outside consumes the event and does nothing. Nothing is
 * pushed to urlHistory, and neither the page depth nor the tab state is changed, so this load is
 * not tracked by the back button's history.
 */
package com.solsatra.android.GAND.GloftSCHP.glive;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

class GLiveInteractTouchListener implements View.OnTouchListener {
    final GLiveMain main;

    GLiveInteractTouchListener(GLiveMain owner) {
        main = owner;
    }

    public boolean onTouch(View view, MotionEvent event) {
    	boolean result = false;
		float x = event.getX();
		float y = event.getY();
		
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			((ImageButton) view).setBackgroundResource(R.drawable.interact_on); 
			result = true;
			break;
		case MotionEvent.ACTION_UP:
			// Outside the view counts as a cancel; the edges count as inside.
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
			((ImageButton) view).setBackgroundResource(R.drawable.interact); 
			
			// The suffix is appended as-is to whatever profileUrl holds at release time.
			main.webView.loadUrl(main.profileUrl+"/edit");
			
			result = true;						
			break;
		case MotionEvent.ACTION_MOVE:
		if( !( (x < 0.0f) || 
				(x > view.getWidth()) || 
				(y < 0.0f) || 
				(y > view.getHeight()) ) )
		{
			((ImageButton) view).setBackgroundResource(R.drawable.interact_on); 

		}
		else
		{	/*You left the hot zone*/
			((ImageButton) view).setBackgroundResource(R.drawable.interact); 
		}				

			result = true;						
			break;
		// Other actions return false and fall to the view's default handling.
		default:
				result = false;
			break;
		}		
		return result;
	}
}
