/*
 * Shows a horizontal strip of video categories above a shuffled two-column grid of videos from the
 * first category, and opens a per-category list when a category is tapped. onCreate starts an
 * AdMob interstitial and a Facebook native banner. It then fetches the category list from Firebase
 * into the static list held by SplashActivity, or reuses that list when SplashActivity's static
 * flag says it is already loaded; both paths end in loadData. loadData fills the category strip
 * and fetches the first category's videos into list. When that fetch completes, setRecyclerView
 * wires the grid, its scroll listeners and the back-to-top button around that same list.
 */
package com.renvomex.photoslideshow.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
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
import java.util.List;

public class CategoryVideoActivity extends AppCompatActivity {

    /**
     * Set to this instance in onCreate and used as the Context for the toolbar helper, progress
     * dialog, adapters and layout managers.
     */
    private Activity activity;
    private RecyclerView rvCategory, rvVideoData;
    private LinearLayoutManager linearLayoutManager;
    private GridLayoutManager gridLayoutManager;
    private CategoryAdapter categoryAdapter;
    /**
     * Filled by the Firebase callback in loadData, then shuffled and handed to the grid adapter;
     * load-more appends to this same list in place.
     */
    private ArrayList<VideoStatusDetails> list = new ArrayList<>();
    private VideoStatusAdapter videoAdapter;
    private ImageView imgTop;
    private NativeBannerAd nativeBannerAd;
    private NativeAdLayout nativeAdLayout;
    private LinearLayout adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_video);

        activity = CategoryVideoActivity.this;

        Methods.toolbar(activity, getResources().getString(R.string.categoryVideo));

        AdmobInterstitial();
        facebookNativeBanner();

        rvCategory = findViewById(R.id.rvCategory);
        rvVideoData = findViewById(R.id.rvVideoData);
        imgTop = findViewById(R.id.imgTop);

        // The category list lives in static fields of SplashActivity, so once the flag is set,
        // later openings of this screen skip the fetch and go straight to loadData.
        if (!SplashActivity.isCategoryListLoaded) {
            Methods.progressDialogShow(activity);
            Methods.firebaseVideoStatus(activity, "CategoryList", new Methods.FirebaseListener() {
                @Override
                public void onDataLoading(DataSnapshot dataSnapshot) {
                    // Runs once per record; a record without a name or icon child makes getValue()
                    // return null, and toString() then throws.
                    CategoryDetails details = new CategoryDetails();
                    details.setName(dataSnapshot.child("name").getValue().toString());
                    details.setIcon(dataSnapshot.child("icon").getValue().toString());
                    SplashActivity.listCategory.add(details);
                }

                @Override
                public void onDataLoaded() {
                    Methods.progressDialogClose();
                    // Setting the flag before loadData lets any later instance reuse the filled
                    // static list instead of fetching it again.
                    SplashActivity.isCategoryListLoaded = true;
                    loadData();
                }
            });
        } else {
            loadData();
        }
    }

    private void facebookNativeBanner() {
        // The placement id comes from a string resource; the banner view is built only when
        // onAdLoaded fires for this same ad object.
        nativeBannerAd = new NativeBannerAd(CategoryVideoActivity.this, getResources().getString(R.string.FbNativeBanner));
        NativeAdListener nativeAdListener = new NativeAdListener() {

            @Override
            public void onMediaDownloaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ignores load callbacks for any ad other than the one currently held in the
                // field.
                if (nativeBannerAd == null || nativeBannerAd != ad) {
                    return;
                }

                inflateAd(nativeBannerAd);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };

        nativeBannerAd.setAdListener(nativeAdListener);
        nativeBannerAd.loadAd();
    }

    // Native Ads
    private void inflateAd(NativeBannerAd nativeBannerAd) {

        // Drops any earlier view binding before the freshly inflated layout is registered at the
        // end of this method.
        nativeBannerAd.unregisterView();

        nativeAdLayout = findViewById(R.id.native_banner_ad_container);
        LayoutInflater inflater = LayoutInflater.from(CategoryVideoActivity.this);
        // Inflated without attaching, so the addView on the next line is the single point where it
        // joins the container.
        adView = (LinearLayout) inflater.inflate(R.layout.native_banner_ad_layout, nativeAdLayout, false);
        nativeAdLayout.addView(adView);

        RelativeLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
        // The options view is added at index 0 after the container is cleared, so only one options
        // view is shown.
        AdOptionsView adOptionsView = new AdOptionsView(CategoryVideoActivity.this, nativeBannerAd, nativeAdLayout);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        TextView sponsouredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
        AdIconView nativeAdIconView = adView.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
        // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
        // call to action.
        nativeAdCallToAction.setVisibility(nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
        sponsouredLabel.setText(nativeBannerAd.getSponsoredTranslation());

        // Register views
        List<View> clickable = new ArrayList<>();
        // Only the title and the call-to-action button are passed as clickable views; the icon
        // view is passed separately as the ad's icon.
        clickable.add(nativeAdTitle);
        clickable.add(nativeAdCallToAction);
        nativeBannerAd.registerViewForInteraction(adView, nativeAdIconView, clickable);
    }

    /**
     * Requests an interstitial and shows it as soon as it loads, so it appears over this screen
     * without any user action; any exception during setup is printed and the screen carries on.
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

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // Reapplies the toolbar title each time the activity comes back to the foreground.
        Methods.toolbar(activity, getResources().getString(R.string.categoryVideo));
    }

    /**
     * Requires SplashActivity.listCategory to hold at least one entry, because the grid is seeded
     * from the category at index 0.
     */
    public void loadData() {
        linearLayoutManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        rvCategory.setLayoutManager(linearLayoutManager);
        categoryAdapter = new CategoryAdapter(activity, SplashActivity.listCategory, new CategoryAdapter.CustomItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Names stored with %20 have it turned back into spaces before being sent as the
                // category extra; for example, Love%20Status becomes Love Status.
                String catName = SplashActivity.listCategory.get(position).getName().replaceAll("%20", " ");
                Intent intent = new Intent(activity, CategoryVideoListActivity.class);
                intent.putExtra("category", catName);
                startActivity(intent);
            }
        });
        rvCategory.setAdapter(categoryAdapter);

        Methods.progressDialogShow(activity);
        // Uses the same %20 conversion as the click handler; the first category's videos fill the
        // grid on this screen.
        Methods.firebaseVideoStatus(activity, SplashActivity.listCategory.get(0).getName().replaceAll("%20", " "), new Methods.FirebaseListener() {
            @Override
            public void onDataLoading(DataSnapshot dataSnapshot) {
                VideoStatusDetails details = new VideoStatusDetails();
                details.setName(dataSnapshot.child("name").getValue().toString());
                details.setThumbUrl(dataSnapshot.child("thumbUrl").getValue().toString());
                details.setVideoUrl(dataSnapshot.child("videoUrl").getValue().toString());
                list.add(details);
            }

            @Override
            public void onDataLoaded() {
                // The grid is built only after all records are in list, so the shuffle in
                // setRecyclerView covers the whole set.
                setRecyclerView(list);
                Methods.progressDialogClose();
            }
        });
    }

    /**
     * The caller passes the same list this activity holds, so loadedVideos and list are one
     * object.
     */
    public void setRecyclerView(final Collection<? extends VideoStatusDetails> loadedVideos) {
        // Eight spans with most items taking four gives two columns: positions 0 to 5 fill three
        // rows of two, position 6 fills a row alone, positions 7 to 12 pair up again, and position
        // 13 takes a full row.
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
        // Shows the back-to-top image whenever item 0 is not fully on screen, and hides it once
        // item 0 is fully visible.
        rvVideoData.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // It is -1 when no item is fully visible, which also shows the button.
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
        // The single listener set here is held apart from the one added above, so both run on
        // every scroll.
        rvVideoData.setOnScrollListener(new ContinueScrollRecyclerView(gridLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // Captures the count before appending, so the notify call covers only the newly
                // added tail.
                int start = videoAdapter.getItemCount();
                // Because loadedVideos is list itself, each load-more call appends a copy of the
                // whole list. For example, 10 items become 20, then 40.
                list.addAll(loadedVideos);
                videoAdapter.notifyItemRangeInserted(start, videoAdapter.getItemCount() - start);
            }
        });

        imgTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rvVideoData.smoothScrollToPosition(0);
            }
        });

        // Shuffled before the adapter is created, so each visit shows a new order, and every
        // load-more copy repeats that shuffled order.
        Collections.shuffle(list);
        videoAdapter = new VideoStatusAdapter(activity, list);
        rvVideoData.setAdapter(videoAdapter);
    }
}
