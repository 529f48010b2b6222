package com.solsatra.android.GAND.GloftSCHP.glive;

import android.media.MediaPlayer;

final class MediaCompletionListener implements MediaPlayer.OnCompletionListener {
    MediaCompletionListener() {
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        int i = ((IndexedMediaPlayer) mp).index;
        // The native side is told the music stopped before the slot is released and reset to
        // STATE_IDLE, the same reset the error listener applies.
        GLMediaPlayer.nativeSetStopOnMusic(i);
        // the error listener may already have released this player
        if (GLMediaPlayer.bigPlayers[i] != null) {
            GLMediaPlayer.bigPlayers[i].release();
        }
        GLMediaPlayer.bigPlayers[i] = null;
        GLMediaPlayer.bigPlayerStates[i] = GLMediaPlayer.STATE_IDLE;
        GLMediaPlayer.playingFlags[i] = false;
    }
}
