/*
 * Handles a player error by freeing that player's slot in GLMediaPlayer.bigPlayers and marking it
 * idle and not playing.
 */
package com.solsatra.android.GAND.GloftSCHP.glive;

import android.media.MediaPlayer;

final class MediaErrorListener implements MediaPlayer.OnErrorListener {
    MediaErrorListener() {
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // The player must be an IndexedMediaPlayer whose index lies within the GLMediaPlayer
        // arrays, or this line throws.
        int i = ((IndexedMediaPlayer) mp).index;
        if (GLMediaPlayer.bigPlayers[i] != null) {
            GLMediaPlayer.bigPlayers[i].release();
        }
        GLMediaPlayer.bigPlayers[i] = null;
        GLMediaPlayer.bigPlayerStates[i] = GLMediaPlayer.STATE_IDLE;
        GLMediaPlayer.playingFlags[i] = false;
        // Returning false reports the error as unhandled, so MediaPlayer then calls any completion
        // listener set on the player.
        return false;
    }
}
