/*
 * Provides a dialog button handler whose click does nothing; the stored GLiveMain host is not read
 * by onClick.
 */
package com.solsatra.android.GAND.GloftSCHP.glive;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {
    final GLiveMain host;

    DialogDismissListener(GLiveMain host) {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
