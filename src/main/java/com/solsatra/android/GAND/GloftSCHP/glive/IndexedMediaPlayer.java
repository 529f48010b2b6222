/*
 * Tags a MediaPlayer with a public index, which the media listeners cast back to find their array
 * slot.
 */
package com.solsatra.android.GAND.GloftSCHP.glive;

import android.media.MediaPlayer;

class IndexedMediaPlayer extends MediaPlayer {
    public int index;

    public IndexedMediaPlayer(int index) {
        this.index = index;
    }
}
