/*
 * Posted to the UI thread by showTitle after a back navigation, to restore the title bar from
 * pageTitles.
 */
package com.solsatra.android.GAND.GloftSCHP.glive;

import android.util.Log;

class ShowBackPageTitleRunnable implements Runnable {
    final GLiveMain.GLiveJavaScriptInterface jsInterface;

    ShowBackPageTitleRunnable(GLiveMain.GLiveJavaScriptInterface gLiveJavaScriptInterface) {
        this.jsInterface = gLiveJavaScriptInterface;
    }

    @Override
    public void run() {
        // Shows the title for GLiveMain's current depth, as the depth-2 runnable does, then
        // refreshes. It leaves webViewUpdated untouched.
        Log.d("GLIVE", "\npageDepth 4:" + GLiveMain.currentPageDepth);
        int depth = GLiveMain.currentPageDepth.intValue();
        // Reads the depth when it runs, not when it was posted, so depth 2 shows slot 1 as saved
        // earlier; depth 0 or an empty slot clears the title.
        if (depth <= 0 || GLiveMain.pageTitles[depth - 1] == null) {
            GLiveMain.titleView.setText("");
        } else {
            GLiveMain.titleView.setText(GLiveMain.pageTitles[depth - 1]);
        }
        GLiveMain.updateWebView();
    }
}
