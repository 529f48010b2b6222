/*
 * Starts SCHP five seconds after creation and then finishes itself, unless it is already finishing
 * by then; it sets no content view of its own.
 */
package com.solsatra.android.GAND.GloftSCHP.glive;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

public class SplashActivity extends Activity implements Runnable{
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // the game starts after 5 s; the main thread is not held meanwhile
        new Handler().postDelayed(this, 5000);
    }

    public void run() {
        // the user left the splash before the game started
        if (isFinishing()) return;
        Intent i = new Intent(this, SCHP.class);
        startActivity(i);
        // Finishing removes the splash from the back stack, so backing out of the game does not
        // return here.
        finish();
    }
}
