/*
 * Shows the ringtones of the category named in the launching intent's "category" extra, in random
 * order. onCreate starts a Facebook interstitial, titles the toolbar with the category and shows a
 * progress dialog before asking Methods.firebaseRingtone for that category. Each record arrives
 * through onDataLoading and is appended to list. onDataLoaded then builds the RecyclerView over
 * the full list and closes the dialog.
 */
package com.renvomex.photoslideshow.Activity;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.firebase.database.DataSnapshot;
import com.renvomex.photoslideshow.Adapter.RingtoneAdapter;
import com.renvomex.photoslideshow.CommonData.Methods;
import com.renvomex.photoslideshow.Model.AudioDetails;
import com.renvomex.photoslideshow.R;

import java.util.ArrayList;
import java.util.Collections;

public class RingtoneListActivity extends AppCompatActivity {

    private Activity activity;

    private String category;

    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private RingtoneAdapter ringtoneAdapter;

    private ArrayList<AudioDetails> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ringtone_list);

        activity = this;

        // The intent must carry extras; getExtras returns null otherwise and this line throws.
        category = getIntent().getExtras().getString("category");

        facebookInterstitialAds();

        Methods.toolbar(activity, category);

        /** Initialization XML... **/
        recyclerView = findViewById(R.id.recyclerView);

        /** Firebase Ringtone Method Call ... **/
        Methods.progressDialogShow(activity);
        Methods.firebaseRingtone(activity, category, new Methods.FirebaseListener() {
            @Override
            public void onDataLoading(DataSnapshot dataSnapshot) {
                AudioDetails audioDetails = new AudioDetails();
                // Each record needs name, thumbUrl and mp3Url children; a missing one gives a null
                // value, and toString on it throws.
                audioDetails.setName(dataSnapshot.child("name").getValue().toString());
                audioDetails.setThumbUrl(dataSnapshot.child("thumbUrl").getValue().toString());
                audioDetails.setMp3Url(dataSnapshot.child("mp3Url").getValue().toString());
                list.add(audioDetails);
            }

            @Override
            public void onDataLoaded() {
                setRecyclerView();
                // The dialog is closed only after the list is attached, so it covers the whole
                // load.
                Methods.progressDialogClose();
            }
        });
    }
    private void facebookInterstitialAds() {

        final InterstitialAd interstitialAd = new InterstitialAd(this, getResources().getString(R.string.FbInterstitila));

        // The listener is set before loadAd below so its onAdLoaded callback can show the ad as
        // soon as it arrives.
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        });

        interstitialAd.loadAd();
    }
    public void setRecyclerView() {
        linearLayoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Shuffled in place before the adapter gets it, so the order changes on every visit.
        Collections.shuffle(list);
        // A new layout manager and adapter are made on each call, over the same list.
        ringtoneAdapter = new RingtoneAdapter(activity, list);
        recyclerView.setAdapter(ringtoneAdapter);
    }
}
