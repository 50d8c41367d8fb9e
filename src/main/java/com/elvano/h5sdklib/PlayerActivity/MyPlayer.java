/*
 * Activity that plays a video from the URL in its intent, with standard media controls, and closes
 * itself when playback completes.
 */
package com.elvano.h5sdklib.PlayerActivity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.elvano.h5sdklib.utils.H5SDKLog;

/**
 * 播放H5传来的视频(extra "URL"), 播放完毕后结束
 */
public class MyPlayer extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("URL");
        H5SDKLog.d("MyPlayer:onCreate|播放的链接为:" + url);
        VideoView videoView = new VideoView(this);
        // The VideoView, built in code rather than from a layout, fills the whole content view.
        setContentView(videoView);
        videoView.setMediaController(new MediaController(this));
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Finishing here returns the user to the previous screen once the video ends.
                finish();
            }
        });
        // The intent must carry the "URL" extra, because Uri.parse does not accept null.
        videoView.setVideoURI(Uri.parse(url));
        videoView.start();
    }
}
