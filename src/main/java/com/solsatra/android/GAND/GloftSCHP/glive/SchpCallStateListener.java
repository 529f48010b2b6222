/*
 * Logs each phone call state and stores it in the static SCHP.pauseState; on ringing, the SCHP
 * task is sent to the back only when GLiveMain is not active.
 */
package com.solsatra.android.GAND.GloftSCHP.glive;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

class SchpCallStateListener extends PhoneStateListener {
    final SCHP schp;

    SchpCallStateListener(SCHP schp) {
        this.schp = schp;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        // Any state other than the three handled below keeps this UNKNOWN label in the log.
        String stateString = "UNKNOWN";
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                stateString = "IDLE";
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                stateString = "Ringing (" + incomingNumber + ")";
                System.out.println(" onCallStateChanged 1 ======= " + stateString);
                // When GLiveMain.isActive is true nothing is moved, but the state is still
                // recorded below.
                if (!GLiveMain.isActive) {
                    // This goes through the static SCHP.instance rather than the schp field, so
                    // that instance must be set.
                    SCHP.instance.moveTaskToBack(true);
                    break;
                }
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                stateString = "Offhook";
                break;
        }
        SCHP.pauseState = state;
        System.out.println(" onCallStateChanged 3 ======= " + stateString);
        super.onCallStateChanged(state, incomingNumber);
    }
}
