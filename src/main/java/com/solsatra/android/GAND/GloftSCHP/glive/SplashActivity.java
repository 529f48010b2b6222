package com.solsatra.android.GAND.GloftSCHP.glive;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SplashActivity extends Activity{
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        try{Thread th=Thread.currentThread();th.sleep(5000);}catch(Exception e){}
        
        Intent i = new Intent(this, SCHP.class);
        startActivity(i);
        finish();
    }
}
