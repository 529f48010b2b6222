package com.solsatra.android.GAND.GloftSCHP.glive;

import android.media.MediaPlayer;

final class MediaPreparedListener implements MediaPlayer.OnPreparedListener {
    MediaPreparedListener() {
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        int i = ((IndexedMediaPlayer) mp).index;
        // The slot is marked prepared. playingFlags is read from bigPlayers[i], not mp, so
        // that slot must still hold a player.
        GLMediaPlayer.bigPlayerStates[i] = GLMediaPlayer.STATE_PREPARED;
        GLMediaPlayer.playingFlags[i] = GLMediaPlayer.bigPlayers[i].isPlaying();
    }
}
