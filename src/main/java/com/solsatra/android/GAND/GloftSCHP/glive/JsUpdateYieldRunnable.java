/*
 * Calls the static GLiveMain.updateWebView and then yields the current thread; the stored
 * JavaScript interface is kept but not used by run.
 */
package com.solsatra.android.GAND.GloftSCHP.glive;

class JsUpdateYieldRunnable implements Runnable {
    final GLiveMain.GLiveJavaScriptInterface jsInterface;

    JsUpdateYieldRunnable(GLiveMain.GLiveJavaScriptInterface gLiveJavaScriptInterface) {
        this.jsInterface = gLiveJavaScriptInterface;
    }

    @Override
    public void run() {
        GLiveMain.updateWebView();
        Thread.yield();
    }
}
