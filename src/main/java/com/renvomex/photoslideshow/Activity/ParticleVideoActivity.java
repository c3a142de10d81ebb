/*
 * Shows particle video templates grouped by category, with a horizontal category strip above a
 * grid of videos, both filled from Firebase through Methods.firebaseParticle. Categories are
 * fetched once and kept in SplashActivity's static list and flag; loadData then fetches the first
 * category's videos into list, shuffles them and binds the grid. Search text rebuilds listTemp
 * from list, and the filter dialog reshuffles list; each case binds a new adapter whose taps open
 * VideoPreviewActivity with the item's name, video URL and theme URL. A Facebook native banner and
 * an AdMob interstitial are requested on creation, and PRDownloader work is cancelled on pause.
 */
package com.renvomex.photoslideshow.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.downloader.PRDownloader;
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
import com.renvomex.photoslideshow.Adapter.ParticalVideoAdapter1;
import com.renvomex.photoslideshow.CommonData.Methods;
import com.renvomex.photoslideshow.Model.CategoryDetails;
import com.renvomex.photoslideshow.Model.ParticleVideoDetails;
import com.renvomex.photoslideshow.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ParticleVideoActivity extends AppCompatActivity {

    private ImageView imgBack, imgSearch, imgFilter;
    private EditText etSearch;
    private RecyclerView rvCategory, rvVideoData;

    /**
     * True while the search box is in edit mode; it tells the search icon, which is then shown as
     * a back arrow, to leave that mode instead of doing nothing.
     */
    private boolean isEnable = false;
    private Activity activity;

    private LinearLayoutManager linearLayoutManager;
    private CategoryAdapter categoryAdapter;

    private GridLayoutManager gridLayoutManager;
    private ParticalVideoAdapter1 particalVideoAdapter;

    private NativeBannerAd nativeBannerAd;
    private NativeAdLayout nativeAdLayout;
    private LinearLayout adView;

    /**
     * Search results, rebuilt from list on every text change; the search adapter's click handler
     * indexes into this list, not into list.
     */
    private ArrayList<ParticleVideoDetails> listTemp = new ArrayList<>();
    /**
     * All videos of the first category, appended as Firebase snapshots arrive and reordered by
     * each shuffle.
     */
    private ArrayList<ParticleVideoDetails> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_particle_video);

        activity = ParticleVideoActivity.this;

        // Both ad requests start before the views are looked up, so their callbacks may arrive at
        // any later point in the activity's life.
        facebookNativeBanner();
        AdmobInterstitial();

        imgBack = findViewById(R.id.imgBack);
        imgSearch = findViewById(R.id.imgSearch);
        imgFilter = findViewById(R.id.imgFilter);
        etSearch = findViewById(R.id.etSearch);
        rvCategory = findViewById(R.id.rvCategory);
        rvVideoData = findViewById(R.id.rvVideoData);

        // Keeps the keyboard closed on entry even though the layout holds an EditText.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Tapping the field enters search mode: the cursor becomes visible and the search icon
        // turns into a back arrow.
        etSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etSearch.requestFocus();
                etSearch.setCursorVisible(true);
                imgSearch.setImageResource(R.drawable.ic_back);
                isEnable = true;
            }
        });

        imgSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside search mode the icon tap has no effect.
                if (isEnable) {
                    // Clearing the text fires afterTextChanged, which rebuilds listTemp with every
                    // item because each name contains the empty string, so the full grid returns.
                    etSearch.setText("");
                    etSearch.setCursorVisible(false);
                    imgSearch.setImageResource(R.drawable.ic_search);
                    hideKeyboard();
                    isEnable = false;
                }
            }
        });

        imgFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterDialog();
            }
        });

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Matching is a case-insensitive substring test against the whole query; for
                // example typing "Love" keeps an item named "lovely heart" and drops "Birthday".
                listTemp.clear();

                for (int i = 0; i < list.size(); i++) {
                    String imgName = list.get(i).getName().toLowerCase();
                    String typeName = s.toString().toLowerCase();

                    if (imgName.contains(typeName)) {
                        listTemp.add(list.get(i));
                    }
                }

                // A new adapter is bound on each keystroke; the grid's layout manager from
                // loadData stays in place, so the span pattern restarts from the first result.
                particalVideoAdapter = new ParticalVideoAdapter1(activity, listTemp, new ParticalVideoAdapter1.CustomItemClickListener() {
                    @Override
                    public void onItemClick(View v, int position) {
                        Intent intent = new Intent(activity, VideoPreviewActivity.class);
                        // Every "%20" in the stored name becomes a space before it is passed on,
                        // e.g. "Happy%20Day" becomes "Happy Day".
                        intent.putExtra("name", listTemp.get(position).getName().replaceAll("%20", " "));
                        intent.putExtra("videoUrl", listTemp.get(position).getVideoUrl());
                        intent.putExtra("themeUrl", listTemp.get(position).getThemeUrl());
                        startActivity(intent);
                    }
                });
                rvVideoData.setAdapter(particalVideoAdapter);
                particalVideoAdapter.notifyDataSetChanged();
            }
        });

        try {
            // The static flag caches categories across activity instances, so Firebase is queried
            // for them only until one load completes.
            if (!SplashActivity.isParticleCategoryLoaded) {
                Methods.progressDialogShow(activity);
                Methods.firebaseParticle(activity, "Category", new Methods.FirebaseListener() {
                    @Override
                    public void onDataLoading(DataSnapshot dataSnapshot) {
                        CategoryDetails categoryDetails = new CategoryDetails();
                        categoryDetails.setName(dataSnapshot.child("name").getValue().toString());
                        categoryDetails.setIcon(dataSnapshot.child("icon").getValue().toString());
                        SplashActivity.listParticleCategory.add(categoryDetails);
                    }

                    @Override
                    public void onDataLoaded() {
                        // The flag is set only after all snapshots are handled, so a load left
                        // unfinished is retried next time the activity opens.
                        Methods.progressDialogClose();
                        SplashActivity.isParticleCategoryLoaded = true;
                        // loadData runs here, after the categories exist, because it reads the
                        // first category's name.
                        loadData();
                    }
                });
            } else {
                loadData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void facebookNativeBanner() {
        nativeBannerAd = new NativeBannerAd(this, getResources().getString(R.string.FbNativeBanner));
        NativeAdListener nativeAdListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ignores a callback for any ad other than the one this activity currently holds.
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

    private void inflateAd(NativeBannerAd nativeBannerAd) {
        // Clears any earlier view registration so the ad can be registered again on the freshly
        // inflated layout.
        nativeBannerAd.unregisterView();

        nativeAdLayout = findViewById(R.id.native_banner_ad_container);
        LayoutInflater inflater = LayoutInflater.from(ParticleVideoActivity.this);
        // Inflated without attaching, then added by hand, so the returned root is the LinearLayout
        // itself rather than the container.
        adView = (LinearLayout) inflater.inflate(R.layout.native_banner_ad_layout, nativeAdLayout, false);
        nativeAdLayout.addView(adView);

        RelativeLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(ParticleVideoActivity.this, nativeBannerAd, nativeAdLayout);
        adChoicesContainer.removeAllViews();
        // The AdChoices view replaces whatever the container held and is placed first.
        adChoicesContainer.addView(adOptionsView, 0);

        TextView advertiserName = adView.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
        AdIconView nativeAdIconView = adView.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
        // INVISIBLE rather than GONE keeps the button's space so the banner's layout does not
        // shift.
        nativeAdCallToAction.setVisibility(nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        advertiserName.setText(nativeBannerAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
        sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());

        // Only the title and the call-to-action button respond to clicks; the icon is passed
        // separately as the ad's icon view.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(advertiserName);
        clickableViews.add(nativeAdCallToAction);
        nativeBannerAd.registerViewForInteraction(adView, nativeAdIconView, clickableViews);
    }

    /**
     * Requires SplashActivity.listParticleCategory to hold at least one entry, since the grid is
     * filled from the category at index 0.
     */
    public void loadData() {
        linearLayoutManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        rvCategory.setLayoutManager(linearLayoutManager);

        categoryAdapter = new CategoryAdapter(activity, SplashActivity.listParticleCategory, new CategoryAdapter.CustomItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Category taps open ParticleVideoListActivity with the tapped category's name,
                // "%20" decoded to spaces.
                String cateName = SplashActivity.listParticleCategory.get(position).getName().replaceAll("%20", " ");
                Intent intent = new Intent(activity, ParticleVideoListActivity.class);
                intent.putExtra("category", cateName);
                startActivity(intent);
            }
        });
        rvCategory.setAdapter(categoryAdapter);

        // The dialog stays up until the video snapshots finish arriving, and is closed in
        // onDataLoaded.
        Methods.progressDialogShow(activity);

        String cateName = SplashActivity.listParticleCategory.get(0).getName().replaceAll("%20", " ");
        Methods.firebaseParticle(activity, cateName, new Methods.FirebaseListener() {
            @Override
            public void onDataLoading(DataSnapshot dataSnapshot) {
                ParticleVideoDetails particleVideoDetails = new ParticleVideoDetails();
                // Each snapshot needs "name", "themeUrl" and "videoUrl" children; list is only
                // appended to, so a second call of loadData would add the same videos again.
                particleVideoDetails.setName(dataSnapshot.child("name").getValue().toString());
                particleVideoDetails.setThemeUrl(dataSnapshot.child("themeUrl").getValue().toString());
                particleVideoDetails.setVideoUrl(dataSnapshot.child("videoUrl").getValue().toString());
                list.add(particleVideoDetails);
            }

            @Override
            public void onDataLoaded() {
                Methods.progressDialogClose();
                // Eight columns let a span of 4 fill half a row and 8 fill a whole one.
                gridLayoutManager = new GridLayoutManager(activity, 8);
                // Two items per row, every seventh item spans the full width
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // Positions 0 to 5 fill three rows of two; position 6 gives remainder 6
                        // and spans 8 columns; position 13 does the same, so the pattern repeats
                        // every seven items.
                        int remainder = position % 7;
                        switch (remainder) {
                            case 6:
                                return 8;
                        }

                        return 4;
                    }
                });
                rvVideoData.setLayoutManager(gridLayoutManager);

                // The shuffle happens before the adapter is created, so the first display already
                // shows a random order.
                Collections.shuffle(list);
                particalVideoAdapter = new ParticalVideoAdapter1(activity, list, new ParticalVideoAdapter1.CustomItemClickListener() {
                    @Override
                    public void onItemClick(View v, int position) {
                        Intent intent = new Intent(activity, VideoPreviewActivity.class);
                        // Positions come from the shuffled list, matching what the adapter shows.
                        intent.putExtra("name", list.get(position).getName().replaceAll("%20", " "));
                        intent.putExtra("videoUrl", list.get(position).getVideoUrl());
                        intent.putExtra("themeUrl", list.get(position).getThemeUrl());
                        startActivity(intent);
                    }
                });
                rvVideoData.setAdapter(particalVideoAdapter);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the foreground cancels every pending PRDownloader download, including any
        // started from other screens.
        PRDownloader.cancelAll();
    }

    public void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View v = activity.getCurrentFocus();
        // With no focused view a detached View is made so the call below has a non-null view to
        // take a window token from.
        if (v == null) {
            v = new View(activity);
        }
        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public void filterDialog() {
        // Theme_Light gives a full-screen dialog; the transparent background lets viewEmpty act as
        // a tap-outside area that closes it.
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Light);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_dialog_filter);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        final View viewEmpty = dialog.findViewById(R.id.viewEmpty);
        final ImageView imgRandom = dialog.findViewById(R.id.imgRandom);
        final ImageView imgPopular = dialog.findViewById(R.id.imgPopular);
        final ImageView imgLatest = dialog.findViewById(R.id.imgLatest);
        final ImageView imgOldest = dialog.findViewById(R.id.imgOldest);

        viewEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Each of the four options shuffles the list through randomData and then closes the
        // dialog.
        imgRandom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                randomData();
                dialog.dismiss();
            }
        });

        imgPopular.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                randomData();
                dialog.dismiss();
            }
        });

        imgLatest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                randomData();
                dialog.dismiss();
            }
        });

        imgOldest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                randomData();
                dialog.dismiss();
            }
        });
    }

    /**
     * Shuffles list in place and binds a new adapter on it; clicks index into list, so a search in
     * progress is replaced by the full, reshuffled set.
     */
    public void randomData() {
        Collections.shuffle(list);
        particalVideoAdapter = new ParticalVideoAdapter1(activity, list, new ParticalVideoAdapter1.CustomItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                Intent intent = new Intent(activity, VideoPreviewActivity.class);
                intent.putExtra("name", list.get(position).getName().replaceAll("%20", " "));
                intent.putExtra("videoUrl", list.get(position).getVideoUrl());
                intent.putExtra("themeUrl", list.get(position).getThemeUrl());
                startActivity(intent);
            }
        });
        rvVideoData.setAdapter(particalVideoAdapter);
        particalVideoAdapter.notifyDataSetChanged();
    }

    public void AdmobInterstitial() {
        try {
            // The interstitial is local to this method; the listener keeps it reachable until
            // loading ends.
            final InterstitialAd mInterstitialAdmob = new InterstitialAd(this);
            mInterstitialAdmob.setAdUnitId(getResources().getString(R.string.admobInterstitial));

            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAdmob.loadAd(adRequest);
            // The listener is attached after loadAd, and onAdLoaded shows the ad as soon as it
            // arrives, over whatever the screen is showing then.
            mInterstitialAdmob.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    mInterstitialAdmob.show();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {

                }

                @Override
                public void onAdOpened() {

                }

                @Override
                public void onAdLeftApplication() {

                }

                @Override
                public void onAdClosed() {

                }

                @Override
                public void onAdClicked() {

                }
            });
        } catch (Exception ex) {
            // Failures while setting up the request are only printed; the screen carries on
            // without the interstitial.
            System.out.println("" + ex.toString());
        }
    }
}
