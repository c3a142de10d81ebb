/*
 * Shows videos grouped by language. A horizontal row of languages sits on top, and a shuffled grid
 * below holds the videos of the first language. Both are read from Firebase through
 * Methods.firebaseVideoStatus. The language list lives in static fields on SplashActivity, so it
 * is fetched here only if the splash screen has not loaded it yet. Tapping a language loads a
 * Facebook interstitial; once the ad is dismissed or fails, LanguageVideoListActivity opens with
 * that language's name.
 */
package com.renvomex.photoslideshow.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.firebase.database.DataSnapshot;
import com.renvomex.photoslideshow.Adapter.CategoryAdapter;
import com.renvomex.photoslideshow.Adapter.VideoStatusAdapter;
import com.renvomex.photoslideshow.CommonData.ContinueScrollRecyclerView;
import com.renvomex.photoslideshow.CommonData.Methods;
import com.renvomex.photoslideshow.Model.CategoryDetails;
import com.renvomex.photoslideshow.Model.VideoStatusDetails;
import com.renvomex.photoslideshow.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class LanguageVideoActivity extends AppCompatActivity {

    private RecyclerView rvCategory,rvVideoData;
    private ImageView imgTop;
    private Activity activity;
    private CategoryAdapter categoryAdapter;
    /**
     * Videos of the first language, filled one snapshot at a time, then shuffled and handed to the
     * adapter.
     */
    private ArrayList<VideoStatusDetails> list = new ArrayList<>();
    private LinearLayoutManager linearLayoutManager;
    private GridLayoutManager gridLayoutManager;
    private VideoStatusAdapter videoAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_video);

        activity = this;
        Methods.toolbar(activity,getResources().getString(R.string.languageVideo));

        rvCategory = findViewById(R.id.rvCategory);
        rvVideoData = findViewById(R.id.rvVideoData);
        imgTop = findViewById(R.id.imgTop);

        // The "LanguageList" node is fetched only while the static flag says the list is not
        // loaded.
        if (!SplashActivity.isLanguageListLoaded) {
            Methods.progressDialogShow(activity);

            Methods.firebaseVideoStatus(activity, "LanguageList", new Methods.FirebaseListener() {
                @Override
                public void onDataLoading(DataSnapshot dataSnapshot) {

                    // Each child snapshot becomes one CategoryDetails, built from its name and
                    // icon children.
                    CategoryDetails model = new CategoryDetails();
                    model.setName(dataSnapshot.child("name").getValue().toString());
                    model.setIcon(dataSnapshot.child("icon").getValue().toString());
                    SplashActivity.listLanguage.add(model);

                }

                @Override
                public void onDataLoaded() {
                    Methods.progressDialogClose();
                    // The flag is set only after all children have arrived, so a later visit
                    // reuses the list instead of fetching it again.
                    SplashActivity.isLanguageListLoaded = true;
                    loadData();
                }
            });
        } else {
            loadData();
        }

    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // The toolbar title is set again after each resume.
        Methods.toolbar(activity,getResources().getString(R.string.languageVideo));
    }

    public void loadData() {
        linearLayoutManager = new LinearLayoutManager(activity,  RecyclerView.HORIZONTAL, false);
        rvCategory.setLayoutManager(linearLayoutManager);
        categoryAdapter = new CategoryAdapter(activity, SplashActivity.listLanguage, new CategoryAdapter.CustomItemClickListener() {
            @Override
            public void onItemClick(View v, final int position) {

                // The progress dialog stays up until the ad loads or fails; both paths close it.
                Methods.progressDialogShow(activity);
                final InterstitialAd interstitialAdFB = new InterstitialAd(activity,getResources().getString(R.string.FbInterstitila));
                interstitialAdFB.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {

                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        // Stored names use %20 for spaces, so "A%20B" becomes "A B". The list
                        // screen uses that name as its title and as its Firebase node.
                        String catName = SplashActivity.listLanguage.get(position).getName().replaceAll("%20", " ");
                        Intent intent = new Intent(activity, LanguageVideoListActivity.class);
                        intent.putExtra("category", catName);
                        startActivity(intent);
                    }

                    // The list also opens when the ad fails, so a missing ad never blocks
                    // navigation.
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        Methods.progressDialogClose();
                        String catName = SplashActivity.listLanguage.get(position).getName().replaceAll("%20", " ");
                        Intent intent = new Intent(activity, LanguageVideoListActivity.class);
                        intent.putExtra("category", catName);
                        activity.startActivity(intent);
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        Methods.progressDialogClose();
                        interstitialAdFB.show();
                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }
                });
                // Loading is asynchronous; the listener above decides what happens next.
                interstitialAdFB.loadAd();

            }
        });
        rvCategory.setAdapter(categoryAdapter);

        Methods.progressDialogShow(activity);
        // Needs at least one language, since get(0) throws on an empty list. The first language's
        // name gets the same %20 decoding before it is used as the node.
        Methods.firebaseVideoStatus(activity, SplashActivity.listLanguage.get(0).getName().replaceAll("%20", " "), new Methods.FirebaseListener() {
            @Override
            public void onDataLoading(DataSnapshot dataSnapshot) {
                // One model per child, built from its name, thumbUrl and videoUrl.
                VideoStatusDetails model = new VideoStatusDetails();
                model.setName(dataSnapshot.child("name").getValue().toString());
                model.setThumbUrl(dataSnapshot.child("thumbUrl").getValue().toString());
                model.setVideoUrl(dataSnapshot.child("videoUrl").getValue().toString());
                list.add(model);

            }

            @Override
            public void onDataLoaded() {
                // The grid is built only after the last child, so the adapter starts with the full
                // list.
                setRecyclerView(list);
                Methods.progressDialogClose();
            }
        });

    }

    /**
     * Here loadedVideos is the same list object that onDataLoaded passes in.
     */
    public void setRecyclerView(final Collection<? extends VideoStatusDetails> loadedVideos) {

        // Eight spans per row. Positions where position % 7 is 6 take all 8 spans; the rest take
        // 4. So positions 0 to 5 fill three rows of two, position 6 sits alone, and 7 restarts the
        // pattern, making 13 a full row again.
        gridLayoutManager = new GridLayoutManager(activity, 8);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = position % 7;
                switch (type) {
                    case 6:
                        return 8;
                    default:
                        return 4;
                }
            }
        });

        rvVideoData.setLayoutManager(gridLayoutManager);

        rvVideoData.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Shows the top button whenever item 0 is not the first fully visible item,
                // including when nothing is fully visible (-1).
                int position = gridLayoutManager.findFirstCompletelyVisibleItemPosition();
                int visibility = (position != 0) ? View.VISIBLE : View.GONE;
                imgTop.setVisibility(visibility);
            }
        });
        rvVideoData.setOnScrollListener(new ContinueScrollRecyclerView(gridLayoutManager) {
            @Override
            public void onLoadMore(int page) {

                // Since loadedVideos is list itself, each call appends the current entries again,
                // so 12 become 24. The adapter is told of the new range starting at the old count.
                int start = videoAdapter.getItemCount();
                list.addAll(loadedVideos);
                videoAdapter.notifyItemRangeInserted(start, videoAdapter.getItemCount() - start);
            }
        });

        //set onclick listner for top imageview
        imgTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rvVideoData.smoothScrollToPosition(0);
            }
        });

        // The list is shuffled before the adapter is created, so each visit shows a different
        // order.
        Collections.shuffle(list);

        videoAdapter = new VideoStatusAdapter(activity, list);
        rvVideoData.setAdapter(videoAdapter);
    }

}
