/*
 * Plays a remote video on a loop, lets the user download it into a public folder, and then lets
 * them share the saved file with other apps. onCreate reads the URL and title from the launching
 * intent. It starts playback once the player is prepared. It shows either the download button or
 * the share menu, depending on whether the target file already exists. A tap on download runs an
 * AsyncTask that starts the transfer, and the transfer's listeners switch the screen from the
 * button to a progress bar and then to the share menu. An interstitial ad is requested on
 * creation, and a second network is tried if the first fails.
 */
package com.renvomex.photoslideshow.Activity;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.renvomex.photoslideshow.CommonData.Methods;
import com.renvomex.photoslideshow.R;

import java.io.File;

/**
 * Acts as its own click listener, so onClick tells the download button and the share buttons apart
 * by view id.
 */
public class VideoStatusPlayerActivity extends AppCompatActivity implements View.OnClickListener {

    private VideoView videoView;
    private RelativeLayout rlDownload, rlVideoPlayer;
    private ImageView imgDownload;
    private ProgressBar pbDownload;
    private TextView tvPercentage;
    /**
     * videoName is both the toolbar title and the base of the saved file name. videoExtension is
     * always ".mp4", so "Sunrise" is saved as "Sunrise.mp4".
     */
    private String videoName, videoUrl, videoExtension;
    /**
     * The share menu is visible only when the video file is on disk: at creation if it already
     * exists, or after a download completes.
     */
    public FloatingActionMenu fabMenu;
    public FloatingActionButton fabWhatsapp, fabFacebook, fabInstagram, fabMore;
    /**
     * Holds this activity so the anonymous listeners can show toasts, query the package manager
     * and start intents.
     */
    private Activity activity;
    /**
     * subject and text are attached unchanged to every share intent built in onClick.
     */
    private String subject = "Video Status";
    private String text = "https://play.google.com/store/apps/details?id=com.renvomex.photoslideshow";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_status_player);
        activity = this;
        facebookInterstitialAds();
        // getExtras() must be non-null and carry "videoUrl" and "name". A missing URL fails at
        // Uri.parse further down.
        videoUrl = getIntent().getExtras().getString("videoUrl");
        videoName = getIntent().getExtras().getString("name");
        videoExtension = ".mp4";
        Methods.toolbar(activity, videoName);

        rlVideoPlayer = findViewById(R.id.rlVideoPlayer);
        videoView = findViewById(R.id.videoView);
        imgDownload = findViewById(R.id.imgDownload);
        rlDownload = findViewById(R.id.rlDownload);
        pbDownload = findViewById(R.id.pbDownload);
        tvPercentage = findViewById(R.id.tvPercentage);
        fabMenu = findViewById(R.id.fabMenu);
        fabWhatsapp = findViewById(R.id.fabWhatsapp);
        fabFacebook = findViewById(R.id.fabFacebook);
        fabInstagram = findViewById(R.id.fabInstagram);
        fabMore = findViewById(R.id.fabMore);

        imgDownload.setOnClickListener(this);
        fabWhatsapp.setOnClickListener(this);
        fabFacebook.setOnClickListener(this);
        fabInstagram.setOnClickListener(this);
        fabMore.setOnClickListener(this);

        // The source is set before the prepared listener, and playback starts only when that
        // listener fires, not immediately.
        videoView.setVideoURI(Uri.parse(videoUrl));
        // 1 = repeat the current video
        videoView.setRepeatMode(1);
        videoView.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared() {
                videoView.start();
            }
        });

        // The path is built by string concatenation, so the directory string must end with a
        // separator. For example, ".../Video Status/" plus "Sunrise" plus ".mp4" gives the same
        // file that the downloader writes from the directory and the file name passed separately.
        if (new File(Methods.getPublicDirectory("Video Status") + videoName + videoExtension).exists()) {
            imgDownload.setVisibility(View.GONE);
            fabMenu.setVisibility(View.VISIBLE);
        } else {
            imgDownload.setVisibility(View.VISIBLE);
            fabMenu.setVisibility(View.GONE);
        }

    }

    /**
     * Loads an interstitial with the com.facebook.ads library and shows it as soon as it loads.
     * The only other callback that acts is onError, which hands over to AdmobInterstitial.
     */
    private void facebookInterstitialAds() {
        final com.facebook.ads.InterstitialAd interstitialAdFB = new com.facebook.ads.InterstitialAd(this, getResources().getString(R.string.FbInterstitila));
        interstitialAdFB.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                AdmobInterstitial();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                interstitialAdFB.show();
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }
        });
        interstitialAdFB.loadAd();
    }

    /**
     * Second ad attempt, reached only from the first network's onError. It loads a Google Mobile
     * Ads interstitial and shows it from onAdLoaded. Any exception while building it is printed
     * and dropped, so the activity keeps running without an ad.
     */
    public void AdmobInterstitial() {
        try {
            final com.google.android.gms.ads.InterstitialAd mInterstitialAdmob = new com.google.android.gms.ads.InterstitialAd(this);
            mInterstitialAdmob.setAdUnitId(getResources().getString(R.string.admobInterstitial));
            mInterstitialAdmob.loadAd(new AdRequest.Builder().build());
            mInterstitialAdmob.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdLoaded() {
                    mInterstitialAdmob.show();
                }
            });
        } catch (Exception e) {
            System.out.println("" + e.toString());
        }

    }

    /**
     * Pauses playback when the screen is no longer visible, and onPostResume restarts it. Together
     * they keep the video running only while the activity is shown.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (videoView.isPlaying()) {
            videoView.pause();
        }
    }

    /**
     * This runs on the first resume as well. At that point the player may not be prepared yet, and
     * playback there relies on the prepared listener set in onCreate.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (!videoView.isPlaying()) {
            videoView.start();
        }
    }

    /**
     * Pauses before finishing so audio stops at once. Any exception is printed, and the activity
     * is not closed in that case.
     */
    @Override
    public void onBackPressed() {
        try {
            if (videoView.isPlaying()) {
                videoView.pause();
            }
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The share buttons assume the file has already been downloaded, because the menu is visible
     * only in that state.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgDownload:
                // Downloads are started off the main thread through an AsyncTask rather than
                // inline in the click handler.
                new DownloadVideo().execute();
                break;

            case R.id.fabWhatsapp:
                // Sharing is limited to one app by setPackage, and only if that package is
                // installed. Otherwise a toast asks the user to install it. The Facebook and
                // Instagram cases repeat the same steps with their own package names.
                if (isPackageExisted("com.whatsapp")) {
                    File file = new File(Methods.getPublicDirectory("Video Status") + videoName + videoExtension);
                    Uri videoURI = Uri.fromFile(new File(file.getAbsolutePath()));
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("video/*");
                    shareIntent.setPackage("com.whatsapp");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                    // The read grant lets the receiving app open the attached stream URI.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, videoURI);
                    activity.startActivity(shareIntent);
                } else {
                    Toast.makeText(activity, "Please install Whatsapp.", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.fabFacebook:
                if (isPackageExisted("com.facebook.katana")) {
                    File file = new File(Methods.getPublicDirectory("Video Status") + videoName + videoExtension);
                    Uri videoURI = Uri.fromFile(new File(file.getAbsolutePath()));
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("video/*");
                    shareIntent.setPackage("com.facebook.katana");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, videoURI);
                    activity.startActivity(shareIntent);
                } else {
                    Toast.makeText(activity, "Please install Facebook.", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.fabInstagram:
                if (isPackageExisted("com.instagram.android")) {
                    File file = new File(Methods.getPublicDirectory("Video Status") + videoName + videoExtension);
                    Uri videoURI = Uri.fromFile(new File(file.getAbsolutePath()));
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("video/*");
                    shareIntent.setPackage("com.instagram.android");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, videoURI);
                    activity.startActivity(shareIntent);
                } else {
                    Toast.makeText(activity, "Please install Instagram.", Toast.LENGTH_SHORT).show();
                }
                break;

            // Unlike the other cases, this one sets no package and does no install check. It wraps
            // the intent in a chooser so the user picks any app that accepts video.
            case R.id.fabMore:
                File file = new File(Methods.getPublicDirectory("Video Status") + videoName + videoExtension);
                Uri videoURI = Uri.fromFile(new File(file.getAbsolutePath()));
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("video/*");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.putExtra(Intent.EXTRA_STREAM, videoURI);
                activity.startActivity(Intent.createChooser(shareIntent, "Share Video"));
                break;
        }
    }

    /**
     * Returns true when getPackageInfo finds the package, and false only on NameNotFoundException.
     */
    public boolean isPackageExisted(String targetPackage) {
        PackageManager pm = activity.getPackageManager();
        try {
            pm.getPackageInfo(targetPackage, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * Starts two transfers of the same URL. The system DownloadManager queues one with a
     * completion notification, and PRDownloader writes fileName into the public "Video Status"
     * folder. Only the PRDownloader listeners update this screen. Both calls return once the
     * transfer has started, not when it ends. Only Resources.NotFoundException is caught here.
     */
    public void downloadFile(String url, String fileName) {
        try {
            DownloadManager mgr = (DownloadManager) activity.getSystemService(activity.DOWNLOAD_SERVICE);
            Uri downloadUri = Uri.parse(url);
            DownloadManager.Request request = new DownloadManager.Request(downloadUri);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setVisibleInDownloadsUi(true);
            mgr.enqueue(request);
            PRDownloader.download(url, Methods.getPublicDirectory("Video Status"), fileName)
                    .build().setOnStartOrResumeListener(new OnStartOrResumeListener() {
                @Override
                public void onStartOrResume() {
                    // Swaps the download button for the progress layout and resets the bar to 0
                    // out of 100. The same reset runs again when a paused download resumes.
                    imgDownload.setVisibility(View.GONE);
                    rlDownload.setVisibility(View.VISIBLE);
                    pbDownload.setProgress(0);
                    pbDownload.setSecondaryProgress(100);
                    pbDownload.setMax(100);
                }
            })
                    .setOnPauseListener(new OnPauseListener() {
                        @Override
                        public void onPause() {

                        }
                    })
                    .setOnCancelListener(new OnCancelListener() {
                        @Override
                        public void onCancel() {

                        }
                    })
                    .setOnProgressListener(new OnProgressListener() {
                        @Override
                        public void onProgress(com.downloader.Progress progress) {
                            // The percentage is computed in byte units before the cast. For
                            // example, 2,500,000 of 10,000,000 bytes gives 250,000,000 /
                            // 10,000,000 = 25. An unknown size (-1 or 0) shows no percentage.
                            if (progress.totalBytes <= 0) {
                                return;
                            }
                            int progressPer = (int) (progress.currentBytes * 100 / progress.totalBytes);
                            pbDownload.setProgress(progressPer);
                            tvPercentage.setText(progressPer + "%");
                        }
                    })
                    .start(new OnDownloadListener() {
                        @Override
                        public void onDownloadComplete() {
                            // Leaves the screen in the same state onCreate sets up when the file
                            // already exists: progress hidden, share menu shown.
                            rlDownload.setVisibility(View.GONE);
                            fabMenu.setVisibility(View.VISIBLE);
                            Toast.makeText(activity, "Download Completed.", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onError(com.downloader.Error error) {
                            // The download button comes back so the user can try again.
                            rlDownload.setVisibility(View.GONE);
                            imgDownload.setVisibility(View.VISIBLE);
                            Toast.makeText(activity, "Download failed, please try again.", Toast.LENGTH_SHORT).show();
                        }
                    });

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves downloadFile onto a worker thread. Progress reaches the UI through the PRDownloader
     * listeners, not through publishProgress.
     */
    private class DownloadVideo extends AsyncTask<String, Integer, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(final String... params) {
            // Returns right after downloadFile has started the transfers, so the task ends long
            // before the download does.
            downloadFile(videoUrl, videoName + videoExtension);
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

        }

        @Override
        protected void onPostExecute(Integer integer) {

        }
    }

}
