/*
 * Lists the videos of one category, named by the category extra in the launching Intent, in a
 * shuffled grid that repeats itself as the user scrolls. onCreate starts an AdMob interstitial,
 * sets the toolbar title to the category, and fetches that category's records from Firebase into
 * list. Once loading finishes, setRecyclerView builds the grid, the back-to-top button and the
 * load-more listener around that same list.
 */
package com.renvomex.photoslideshow.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.database.DataSnapshot;
import com.renvomex.photoslideshow.Adapter.VideoStatusAdapter;
import com.renvomex.photoslideshow.CommonData.ContinueScrollRecyclerView;
import com.renvomex.photoslideshow.CommonData.Methods;
import com.renvomex.photoslideshow.Model.VideoStatusDetails;
import com.renvomex.photoslideshow.R;

import java.util.ArrayList;
import java.util.Collections;

public class CategoryVideoListActivity extends AppCompatActivity {

    private Activity activity;
    private RecyclerView rvVideoData;
    private GridLayoutManager gridLayoutManager;
    private VideoStatusAdapter videoAdapter;
    /**
     * Holds every fetched record and backs the adapter; load-more appends to it in place.
     */
    private ArrayList<VideoStatusDetails> list = new ArrayList<>();
    private ImageView imgTop;
    private Intent intent;
    private String category;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_video_list);

        activity = CategoryVideoListActivity.this;

        AdmobInterstitial();

        // Requires the launching Intent to carry an extras bundle; getExtras() returns null when
        // none were added, and this call would then throw.
        category = getIntent().getExtras().getString("category");

        Methods.toolbar(activity, category);

        rvVideoData = findViewById(R.id.rvVideoData);
        imgTop = findViewById(R.id.imgTop);

        Methods.progressDialogShow(activity);
        Methods.firebaseVideoStatus(activity, category, new Methods.FirebaseListener() {
            @Override
            public void onDataLoading(DataSnapshot dataSnapshot) {
                // Each record must carry name, thumbUrl and videoUrl children, or toString() on a
                // null value throws.
                VideoStatusDetails details = new VideoStatusDetails();
                details.setName(dataSnapshot.child("name").getValue().toString());
                details.setThumbUrl(dataSnapshot.child("thumbUrl").getValue().toString());
                details.setVideoUrl(dataSnapshot.child("videoUrl").getValue().toString());
                list.add(details);
            }

            @Override
            public void onDataLoaded() {
                // The dialog is closed before the grid is built, and the grid then shuffles and
                // shows every record gathered.
                Methods.progressDialogClose();
                setRecyclerView();
            }
        });
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // Restores the category title each time the screen comes back to the foreground.
        Methods.toolbar(activity, category);
    }

    /**
     * Shows the interstitial the moment it loads, over this screen; setup exceptions are only
     * printed.
     */
    public void AdmobInterstitial() {
        try {
            final InterstitialAd mInterstitialAdmob = new InterstitialAd(this);
            mInterstitialAdmob.setAdUnitId(getResources().getString(R.string.admobInterstitial));
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAdmob.loadAd(adRequest);
            mInterstitialAdmob.setAdListener(new AdListener() {
                public void onAdLoaded() {
                    mInterstitialAdmob.show();
                }

                public void onAdFailedToLoad(int i) {
                }

                public void onAdClosed() {
                }

                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdLeftApplication() {
                }

                @Override
                public void onAdClicked() {
                }
            });
        } catch (Exception e) {
            System.out.println("" + e.toString());
        }
    }

    public void setRecyclerView() {
        // Two items per row, except at each position where position % 7 is 6, which takes all
        // eight spans.
        gridLayoutManager = new GridLayoutManager(activity, 8);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            public int getSpanSize(int position) {
                // Every seventh item spans the full width.
                if ((position % 7) == 6) {
                    return 8;
                }
                // Default column size is 4.
                return 4;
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
                // Any value other than 0, including -1 when no item is fully visible, shows the
                // back-to-top image.
                int firstVisiblePosition = gridLayoutManager.findFirstCompletelyVisibleItemPosition();
                int visibility;
                if (firstVisiblePosition != 0) {
                    visibility = View.VISIBLE;
                } else {
                    visibility = View.GONE;
                }
                imgTop.setVisibility(visibility);
            }
        });
        rvVideoData.setOnScrollListener(new ContinueScrollRecyclerView(gridLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                int start = videoAdapter.getItemCount();
                // ArrayList.addAll reads its argument into an array before appending, so adding
                // the list to itself doubles it: 12 items become 24, then 48.
                list.addAll(list);
                videoAdapter.notifyItemRangeInserted(start, videoAdapter.getItemCount() - start);
            }
        });

        imgTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rvVideoData.smoothScrollToPosition(0);
            }
        });

        // The list is shuffled only here, so later load-more passes repeat this same order.
        Collections.shuffle(list);
        videoAdapter = new VideoStatusAdapter(activity, list);
        rvVideoData.setAdapter(videoAdapter);
    }
}
