/*
 * Handles the games tab. A press highlights it. A release inside the view switches to the games
 * section: it dims the other three tabs, zeroes the page depth and navigation count, clears the
 * WebView history and loads the games page. If the interact menu is up, it is then removed. A
 * release outside only restores the unselected image. There is no move handling, so dragging out
 * keeps the highlight until release.
 */
package com.solsatra.android.GAND.GloftSCHP.glive;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

class GLiveGamesTouchListener implements View.OnTouchListener {
    final GLiveMain main;

    GLiveGamesTouchListener(GLiveMain owner) {
        main = owner;
    }

    public boolean onTouch(View view, MotionEvent event) {
            boolean result = false;
            float x = event.getX();
            float y = event.getY();
            
            switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                    ((ImageButton) view).setBackgroundResource(R.drawable.selected); 
                    result = true;
                    break;
            // On a real release this tab keeps the selected image set on press, and only the other
            // three tabs are reset.
            case MotionEvent.ACTION_UP:
                    // The edges count as inside; any coordinate beyond them means the finger left
                    // the button.
                    if( (x < 0.0f) ||
                            (x > view.getWidth()) ||    
                            (y < 0.0f) ||
                            (y > view.getHeight()) )
                    {
                            /*The user tried to exit the button's hot zone*/
                            ((ImageButton) view).setBackgroundResource(R.drawable.unselected); 
                            
                            result = true;
                            break;
                    }
                    /*Action have been performed*/
                    
                    main.homeTab.setBackgroundResource(R.drawable.unselected); 
                    main.messagesTab.setBackgroundResource(R.drawable.unselected); 
                    main.friendsTab.setBackgroundResource(R.drawable.unselected); 
                    // Both counters restart at zero, so the back button's depth arithmetic starts
                    // over from the games page.
                    main.currentPageDepth = 0;
                    main.navigationCount = 0;
                    
                    // The WebView's own back list is dropped together with the counters, so
                    // earlier pages of the old section are not reachable.
                    main.webView.clearHistory();
                    main.webView.loadUrl("http://livewebapp.vendor.example/glive/games");
                    
                    // The menu is removed only when the flag is exactly 1; interactMenuHidden is
                    // left untouched here.
                    if(main.interactMenuShown == 1)
                    {
                            /*Remove the InteractMenu if it is shown*/
                            main.rootLayout.removeView(main.interactBackButton);  
                            main.rootLayout.removeView(main.interactEditButton);  
                            main.interactMenuShown= 0;
                    }
                    result = true;                                          
                    break;
            // Any other action, move included, returns false, so the view's default handling runs.
            default:
                    result = false;
                    break;
            }               
            return result;
    }
    
    
}
