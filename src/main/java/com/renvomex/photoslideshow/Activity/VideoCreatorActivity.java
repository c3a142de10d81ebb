/*
 * Turns a folder of numbered images, a clip and an optional song into a slideshow video. onCreate
 * reads the clip length into millisecond, starts a native ad request and opens a dialog. In the
 * dialog, Skip starts rendering at once and Watch starts it only after a rewarded ad grants its
 * reward; both paths call createVideoCommand. createVideoCommand runs two FFmpeg passes in
 * sequence: the first writes a temporary composite and the second adds a watermark and writes the
 * public export. Both passes drive one progress bar against millisecond, and the screen ends by
 * opening VideoPlayerActivity or by closing after a toast.
 */
package com.renvomex.photoslideshow.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.renvomex.photoslideshow.CommonData.AppController;
import com.renvomex.photoslideshow.CommonData.Methods;
import com.renvomex.photoslideshow.R;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;
import nl.bravobit.ffmpeg.FFmpeg;

/**
 * Holds the render screen; the views, the FFmpeg handle and the clip length are fields because the
 * dialog, ad and FFmpeg callbacks all read them.
 */
public class VideoCreatorActivity extends AppCompatActivity {

        /**
         * Kept so anonymous listeners can reach the Activity, since inside them this refers to the
         * listener object.
         */
        private Activity activity;
        private FFmpeg fFmpeg;
        private TextView tvProcess,tvPercentage;
        private CardView cvProgress;
        /**
         * Clip duration in ms, read once in onCreate; it sets the output length through -t and is
         * the divisor for both passes' percentages.
         */
        private int millisecond;

