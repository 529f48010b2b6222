/*
 * Clears the shared GLiveMain.dialogShowing flag whenever a dialog is dismissed by cancelling,
 * such as with the back key.
 */
package com.solsatra.android.GAND.GloftSCHP.glive;

import android.content.DialogInterface;

class GLiveCancelListener implements DialogInterface.OnCancelListener {
    final GLiveMain d;
    
    GLiveCancelListener(GLiveMain owner) {
      d = owner;
    }
    
    public void onCancel(DialogInterface dialog) {
    	GLiveMain.dialogShowing = false;
    }
}
