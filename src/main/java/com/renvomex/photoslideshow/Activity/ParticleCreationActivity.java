/*
 * Lists every .mp4 found under a public folder in a grid and opens VideoPlayerActivity for a
 * tapped item. onCreate shows an AdMob interstitial when it loads, sets the toolbar title from
 * titleId, builds the 8-column grid, and calls videoData. videoData and findVideos collect the
 * paths, wrap them in ParticleVideoDetails, reverse them and show the empty view when there are
 * none. The folder and title come from the protected fields folderName and titleId, so a subclass
 * can change both.
 */
package com.renvomex.photoslideshow.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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

public class ParticleCreationActivity extends AppCompatActivity {

    private Activity activity;
    private Intent intent;
    private LinearLayout llEmpty;
    private GridLayoutManager gridLayoutManager;
    private RecyclerView rvVideoData;
    private ArrayList<String> videoList = new ArrayList<>();

    private ArrayList<ParticleVideoDetails> list = new ArrayList<>();
    private ParticalVideoAdapter1 videoAdapter;
    /** The folder listed and the title; VideoStatusCreationActivity sets its own. */
    protected String folderName = "Videos";
    /**
     * Both fields are read only in onCreate and videoData. Field initializers run before the
     * framework calls onCreate, so a subclass that assigns them in its own initializers takes
     * effect.
     */
    protected int titleId = R.string.particleCreation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_particle_creation);

        activity = this;
        AdmobInterstitial();
        Methods.toolbar(activity, getResources().getString(titleId));
        llEmpty = findViewById(R.id.llEmpty);
        rvVideoData = findViewById(R.id.rvVideoData);

        // Repeats every 7 items: six half-width tiles, two per row, then position 6 spans all 8
        // columns.
        gridLayoutManager = new GridLayoutManager(activity,8);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                return position % 7 == 6 ? 8 : 4;
            }
        });
        rvVideoData.setLayoutManager(gridLayoutManager);

        // The position indexes list after the reversal in videoData, so the newest-added path
        // opens first.
        videoAdapter = new ParticalVideoAdapter1(activity, list, new ParticalVideoAdapter1.CustomItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                Intent intent = new Intent(activity, VideoPlayerActivity.class);
                intent.putExtra("videoPath",list.get(position).getVideoUrl());
                startActivity(intent);

            }
        });

        videoData();
    }

    /**
     * The ad shows as soon as it loads. Setup exceptions are printed and ignored, so the list
     * still loads.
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
     * Adds to the existing lists without clearing them. Each path fills name, theme URL and video
     * URL. Exceptions are printed, and entries already added are kept.
     */
    public void videoData() {
        try {
            // For example, with folderName "Videos" this lists the same folder as
            // MyCreationActivity.
            findVideos(new File(Methods.getPublicDirectory(folderName)), videoList);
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
            // Runs after setAdapter, so the adapter is attached even when there are no items and
            // only the visibility changes.
            if (list.size() == 0) {
                llEmpty.setVisibility(View.VISIBLE);
                rvVideoData.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            System.out.println("HHH..."+ex.toString());
        }
    }

    /**
     * A null result from listFiles, for a missing or unreadable folder, throws inside the loop. It
     * is caught here, so only that subtree is skipped and the caller goes on with the next child.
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
     * For example, "/v/My.clip.mp4" gives "My.clip". A leading-dot name keeps its dot (dot == 0),
     * and a path with no "/" is used whole.
     */
    public String getFileNameFromPath(String path) {
        String fileName = path.substring(path.lastIndexOf("/") + 1);
        int dot = fileName.lastIndexOf(".");
        if (dot > 0) {
            return fileName.substring(0, dot);
        }
        return fileName;
    }
}
