package com.solsatra.android.GAND.GloftSCHP.glive;

import android.media.MediaPlayer;

final class MediaPreparedListener implements MediaPlayer.OnPreparedListener {
    MediaPreparedListener() {
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        int i = ((IndexedMediaPlayer) mp).index;
        // State 5 marks the slot as prepared. playingFlags is read from bigPlayers[i], not mp, so
        // that slot must still hold a player.
        GLMediaPlayer.bigPlayerStates[i] = 5;
        GLMediaPlayer.playingFlags[i] = GLMediaPlayer.bigPlayers[i].isPlaying();
    }
}
