/*
 * Passes any click to GLiveMain.handleMenuButton with index 4, reading the static menuUrl,
 * menuTitle and menuUserUid at click time, not at construction.
 */
package com.solsatra.android.GAND.GloftSCHP.glive;

import android.view.View;

class ClickAction4Listener implements View.OnClickListener {
    final GLiveMain liveMain;

    ClickAction4Listener(GLiveMain liveMain) {
        this.liveMain = liveMain;
    }

    @Override
    public void onClick(View v) {
        this.liveMain.handleMenuButton(4, GLiveMain.menuUrl, GLiveMain.menuTitle, GLiveMain.menuUserUid);
    }
}
