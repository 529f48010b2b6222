/*
 * Reacts to phone call state changes for GLiveMain and publishes each new state to the static
 * GLiveMain.callState for other code to read.
 */
package com.solsatra.android.GAND.GloftSCHP.glive;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Only a ringing call sends the task back, but callState records every state.
 */
class LiveCallStateListener extends PhoneStateListener {
    final GLiveMain liveMain;

    LiveCallStateListener(GLiveMain liveMain) {
        this.liveMain = liveMain;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                // Passing true lets the task move behind others even when GLiveMain is not the
                // root activity of its task.
                this.liveMain.moveTaskToBack(true);
                break;
        }
        GLiveMain.callState = state;
        super.onCallStateChanged(state, incomingNumber);
    }
}
