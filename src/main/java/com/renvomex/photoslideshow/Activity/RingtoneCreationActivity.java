/*
 * Finds files under the public "Ringtone" folder whose path contains ".mp3" and lists them in a
 * RecyclerView, or shows an empty view when none are found. onCreate starts loading an
 * interstitial ad, sets the toolbar, binds the views and builds the adapter over list, then calls
 * ringtoneData. ringtoneData has findRingtones walk the folder tree into ringtoneList and turns
 * each path into an AudioDetails in list. It then reverses list and only after that attaches the
 * adapter. Both lists are fields that are only ever appended to.
 */
package com.renvomex.photoslideshow.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.renvomex.photoslideshow.Adapter.RingtoneAdapter;
import com.renvomex.photoslideshow.CommonData.Methods;
import com.renvomex.photoslideshow.Model.AudioDetails;
import com.renvomex.photoslideshow.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class RingtoneCreationActivity extends AppCompatActivity {

    private Activity activity;

    private LinearLayout llEmpty;
    private RecyclerView rvAudioData;
    private LinearLayoutManager linearLayoutManager;
    private RingtoneAdapter ringtoneAdapter;

    /**
     * Absolute paths, in the order findRingtones visits them; list below gets one AudioDetails per
     * path, in the same order until it is reversed.
     */
    private ArrayList<String> ringtoneList = new ArrayList<>();
    private ArrayList<AudioDetails> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ringtone_creation);

        activity = this;

        AdmobInterstitial();
        Methods.toolbar(activity, getResources().getString(R.string.myRingtone));

        /** Initialization XML... **/
        llEmpty = findViewById(R.id.llEmpty);
        rvAudioData = findViewById(R.id.rvAudioData);

        /** Initialization RecyclerView Layout ... **/
        linearLayoutManager = new LinearLayoutManager(activity);
        rvAudioData.setLayoutManager(linearLayoutManager);
        // The adapter wraps the same list that ringtoneData fills, and it is attached only after
        // filling, so no change notification is needed.
        ringtoneAdapter = new RingtoneAdapter(activity, list);


        ringtoneData();
    }

    /*---------------------- :: Start admob interstitial Ads Show method :: ---------------------*/

    public void AdmobInterstitial() {
        try {
            // Declared final so the anonymous listener can reach it and show it from onAdLoaded;
            // the ad therefore appears by itself once loading finishes, with no user action.
            final InterstitialAd mInterstitialAdmob;
            mInterstitialAdmob = new InterstitialAd(this);
            mInterstitialAdmob.setAdUnitId(getResources().getString(R.string.admobInterstitial));
            mInterstitialAdmob.loadAd(new AdRequest.Builder().build());
            mInterstitialAdmob.setAdListener(new AdListener() {

                @Override
                public void onAdClosed() {

                }

                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdFailedToLoad(int i) {

                }

                @Override
                public void onAdLeftApplication() {

                }

                @Override
                public void onAdLoaded() {
                     mInterstitialAdmob.show();
                }

                @Override
                public void onAdClicked() {
                }
            });
        } catch (Exception e) {
            // Any failure while setting up the ad is printed and ignored, and the screen carries
            // on without an ad.
            System.out.println("" + e.toString());
        }
    }
    /*---------------------- :: End admob interstitial Ads Show method :: ---------------------*/

    public void ringtoneData() {
        try {
            // If the folder does not exist, listFiles yields null inside findRingtones and
            // ringtoneList stays empty, which leads to the empty view below.
            findRingtones(new File(Methods.getPublicDirectory("Ringtone")), ringtoneList);
            for (int i = 0; i < ringtoneList.size(); i++) {
                String path = ringtoneList.get(i);
                AudioDetails audioDetails = new AudioDetails();
                audioDetails.setName(getFileNameFromPath(path));
                audioDetails.setMp3Url(path);
                // The local file path serves as both the audio source and the thumbnail source.
                audioDetails.setThumbUrl(path);
                list.add(audioDetails);
            }
            // Reverses discovery order, so the last file found is shown first; listFiles itself
            // promises no particular order.
            Collections.reverse(list);
            rvAudioData.setAdapter(ringtoneAdapter);
            // For a non-empty list the layout's own visibilities are left as they are.
            if (list.size() == 0) {
                llEmpty.setVisibility(View.VISIBLE);
                rvAudioData.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // An exception here is only printed; list may then be partly filled and the adapter
            // may never be attached.
            System.out.println("HHH..." + e.toString());
        }

    }

    //Recursively collect the paths of .mp3 files into the list
    void findRingtones(File dir, ArrayList<String> list) {
        File fileList[] = dir.listFiles();
        try {
            if (fileList != null) {
                for (File file : fileList) {
                    if (file.isDirectory()) {
                        findRingtones(file, list);
                    } else {
                        // The match is case-sensitive and looks anywhere in the path, so "a.MP3"
                        // is skipped while "a.mp3.bak" is collected.
                        if (file.getAbsolutePath().contains(".mp3")) {
                            list.add(file.getAbsolutePath());
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Strips the folder part and the last extension: "/sdcard/Ringtone/My.Song.mp3" gives
     * "My.Song.mp3", whose last dot is at index 7, so "My.Song" is returned. A name whose only dot
     * is at index 0, such as ".mp3", is returned whole, and a path with no "/" is used from its
     * start because lastIndexOf gives -1 and -1 + 1 is 0.
     */
    public String getFileNameFromPath(String path) {
        String nameWithExtension = path.substring(path.lastIndexOf("/") + 1);
        int pos = nameWithExtension.lastIndexOf(".");
        String filenameWithoutExtension = nameWithExtension;
        if (pos > 0) {
            filenameWithoutExtension = nameWithExtension.substring(0, pos);
        }
        return filenameWithoutExtension;
    }

}
