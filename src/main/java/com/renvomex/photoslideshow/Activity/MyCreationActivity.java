/*
 * Shows the user's saved videos in a grid, with three buttons that open the particle, video status
 * and ringtone creation screens. onCreate loads an AdMob interstitial and a Facebook native
 * banner, binds the views, and then calls videoData. videoData walks the public "Videos" folder
 * through findVideos, turns each .mp4 path into a ParticleVideoDetails, reverses the list and
 * attaches the adapter. Tapping an item opens VideoPlayerActivity with that item's path. The
 * native banner object is kept in a field so that its listener can match callbacks against it and
 * onDestroy can release it.
 */
package com.renvomex.photoslideshow.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.renvomex.photoslideshow.Adapter.ParticalVideoAdapter1;
import com.renvomex.photoslideshow.CommonData.Methods;
import com.renvomex.photoslideshow.Model.ParticleVideoDetails;
import com.renvomex.photoslideshow.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyCreationActivity extends AppCompatActivity implements View.OnClickListener
{
    private Activity activity;
    private Intent intent;
    private LinearLayout llEmpty;
    private NativeAdLayout nativeAdLayout;
    private LinearLayout adView;

    private GridLayoutManager gridLayoutManager;
    private Button btnParticle,btnVideoStatus,btnRingtone;
    private RecyclerView rvVideoData;
    private ArrayList<String> videoList = new ArrayList<>();

    private ArrayList<ParticleVideoDetails> list = new ArrayList<>();
    private ParticalVideoAdapter1 videoAdapter;
    private NativeBannerAd nativeBannerAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_creation);

        activity = this;
        AdmobInterstitial();
        Methods.toolbar(activity, getResources().getString(R.string.myCreation));
        facebookNativeBanner();
        btnParticle = findViewById(R.id.btnParticle);
        btnVideoStatus = findViewById(R.id.btnVideoStatus);
        btnRingtone = findViewById(R.id.btnRingtone);

        llEmpty = findViewById(R.id.llEmpty);
        rvVideoData = findViewById(R.id.rvVideoData);

        btnParticle.setOnClickListener(this);
        btnVideoStatus.setOnClickListener(this);
        btnRingtone.setOnClickListener(this);

        // The grid is 8 columns wide and repeats a pattern of 7 items: positions 0–5 take 4
        // columns each, so they sit two per row, and position 6 takes the full row. For example, 0
        // and 1 share a row, 6 stands alone, and 7 and 8 share the next row.
        gridLayoutManager = new GridLayoutManager(activity,8);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                return position % 7 == 6 ? 8 : 4;
            }
        });
        rvVideoData.setLayoutManager(gridLayoutManager);

        // Clicks use the position in list. The list is reversed in videoData before the adapter is
        // attached, so position 0 is the last path that findVideos added.
        videoAdapter = new ParticalVideoAdapter1(activity, list, new ParticalVideoAdapter1.CustomItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                Intent intent = new Intent(activity, VideoPlayerActivity.class);
                intent.putExtra("videoPath",list.get(position).getVideoUrl());
                startActivity(intent);

            }
        });

        // Must run after rvVideoData, llEmpty and videoAdapter are assigned, because videoData
        // uses all three.
        videoData();
    }

    /**
     * Builds and loads an interstitial, and its listener shows it as soon as it loads. Nothing
     * happens on failure. Any exception thrown during setup is printed and swallowed, so the
     * screen opens with or without the ad.
     */
    public void AdmobInterstitial(){
        try {
            final InterstitialAd mInterstitialAdmob = new InterstitialAd(this);
            mInterstitialAdmob.setAdUnitId(getResources().getString(R.string.admobInterstitial));
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAdmob.loadAd(adRequest);
            mInterstitialAdmob.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    mInterstitialAdmob.show();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    // Code to be executed when an ad request fails.
                }

                @Override
                public void onAdOpened() {
                    // Code to be executed when the ad is displayed.
                }

                @Override
                public void onAdClicked() {
                    // Code to be executed when the user clicks on an ad.
                }

                @Override
                public void onAdLeftApplication() {
                    // Code to be executed when the user has left the app.
                }

                @Override
                public void onAdClosed() {
                    // Code to be executed when the interstitial ad is closed.
                }
            });
        }
        catch (Exception e){
            System.out.println(""+e.toString());
        }
    }

    /**
     * Loads a Facebook interstitial and shows it from onAdLoaded. The ad object is final so that
     * the listener can reach it.
     */
    private void facebookInterstitialAds() {
        final com.facebook.ads.InterstitialAd interstitialAdFB = new com.facebook.ads.InterstitialAd(this, getResources().getString(R.string.FbInterstitila));
        InterstitialAdListener adListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {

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
        };

        interstitialAdFB.setAdListener(adListener);
        interstitialAdFB.loadAd();
    }

    /**
     * Each button starts its own creation activity. The intent field is overwritten on every
     * click.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnParticle:
                intent = new Intent(activity,ParticleCreationActivity.class);
                startActivity(intent);
                break;

            case R.id.btnVideoStatus:
                intent = new Intent(activity,VideoStatusCreationActivity.class);
                startActivity(intent);
                break;

            case R.id.btnRingtone:
                intent = new Intent(activity,RingtoneCreationActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Appends to videoList and list without clearing them, so every call adds entries. Each
     * details object gets the same path as both its theme URL and its video URL, and its name is
     * the file name without the extension. When nothing is found, the empty layout is shown and
     * the grid is hidden. An exception anywhere is printed, and whatever was added before it stays
     * in the lists.
     */
    public void videoData() {
        try {
            findVideos(new File(Methods.getPublicDirectory("Videos")), videoList);
            for (int j = 0; j < videoList.size(); j++) {
                String path = videoList.get(j);
                ParticleVideoDetails details = new ParticleVideoDetails();
                details.setName(getFileNameFromPath(path));
                details.setThemeUrl(path);
                details.setVideoUrl(path);
                list.add(details);

            }
            Collections.reverse(list);
            rvVideoData.setAdapter(videoAdapter);
            if (list.size() == 0) {
                llEmpty.setVisibility(View.VISIBLE);
                rvVideoData.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            System.out.println("HHH..."+ex.toString());
        }
    }

    /**
     * Depth-first and recursive. File.listFiles returns null for a path that is not a readable
     * directory, and the for loop then throws. The catch block prints the error and returns, so
     * only that folder is skipped, and the caller's loop continues with its siblings.
     */
    void findVideos(File file, ArrayList<String> paths) {
        try {
            File[] files = file.listFiles();
            for (File child : files) {
                if (child.isDirectory()) {
                    findVideos(child, paths);
                } else if (child.getAbsolutePath().contains(".mp4")) {
                    paths.add(child.getAbsolutePath());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the text after the last "/" and then cuts at the last dot. For example,
     * "/x/trip.final.mp4" gives "trip.final". A name that starts with a dot, such as ".mp4", has
     * dot == 0 and is returned unchanged. A path with no "/" gives lastIndexOf -1 + 1 = 0, so the
     * whole string is used.
     */
    public String getFileNameFromPath(String path) {
        String fileName = path.substring(path.lastIndexOf("/") + 1);
        int dot = fileName.lastIndexOf(".");
        if (dot > 0) {
            return fileName.substring(0, dot);
        }
        return fileName;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // nativeBannerAd is assigned in onCreate through facebookNativeBanner, so it is set here
        // whenever onCreate got that far.
        nativeBannerAd.destroy();
    }

    /**
     * Creates the banner, attaches a listener, and starts the load. Only onAdLoaded acts: it
     * renders the ad through inflateAd.
     */
    private void facebookNativeBanner() {
        nativeBannerAd = new NativeBannerAd(this, getResources().getString(R.string.FbNativeBanner));
        // Set a listener to get notified on changes or when the native ad is clicked
        NativeAdListener nativeAdListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
            }

            @Override
            public void onError(Ad ad, AdError error) {
                // Native ad failed to load
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Native ad is loaded and ready to be displayed
                // Ignore callbacks for any ad other than the current one
                if (nativeBannerAd == null || nativeBannerAd != ad) {
                    return;
                }
                // Inflate Native Banner Ad into Container
                inflateAd(nativeBannerAd);
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Native ad clicked
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
            }
        };
        nativeBannerAd.setAdListener(nativeAdListener);
        // Request an ad
        nativeBannerAd.loadAd();
    }

    /**
     * Fills the native_banner_ad_container with a new row built from the ad's fields and registers
     * the ad for clicks. Each call adds another child view to the container.
     */
    private void inflateAd(NativeBannerAd nativeBannerAd) {

        // Clears any earlier registration before registerViewForInteraction runs again at the end.
        nativeBannerAd.unregisterView();

        // Add the Ad view into the ad container.
        nativeAdLayout = findViewById(R.id.native_banner_ad_container);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflate the Ad view.
        adView = (LinearLayout) inflater.inflate(R.layout.native_banner_ad_layout, nativeAdLayout, false);
        nativeAdLayout.addView(adView);

        // Add the AdChoices icon
        RelativeLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(this, nativeBannerAd, nativeAdLayout);
        // Emptied first so that the container holds only this ad's AdChoices view, at index 0.
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        // Create native UI using the ad metadata.
        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
        AdIconView nativeAdIconView = adView.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
        // INVISIBLE keeps the button's space, so the row layout does not shift when there is no
        // call to action.
        nativeAdCallToAction.setVisibility(
                nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
        sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());


        // Register the Title and CTA button to listen for clicks.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        // Only the title and the call-to-action button are clickable. The icon view is passed
        // separately for the ad to fill.
        nativeBannerAd.registerViewForInteraction(adView, nativeAdIconView, clickableViews);
    }
}
