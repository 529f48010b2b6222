/*
 * Logs call state changes for MyVideoView and stores each in the static MyVideoView.pauseState;
 * ringing and off-hook both move the video task to the back.
 */
package com.solsatra.android.GAND.GloftSCHP.glive;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

class VideoCallStateListener extends PhoneStateListener {
    final MyVideoView videoView;

    VideoCallStateListener(MyVideoView myVideoView) {
        this.videoView = myVideoView;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        String stateString = "UNKNOWN";
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                stateString = "IDLE";
                break;
            case TelephonyManager.CALL_STATE_RINGING:
            // Off-hook falls through with ringing, so it is also logged with the Ringing label and
            // the incoming number.
            case TelephonyManager.CALL_STATE_OFFHOOK:
                stateString = "Ringing (" + incomingNumber + ")";
                System.out.println(" onCallStateChanged ======= " + stateString);
                System.out.println(" onCallStateChanged My Video ======= ");
                this.videoView.moveTaskToBack(true);
                break;
        }
        // Ringing and off-hook reach this line after two earlier prints, so they are logged three
        // times, while idle and unknown are logged once.
        System.out.println(" onCallStateChanged ======= " + stateString);
        MyVideoView.pauseState = state;
        super.onCallStateChanged(state, incomingNumber);
    }
}
