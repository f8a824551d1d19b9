/*
 * Shows a video full screen and closes when it ends. onCreate builds the view tree in code,
 * attaches the playback controls and the completion listener, and then starts playback.
 * onCompletion, called once the video finishes, ends the activity.
 */
package com.lorratia.skysafari;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the video whose URI the intent carries as its data, full screen with the standard
 * playback controls, and closes when the video ends.
 */
public class VideoViewActivity extends Activity implements MediaPlayer.OnCompletionListener {

    VideoView videoView;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                             WindowManager.LayoutParams.FLAG_FULLSCREEN);

        FrameLayout frame = new FrameLayout(this);
        frame.setBackgroundColor(Color.BLACK);
        videoView = new VideoView(this);
        // With WRAP_CONTENT and Gravity.CENTER the video keeps its own size and sits in the
        // middle, and the black frame fills the rest of the screen.
        frame.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(frame);

        videoView.setMediaController(new MediaController(this));
        // The listener is registered before playback starts, so the end of even a very short video
        // still reaches onCompletion.
        videoView.setOnCompletionListener(this);
        videoView.setVideoURI(getIntent().getData());
        videoView.start();
    }

    public void onCompletion(MediaPlayer mp) {
        finish();
    }
}
