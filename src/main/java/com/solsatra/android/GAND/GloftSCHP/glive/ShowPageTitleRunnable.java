/*
 * Applies a forward title on the UI thread after showTitle has counted the depth and stored the
 * title.
 */
package com.solsatra.android.GAND.GloftSCHP.glive;

import android.util.Log;

/**
 * Shows the title for the interface's 1-based pageDepth, then refreshes the web view and marks it
 * updated.
 */
class ShowPageTitleRunnable implements Runnable {
    final GLiveMain.GLiveJavaScriptInterface jsInterface;

    ShowPageTitleRunnable(GLiveMain.GLiveJavaScriptInterface gLiveJavaScriptInterface) {
        this.jsInterface = gLiveJavaScriptInterface;
    }

    @Override
    public void run() {
        // pageDepth is one field on the interface, so a later showTitle that runs before this
        // changes which slot is shown.
        Log.d("GLIVE", "\npageDepth 2:" + GLiveMain.currentPageDepth);
        Log.d("GLIVE", "\nin run");
        // A depth of 0 or less, or a null entry, clears the title. Depth 3 shows pageTitles[2].
        if (this.jsInterface.pageDepth <= 0 || GLiveMain.pageTitles[this.jsInterface.pageDepth - 1] == null) {
            GLiveMain.titleView.setText("");
        } else {
            GLiveMain.titleView.setText(GLiveMain.pageTitles[this.jsInterface.pageDepth - 1]);
        }
        GLiveMain.updateWebView();
        // Only this runnable sets webViewUpdated; the back path leaves it as it was.
        GLiveMain.webViewUpdated = true;
    }
}
