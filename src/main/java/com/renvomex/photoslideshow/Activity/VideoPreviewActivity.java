/*
 * Loops a template's theme video from the "themeUrl" extra. On Create, it makes sure the clip from
 * "videoUrl" exists locally as "<name>.mp4" in the ".Particle" directory. A clip already on disk
 * is used at once. Otherwise a progress bar replaces the Create button during the download, and
 * the button comes back when the download ends or fails. Once the clip is ready, its path becomes
 * AppController.videoPath, the song path is emptied and ImageSelectActivity opens.
 */
package com.renvomex.photoslideshow.Activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.downloader.OnDownloadListener;
import com.downloader.OnProgressListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.renvomex.photoslideshow.CommonData.AppController;
import com.renvomex.photoslideshow.CommonData.Methods;
import com.renvomex.photoslideshow.R;

import java.io.File;

/**
 * Plays a template's theme video. Create downloads the template's particle clip once into a
 * hidden folder, makes it the clip of the next video and opens image selection.
 */
public class VideoPreviewActivity extends AppCompatActivity {

    private Activity activity;
    private VideoView videoView;
    private Button btnCreate;
    private LinearLayout llDownload;
    private ProgressBar pbDownload;
    private TextView tvPercentage;
    private String name, videoUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_preview);

        activity = this;
        name = getIntent().getExtras().getString("name");
        videoUrl = getIntent().getExtras().getString("videoUrl");
        Methods.toolbar(activity, name);

        videoView = findViewById(R.id.videoView);
        btnCreate = findViewById(R.id.btnCreate);
        llDownload = findViewById(R.id.llDownload);
        pbDownload = findViewById(R.id.pbDownload);
        tvPercentage = findViewById(R.id.tvPercentage);

        videoView.setVideoURI(Uri.parse(getIntent().getExtras().getString("themeUrl")));
        videoView.setRepeatMode(1);
        videoView.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared() {
                videoView.start();
            }
        });

        btnCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createVideo();
            }
        });
    }

    private void createVideo() {
        // The clip file is named by the template name alone, which is why the existence check
        // below lets a template download only once.
        final String clipPath = Methods.getDirectory(".Particle") + name + ".mp4";
        // Any existing file at that path counts as the clip, with no size check.
        if (new File(clipPath).exists()) {
            openImageSelect(clipPath);
            return;
        }
        // Hiding Create during the download keeps a second tap from starting another download.
        btnCreate.setVisibility(View.GONE);
        llDownload.setVisibility(View.VISIBLE);
        pbDownload.setMax(100);
        pbDownload.setProgress(0);
        PRDownloader.download(videoUrl, Methods.getDirectory(".Particle"), name + ".mp4").build()
                .setOnProgressListener(new OnProgressListener() {
                    @Override
                    public void onProgress(Progress progress) {
                        // Multiplies in long before dividing and casting. 3,000,000 of 12,000,000
                        // bytes gives 25.
                        int progressPer = (int) (progress.currentBytes * 100 / progress.totalBytes);
                        pbDownload.setProgress(progressPer);
                        tvPercentage.setText(progressPer + "%");
                    }
                })
                .start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        // The button is restored before opening selection so it is back if the
                        // user returns here.
                        llDownload.setVisibility(View.GONE);
                        btnCreate.setVisibility(View.VISIBLE);
                        openImageSelect(clipPath);
                    }

                    @Override
                    public void onError(com.downloader.Error error) {
                        llDownload.setVisibility(View.GONE);
                        btnCreate.setVisibility(View.VISIBLE);
                        Toast.makeText(activity, "Download failed, please try again.", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void openImageSelect(String clipPath) {
        // Later screens read these shared fields for the clip and the song, so both are set just
        // before selection opens.
        AppController.videoPath = clipPath;
        // A new clip starts without a song.
        AppController.audioPath = "";
        startActivity(new Intent(activity, ImageSelectActivity.class));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pauses the theme while another screen, such as image selection, is in front.
        if (videoView.isPlaying()) {
            videoView.pause();
        }
    }
}
