/*
 * Passes any click to GLiveMain.handleMenuButton with index 5, reading the static menuUrl,
 * menuTitle and menuUserUid at click time, not at construction.
 */
package com.solsatra.android.GAND.GloftSCHP.glive;

import android.view.View;

class ClickAction5Listener implements View.OnClickListener {
    final GLiveMain liveMain;

    ClickAction5Listener(GLiveMain liveMain) {
        this.liveMain = liveMain;
    }

    @Override
    public void onClick(View v) {
        this.liveMain.handleMenuButton(5, GLiveMain.menuUrl, GLiveMain.menuTitle, GLiveMain.menuUserUid);
    }
}
