/*
 * On a click while the activity's videoView field is set, marks the video skipped, starts SCHP,
 * finishes MyVideoView and sets the static completed flag.
 */
package com.solsatra.android.GAND.GloftSCHP.glive;

import android.content.Intent;
import android.view.View;

class VideoReturnClickListener implements View.OnClickListener {
    final MyVideoView videoView;

    VideoReturnClickListener(MyVideoView myVideoView) {
        this.videoView = myVideoView;
    }

    @Override
    public void onClick(View v) {
        // With no video view the click is ignored.
        if (this.videoView.videoView != null) {
            this.videoView.skipped = true;
            this.videoView.startActivity(new Intent(this.videoView, SCHP.class));
            this.videoView.finish();
            MyVideoView.completed = true;
        }
    }
}
