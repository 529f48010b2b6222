package com.solsatra.android.GAND.GloftSCHP.glive;

import android.util.Log;

class LiveJsPageDepth4Runnable implements Runnable {
    final GLiveMain.GLiveJavaScriptInterface jsInterface;

    LiveJsPageDepth4Runnable(GLiveMain.GLiveJavaScriptInterface gLiveJavaScriptInterface) {
        this.jsInterface = gLiveJavaScriptInterface;
    }

    @Override
    public void run() {
        // Only logs and refreshes. Unlike the depth-2 runnable, it leaves the title and
        // webViewUpdated untouched.
        Log.d("GLIVE", "\npageDepth 4:" + GLiveMain.currentPageDepth);
        GLiveMain.updateWebView();
    }
}
