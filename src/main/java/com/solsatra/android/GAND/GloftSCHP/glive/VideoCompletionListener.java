package com.solsatra.android.GAND.GloftSCHP.glive;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;

class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
    final MyVideoView videoView;

    VideoCompletionListener(MyVideoView myVideoView) {
        this.videoView = myVideoView;
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        AudioManager audioManager;
        if (SCHP.instance != null) {
            try {
                // The music stream is unmuted and set back to savedVolume with flags 0, so no
                // volume UI appears. Failures are swallowed so the return to
                // SCHP still happens. With no SCHP instance, the volume is left unchanged.
                audioManager = (AudioManager) SCHP.instance.getSystemService(Context.AUDIO_SERVICE);
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, this.videoView.savedVolume, 0);
            } catch (Exception ex) {
            }
        }
        this.videoView.startActivity(new Intent(this.videoView, SCHP.class));
        this.videoView.finish();
        MyVideoView.completed = true;
    }
}