    private ProgressBar progressBar;
    /**
     * Chooses whether createVideoCommand also loads an interstitial: Skip sets it true, and Watch
     * sets it false because a rewarded ad was already shown.
     */
    boolean adshow = true;
    /**
     * Kept as a field so the load listener can hand the same ad object to inflateAd.
     */
    private NativeAd nativeAd;
    private NativeAdLayout nativeAdLayout;
    private LinearLayout adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
            // The steps run in this order: views are bound and the progress card hidden, the clip
            // length is read, and only then is the dialog opened, since its buttons use cvProgress
            // and createVideoCommand.
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_video_creator);
            activity = this;

            Methods.toolbar(activity,getResources().getString(R.string.videoCreator));
        loadNativeAdFB();
        cvProgress = findViewById(R.id.cvProgress);
        tvProcess = findViewById(R.id.tvProcess);
        tvPercentage = findViewById(R.id.tvPercentage);
        progressBar = findViewById(R.id.progressBar);
        // The bar's range is 0–100 to match the percent values computed in the onProgress
        // handlers.
        progressBar.setProgress(0);
        progressBar.setMax(100);
        cvProgress.setVisibility(View.GONE);


        // One FFmpeg instance serves both the render pass and the watermark pass.
        fFmpeg = FFmpeg.getInstance(this);
        FFmpeg.getInstance(this).isSupported();
        // The player is created only to read the clip length, and released once it is read.
        MediaPlayer mediaPlayer = MediaPlayer.create(activity, Uri.parse(AppController.videoPath));

        // Read before rendering because the -t argument and every progress percentage depend on
        // it.
        millisecond = mediaPlayer.getDuration();
        mediaPlayer.release();
        dialogVideoCreate();
    }


    /**
     * Requests a native ad and fills the ad container only when it loads; on a load error or
     * exception the screen simply runs without an ad.
     */
    private void loadNativeAdFB() {
        try {
            nativeAd = new NativeAd(this, getResources().getString(R.string.FBNative));

            nativeAd.setAdListener(new NativeAdListener() {
                @Override public void onMediaDownloaded(Ad ad) { }
                @Override public void onError(Ad ad, AdError adError) { }
                // Inflation waits until the ad has content, because the text setters in inflateAd
                // read fields filled by the load.
                @Override public void onAdLoaded(Ad ad) {
                    inflateAd(nativeAd);

                }
                @Override public void onAdClicked(Ad ad) { }
                @Override public void onLoggingImpression(Ad ad) { }
            });

            // Request an ad
            nativeAd.loadAd();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds a loaded native ad to a freshly inflated layout inside native_ad_container. It
     * unregisters first so the ad is not still tied to an earlier view. It inflates with
     * attachToRoot false and then adds the view explicitly, so the container holds exactly one new
     * child.
     */
    private void inflateAd(NativeAd nativeAd) {
        nativeAd.unregisterView();

        // Add the Ad view into the ad container.
        nativeAdLayout = findViewById(R.id.native_ad_container);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflate the Ad view.
        adView = (LinearLayout) inflater.inflate(R.layout.native_ad_layout_1, nativeAdLayout, false);
        nativeAdLayout.addView(adView);

        // Add the AdOptionsView
        LinearLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
        // The options view is created against the outer ad layout, and its container is emptied
        // before the view goes in at index 0, so there is never a duplicate.
        AdOptionsView adOptionsView = new AdOptionsView(this, nativeAd, nativeAdLayout);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        // Create native UI using the ad metadata.
        AdIconView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);


        // Set the Text.
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
        // call to action.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        // Create a list of clickable views
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);

        // Register the Title and CTA button to listen for clicks.
        nativeAd.registerViewForInteraction(
                adView, nativeAdMedia, nativeAdIcon, clickableViews);
    }









    /**
     * When adshow is true, builds a new interstitial on each call, requests it and shows it as
     * soon as it loads. Rendering continues underneath while it shows. Any exception during setup
     * is printed, and rendering is not affected.
     */
    public void AdmobInterstitial() {
        try {
            if (adshow) {
                final InterstitialAd mInterstitialAdmob = new InterstitialAd(this);
                mInterstitialAdmob.setAdUnitId(getResources().getString(R.string.admobInterstitial));
                AdRequest adRequest = new AdRequest.Builder()
                        .build();
                mInterstitialAdmob.loadAd(adRequest);
                mInterstitialAdmob.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                    }

                    @Override
                    public void onAdLeftApplication() {
                    }

                    @Override
                    public void onAdOpened() {
                    }

                    @Override
                    public void onAdLoaded() {
                        try {
                            mInterstitialAdmob.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onAdClicked() {
                    }
                });
            }

        }
        catch (Exception e){
            System.out.println(""+e.toString());
        }

    }

    /**
     * Shows the non-cancelable choice dialog. The only way past it is a button: Skip renders at
     * once, and Watch renders only after the reward. Both paths dismiss the dialog, reveal the
     * progress card and call createVideoCommand.
     */
    public void dialogVideoCreate() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Get the layout inflater
        LayoutInflater inflater = activity.getLayoutInflater();

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(inflater.inflate(R.layout.layout_dialog_video_create, null));
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        // The custom animation and transparent window background let the inflated layout's own
        // shape and motion show.
        dialog.getWindow().getAttributes().windowAnimations = R.style.MyDialogTheme;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();


        // The buttons are looked up after show(), since the dialog builds its content view when it
        // is first shown.
        Button btnSkip = dialog.findViewById(R.id.btnSkip);
        Button btnWatch = dialog.findViewById(R.id.btnWatch);

        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set to true so createVideoCommand also shows an interstitial on this path.
                adshow = true;
                dialog.dismiss();
                cvProgress.setVisibility(View.VISIBLE);
                createVideoCommand();

            }
        });
        btnWatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    // Cleared before any render starts, so createVideoCommand skips the
                    // interstitial after a rewarded ad.
                    adshow = false;
                    // Closed once the rewarded ad opens, fails to load or fails to show.
                    Methods.progressDialogShow(activity);
                    // A new rewarded ad is built on every tap; load and show both run
                    // asynchronously through the callbacks below.
                    RewardedAd rewardedAd = new RewardedAd(VideoCreatorActivity.this, getResources().getString(R.string.admobReward));
                    RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
                        @Override
                        public void onRewardedAdLoaded() {

                            RewardedAdCallback adCallback = new RewardedAdCallback() {
                                @Override
                                public void onRewardedAdOpened() {

                                    // Ad opened.
                                    Methods.progressDialogClose();
                                }

                                @Override
                                public void onRewardedAdClosed() {
                                    // Ad closed.
                                }

                                // Rendering starts on this path only here. If the user closes the
                                // ad without earning the reward, the dialog stays open and they
                                // can choose again.
                                @Override
                                public void onUserEarnedReward(RewardItem reward) {
                                    // User earned reward.
                                    dialog.dismiss();
                                    cvProgress.setVisibility(View.VISIBLE);
                                    createVideoCommand();
                                }

                                @Override
                                public void onRewardedAdFailedToShow(int errorCode) {
                                    // Ad failed to display.
                                    Methods.progressDialogClose();
                                }
                            };
                            rewardedAd.show(activity, adCallback);
                        }

                        @Override
                        public void onRewardedAdFailedToLoad(int errorCode) {
                            // On a load failure the spinner closes and the dialog stays up, so
                            // Skip is still available.
                            Methods.progressDialogClose();
                        }
                    };
                    rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
                }
                catch (Resources.NotFoundException e){
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Loads a rewarded ad and shows it as soon as it loads; none of its callbacks change any state
     * or start rendering.
     */
    private void AdmobReward() {
         RewardedAd rewardedAd = new RewardedAd(this,
                getResources().getString(R.string.admobReward));

        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {

                RewardedAdCallback adCallback = new RewardedAdCallback() {
                    @Override
                    public void onRewardedAdOpened() {

                        // Ad opened.
                    }

                    @Override
                    public void onRewardedAdClosed() {
                        // Ad closed.
                    }

                    @Override
                    public void onUserEarnedReward(RewardItem reward) {
                        // User earned reward.
                    }

                    @Override
                    public void onRewardedAdFailedToShow(int errorCode) {
                        // Ad failed to display.
                    }
                };
                rewardedAd.show(activity, adCallback);
            }

            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
            }
        };
        rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
    }



    /**
     * Builds the render command and runs the two FFmpeg passes. The first writes
     * .TempVideo/TempVideo.mp4. Only its success starts the second pass, which writes the
     * timestamped export, and only that success opens the player. A failure in either pass ends
     * the screen through renderFailed.
     */
    public void createVideoCommand() {
            AdmobInterstitial();
            // Input 0 is the image sequence at 10 fps, looped so it never runs out. Input 1 is the
            // clip. Near-black pixels in the clip are keyed out so the images show through. Input 2
            // is the chosen song, or the clip again when none was chosen; only its audio is copied.
            String[] command = {"-r", "10", "-loop", "1", "-i", Methods.getDirectory(".Images") + "img%02d.jpg", "-vcodec",
                    "h264", "-i", AppController.videoPath, "-i", AppController.audioPath.isEmpty() ? AppController.videoPath
                    : AppController.audioPath, "-filter_complex",
                    "[1:v]colorkey=0x000000:0.1:0.9[ckout];[0:v][ckout]overlay[o]", "-map", "[o]", "-map", "2:a", "-c:a",
                    "copy", "-preset", "ultrafast", "-crf", "30", "-t", "" + (millisecond/1000), "-y",
                    Methods.getDirectory(".TempVideo") + "TempVideo.mp4"};

            fFmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onStart() {
                    tvProcess.setText("Rendering Video");
                }

                @Override
                public void onProgress(String message) {
                    System.out.println("videoConverttttt..."+message);
                    String elapsed="";
                    int indexOfTime = message.indexOf("time=");
                    int indexOfBitrate = message.indexOf(" bitrate");
                    if (indexOfTime != -1 && indexOfBitrate != -1) {
                        int timeStart = indexOfTime + 5;
                        elapsed = message.substring(timeStart, indexOfBitrate);

                        if (elapsed != ""){
                            try {
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                                // FFmpeg prints hundredths and SSS reads a millisecond count, so a
                                // 0 is appended: "00:00:05.20" gives 5200 ms.
                                Date time = simpleDateFormat.parse("1970-01-01 "+elapsed+"0");
                                long timeInMilliseconds = time.getTime();


                                // Division is integer before the float cast, so the value
                                // truncates. With 5200 ms of a 10000 ms clip: 5200*100/10000 = 52.
                                int percent = Math.round((float) ((((int) timeInMilliseconds) * 100) / millisecond));
                                tvPercentage.setText(String.valueOf(percent)+"%");
                                progressBar.setProgress(percent);

                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                @Override
                public void onFailure(String s) {
                    //handle failure case
                    System.out.println(s);
                    renderFailed();
                }

                @Override
                public void onSuccess(String s) {

                    // The name is made of day, month and year followed by the hour (kk, 1–24),
                    // minutes and seconds, all taken from the device's current time.
                    String timeStamp = new SimpleDateFormat("dd-MM-yyyy-kkmmss").format(new Date());
                    // Assigned once so the inner handler can capture it for the player intent and
                    // for the delete on failure.
                    String exportPath = Methods.getPublicDirectory("Videos") + timeStamp + ".mp4";

                    // Overlay the watermark in the top-right corner of the rendered video
                    String[] watermarkCommand = {"-i", Methods.getDirectory(".TempVideo") + "TempVideo.mp4", "-i",
                            getFilesDir().getAbsolutePath() + "/watermark.png", "-filter_complex",
                            "overlay=main_w-overlay_w-5:5", "-preset", "ultrafast", exportPath};

                    fFmpeg.execute(watermarkCommand, new ExecuteBinaryResponseHandler() {
                        @Override
                        public void onStart() {
                            super.onStart();
                            tvProcess.setText("Exporting Video");

                        }

                        // The same parsing and the same divisor as the first pass apply here, so
                        // the bar starts again near 0% for the export.
                        @Override
                        public void onProgress(String message) {
                            System.out.println("watermarkkkkkkkkkk..."+message);
                            String elapsed="";
                            int indexOfTime = message.indexOf("time=");
                            int indexOfBitrate = message.indexOf(" bitrate");
                            if (indexOfTime != -1 && indexOfBitrate != -1) {
                                int timeStart = indexOfTime + 5;
                                elapsed = message.substring(timeStart, indexOfBitrate);

                                if (elapsed != ""){
                                    try {
                                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                                        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                                        Date time = simpleDateFormat.parse("1970-01-01 "+elapsed+"0");
                                        long timeInMilliseconds = time.getTime();


                                        int percent = Math.round((float) ((((int) timeInMilliseconds) * 100) / millisecond));
                                        tvPercentage.setText(String.valueOf(percent)+"%");
                                        progressBar.setProgress(percent);

                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onSuccess(String s) {
                            // The player receives the exported file's path under the "videoPath"
                            // extra. finish() removes this screen, so Back from the player does
                            // not land on a finished render.
                            Intent intent =  new Intent(activity, VideoPlayerActivity.class);
                            intent.putExtra("videoPath", exportPath);
                            startActivity(intent);
                            finish();
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                        }

                        @Override
                        public void onFailure(String s) {
                            super.onFailure(s);
                            // A partly written export is not kept as a creation.
                            new File(exportPath).delete();
                            renderFailed();
                        }
                    });

                }

                // Nothing happens on finish; the next step is chained from onSuccess and onFailure
                // instead.
                @Override
                public void onFinish() {

                }

            });
        }

    /** Tells the user the render failed and closes this screen, whose back button is blocked. */
    private void renderFailed() {
        Toast.makeText(activity, "Can't create this video.", Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onBackPressed() {
        Toast.makeText(activity, "Please Wait...", Toast.LENGTH_SHORT).show();
    }

}
