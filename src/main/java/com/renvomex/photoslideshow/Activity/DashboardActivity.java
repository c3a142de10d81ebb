/*
 * Builds the home screen, where five buttons each start one screen and a vertical list shows the
 * ringtone categories. The category list lives in SplashActivity's static list. When
 * SplashActivity's loaded flag is still false, onCreate fetches the "Category" node, appends one
 * CategoryDetails per child and binds the adapter only once onDataLoaded fires. The static
 * thumbnail and lyric URL lists are filled the same way from the particle database. Being static,
 * they outlive this screen, so a later dashboard skips those fetches.
 */
package com.renvomex.photoslideshow.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.renvomex.photoslideshow.Adapter.CategoryAdapter;
import com.renvomex.photoslideshow.CommonData.Methods;
import com.renvomex.photoslideshow.Model.CategoryDetails;
import com.renvomex.photoslideshow.R;

import java.util.ArrayList;

/**
 * The main screen: it opens the slideshow templates, the video statuses, My Creation and Suggest
 * Song, and lists the ringtone categories.
 */
public class DashboardActivity extends AppCompatActivity implements View.OnClickListener {

    /** Counts ringtone row taps; RingtoneAdapter bumps it. */
    public static int ringtoneTapCount = 0;
    /** Template thumbnails and lyric images, read once from the particle database. */
    public static ArrayList<String> listThumbs = new ArrayList<>();
    /**
     * Filled by loadUrls from the "Lyrics" node. ParticalVideoAdapter1 shuffles it in place and
     * repeats its entries to cover its own list.
     */
    public static ArrayList<String> listLyrics = new ArrayList<>();

    private Activity activity;
    private RecyclerView rvRingtoneCategory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        // Kept as a field so the anonymous Firebase and click listeners below can use the screen
        // as their Context.
        activity = this;

        findViewById(R.id.btnParticle).setOnClickListener(this);
        findViewById(R.id.btnCategoryVideo).setOnClickListener(this);
        findViewById(R.id.btnLanguageVideo).setOnClickListener(this);
        findViewById(R.id.btnMyCreation).setOnClickListener(this);
        findViewById(R.id.btnSuggestSong).setOnClickListener(this);

        rvRingtoneCategory = findViewById(R.id.rvRingtoneCategory);
        rvRingtoneCategory.setLayoutManager(new LinearLayoutManager(activity));

        // Only an empty list is loaded, so returning to the dashboard doesn't append the same URLs
        // a second time.
        if (listThumbs.isEmpty()) {
            loadUrls("Thumbs", listThumbs);
        }
        if (listLyrics.isEmpty()) {
            loadUrls("Lyrics", listLyrics);
        }

        // When the categories are already loaded, the adapter is bound at once. Otherwise a
        // progress dialog covers the screen until every child has been appended.
        if (!SplashActivity.isCategoryRingtoneListLoaded) {
            Methods.progressDialogShow(activity);
            Methods.firebaseRingtone(activity, "Category", new Methods.FirebaseListener() {
                @Override
                public void onDataLoading(DataSnapshot dataSnapshot) {
                    CategoryDetails categoryDetails = new CategoryDetails();
                    // Each child must hold "name" and "icon" values, which are stored as strings.
                    categoryDetails.setName(dataSnapshot.child("name").getValue().toString());
                    categoryDetails.setIcon(dataSnapshot.child("icon").getValue().toString());
                    SplashActivity.listCategoryRingtone.add(categoryDetails);
                }

                @Override
                public void onDataLoaded() {
                    Methods.progressDialogClose();
                    // Set before binding so the next dashboard reuses the filled list instead of
                    // fetching and appending it again.
                    SplashActivity.isCategoryRingtoneListLoaded = true;
                    setRingtoneCategories();
                }
            });
        } else {
            setRingtoneCategories();
        }
    }

    /**
     * Appends the "url" value of each child of node in the particle database to urls, in delivery
     * order. Nothing runs when loading ends, so the list fills in the background and readers see
     * whatever has arrived so far.
     */
    private void loadUrls(String node, final ArrayList<String> urls) {
        Methods.firebaseParticle(activity, node, new Methods.FirebaseListener() {
            @Override
            public void onDataLoading(DataSnapshot dataSnapshot) {
                urls.add(dataSnapshot.child("url").getValue().toString());
            }

            @Override
            public void onDataLoaded() {
            }
        });
    }

    /**
     * Binds the adapter to the shared static list itself, so the click listener can look the
     * tapped category up in that same list by position.
     */
    private void setRingtoneCategories() {
        rvRingtoneCategory.setAdapter(new CategoryAdapter(activity, SplashActivity.listCategoryRingtone, new CategoryAdapter.CustomItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                Intent intent = new Intent(activity, RingtoneListActivity.class);
                // Stored names use %20 for spaces. The decoded name, for example "Love Songs", is
                // what goes into the "category" extra.
                intent.putExtra("category", SplashActivity.listCategoryRingtone.get(position).getName().replaceAll("%20", " "));
                startActivity(intent);
            }
        }));
    }

    @Override
    public void onClick(View v) {
        // Each button only starts its screen, and the dashboard stays beneath it in the back
        // stack.
        switch (v.getId()) {
            case R.id.btnParticle:
                startActivity(new Intent(activity, ParticleVideoActivity.class));
                break;

            case R.id.btnCategoryVideo:
                startActivity(new Intent(activity, CategoryVideoActivity.class));
                break;

            case R.id.btnLanguageVideo:
                startActivity(new Intent(activity, LanguageVideoActivity.class));
                break;

            case R.id.btnMyCreation:
                startActivity(new Intent(activity, MyCreationActivity.class));
                break;

            case R.id.btnSuggestSong:
                startActivity(new Intent(activity, SuggestSongActivity.class));
                break;
        }
    }
}
