/*
 * Lets the user pick a song from a horizontal strip of categories on top and a vertical, shuffled
 * list of that category's songs below. Categories are cached in
 * SplashActivity.listCategoryRingtone and are fetched from the "Category" node only while
 * SplashActivity.isCategoryRingtoneListLoaded is false. Either path ends in loadData, which builds
 * the category strip and loads the first category's songs. It reloads list whenever another
 * category is tapped. Pausing the screen cancels all PRDownloader downloads.
 */
package com.renvomex.photoslideshow.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.downloader.PRDownloader;
import com.google.firebase.database.DataSnapshot;
import com.renvomex.photoslideshow.Adapter.AudioAdapter;
import com.renvomex.photoslideshow.Adapter.CategoryAdapter;
import com.renvomex.photoslideshow.CommonData.Methods;
import com.renvomex.photoslideshow.Model.AudioDetails;
import com.renvomex.photoslideshow.Model.CategoryDetails;
import com.renvomex.photoslideshow.R;

import java.util.ArrayList;
import java.util.Collections;

public class SongSelectActivity extends AppCompatActivity {

    private Activity activity;

    private RecyclerView rvCategory, rvAudioData;
    private LinearLayoutManager linearLayoutManager1, linearLayoutManager2;
    private CategoryAdapter categoryAdapter;
    private AudioAdapter audioAdapter;

    /**
     * One list shared by every category load: it is cleared on each tap, refilled record by
     * record, then shuffled and given to a new adapter.
     */
    private ArrayList<AudioDetails> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_select);

        activity = this;

        Methods.toolbar(activity, getResources().getString(R.string.selectSong));

        /** Initialization XML... **/
        rvCategory = findViewById(R.id.rvCategory);
        rvAudioData = findViewById(R.id.rvAudioData);

        /** Firebase Category Model Class Method Call ... **/
        if (!SplashActivity.isCategoryRingtoneListLoaded) {
            Methods.progressDialogShow(activity);
            Methods.firebaseRingtone(activity, "Category", new Methods.FirebaseListener() {
                @Override
                public void onDataLoading(DataSnapshot dataSnapshot) {
                    CategoryDetails categoryDetails = new CategoryDetails();
                    categoryDetails.setName(dataSnapshot.child("name").getValue().toString());
                    categoryDetails.setIcon(dataSnapshot.child("icon").getValue().toString());
                    // Appends to the static cache, which outlives this activity and is reused by
                    // later openings.
                    SplashActivity.listCategoryRingtone.add(categoryDetails);
                }

                @Override
                public void onDataLoaded() {
                    Methods.progressDialogClose();
                    // The flag is set only after every category has arrived, so loadData sees the
                    // full cache here.
                    SplashActivity.isCategoryRingtoneListLoaded = true;
                    loadData();
                }
            });
        } else {
            loadData();
        }
    }

    public void loadData() {
        /** Initialization Layout Category ... **/
        linearLayoutManager1 = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        rvCategory.setLayoutManager(linearLayoutManager1);
        // A tap on a category runs the same fetch as the initial load below, but for the tapped
        // position.
        categoryAdapter = new CategoryAdapter(activity, SplashActivity.listCategoryRingtone, new CategoryAdapter.CustomItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Cleared before the new fetch so songs of the previous category do not mix with
                // the new ones.
                list.clear();
                // In the fetch below, "%20" in the stored name is turned back into a space before
                // it is used as the category key, so "Love%20Songs" asks for "Love Songs".
                Methods.progressDialogShow(activity);
                /** Firebase Ringtone Method Call ... **/
                Methods.firebaseRingtone(activity, SplashActivity.listCategoryRingtone.get(position).getName().replaceAll("%20", " "), new Methods.FirebaseListener() {
                    @Override
                    public void onDataLoading(DataSnapshot dataSnapshot) {
                        AudioDetails audioModel = new AudioDetails();
                        audioModel.setName(dataSnapshot.child("name").getValue().toString());
                        audioModel.setThumbUrl(dataSnapshot.child("thumbUrl").getValue().toString());
                        audioModel.setMp3Url(dataSnapshot.child("mp3Url").getValue().toString());
                        list.add(audioModel);
                    }

                    @Override
                    public void onDataLoaded() {
                        setRecyclerView();
                        Methods.progressDialogClose();
                    }
                });
            }
        });
        rvCategory.setAdapter(categoryAdapter);

        // The first category is loaded at start, so the cache must hold at least one entry; with
        // an empty cache, get(0) below throws IndexOutOfBoundsException.
        Methods.progressDialogShow(activity);
        /** Firebase Ringtone Method Call ... **/
        Methods.firebaseRingtone(activity, SplashActivity.listCategoryRingtone.get(0).getName().replaceAll("%20", " "), new Methods.FirebaseListener() {
            @Override
            public void onDataLoading(DataSnapshot dataSnapshot) {
                AudioDetails audioModel = new AudioDetails();
                audioModel.setName(dataSnapshot.child("name").getValue().toString());
                audioModel.setThumbUrl(dataSnapshot.child("thumbUrl").getValue().toString());
                audioModel.setMp3Url(dataSnapshot.child("mp3Url").getValue().toString());
                list.add(audioModel);
            }

            @Override
            public void onDataLoaded() {
                setRecyclerView();
                Methods.progressDialogClose();
            }
        });

    }

    public void setRecyclerView() {
        linearLayoutManager2 = new LinearLayoutManager(activity);
        rvAudioData.setLayoutManager(linearLayoutManager2);
        // Shuffled in place, so each category shows its songs in a new order every time.
        Collections.shuffle(list);
        audioAdapter = new AudioAdapter(activity, list);
        rvAudioData.setAdapter(audioAdapter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels every PRDownloader download still running or queued once the screen is paused.
        PRDownloader.cancelAll();
    }
}
