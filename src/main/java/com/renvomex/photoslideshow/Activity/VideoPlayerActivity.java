/*
 * Plays the video file named by the "videoPath" extra in a VideoView with standard media controls.
 * The toolbar shows the file name without its extension. Playback begins once the player is
 * prepared and repeats, and it pauses when the screen stops.
 */
package com.renvomex.photoslideshow.Activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.renvomex.photoslideshow.CommonData.Methods;
import com.renvomex.photoslideshow.R;

import java.io.File;

/**
 * Plays a saved video from the "videoPath" extra on repeat, titled with its file name.
 */
public class VideoPlayerActivity extends AppCompatActivity {

    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);

        String videoPath = getIntent().getExtras().getString("videoPath");
        String name = new File(videoPath).getName();
        int dot = name.lastIndexOf('.');
        Methods.toolbar(this, dot > 0 ? name.substring(0, dot) : name);

        videoView = findViewById(R.id.videoView);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(videoPath);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Looping is turned on before start, so the very first pass already repeats.
                mediaPlayer.setLooping(true);
                videoView.start();
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Paused only while playing, so a screen in the background keeps no sound going.
        if (videoView.isPlaying()) {
            videoView.pause();
        }
    }
}
