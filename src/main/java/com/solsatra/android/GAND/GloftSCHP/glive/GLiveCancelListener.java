package com.solsatra.android.GAND.GloftSCHP.glive;

import android.content.DialogInterface;

class GLiveCancelListener implements DialogInterface.OnCancelListener {
    final GLiveDialog d;
    
    GLiveCancelListener(GLiveDialog owner) {
      d = owner;
    }
    
    public void onCancel(DialogInterface dialog) {
    	GLiveMain.dialogShown = false;
    }
}
