/*
 * Keeps every link tapped in the IGP web view inside that view: the back signal ends it through
 * returnToGame, any other address loads in place, and returning true stops the system from
 * handling the load.
 */
package com.solsatra.android.GAND.GloftSCHP.glive;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class IgpWebViewClient extends WebViewClient {
    final IGPActivity igpActivity;

    IgpWebViewClient(IGPActivity igpActivity) {
        this.igpActivity = igpActivity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The page's back signal returns to the game; any other page loads in the web view.
        if (url.startsWith(IGPActivity.SIGNAL_BACK_URL)) {
            this.igpActivity.returnToGame();
        } else {
            view.loadUrl(url);
        }
        return true;
    }
}
