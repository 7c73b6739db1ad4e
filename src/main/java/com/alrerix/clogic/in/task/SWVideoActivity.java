package com.alrerix.clogic.in.task;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.VideoView;

import com.alrerix.xiaomi.activation.Logger;
import com.alrerix.xiaomi.activation.SwAdIdUtil;

/**
 * Plays the video named by the raw meta-data SW_VIDEO_PATH (a path or URI VideoView accepts)
 * once before init completes. It finishes with RESULT_OK when the video ends and RESULT_CANCELED
 * when it cannot be played.
 */
public class SWVideoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView videoView = new VideoView(this);
        setContentView(videoView);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                setResult(RESULT_OK);
                finish();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Logger.error("SWVideoActivity: video error " + what + "/" + extra);
                setResult(RESULT_CANCELED);
                finish();
                return true;
            }
        });
        videoView.setVideoPath(SwAdIdUtil.getMetaData(this, "SW_VIDEO_PATH"));
        videoView.start();
    }
}
