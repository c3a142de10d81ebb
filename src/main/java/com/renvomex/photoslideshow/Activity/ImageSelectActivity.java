/*
 * Lets the user pick photos for a slideshow from device albums and keeps the selection in the
 * shared AppController, so the selection lives beyond this screen. Three lists work together.
 * Tapping an album redraws the image grid. Tapping an image or a selected thumbnail redraws the
 * other list and the "Image(n)" count. A vertical sliding panel shows or hides the default layout
 * and switches the selected list between expanded and collapsed. Next needs at least three
 * selected images and either opens ImagePreviewActivity or, when started with EXTRA_FROM_PREVIEW,
 * returns RESULT_OK to its caller.
 */
package com.renvomex.photoslideshow.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.renvomex.photoslideshow.CommonData.AppController;
import com.renvomex.photoslideshow.CommonData.ImageCreator.AlbumAdapter;
import com.renvomex.photoslideshow.CommonData.ImageCreator.EmptyRecyclerView;
import com.renvomex.photoslideshow.CommonData.ImageCreator.ExpandIconView;
import com.renvomex.photoslideshow.CommonData.ImageCreator.ImageAlbumAdapter;
import com.renvomex.photoslideshow.CommonData.ImageCreator.OnItemClickListner;
import com.renvomex.photoslideshow.CommonData.ImageCreator.SelectedImageAdapter;
import com.renvomex.photoslideshow.CommonData.ImageCreator.VerticalSlidingPanel;
import com.renvomex.photoslideshow.CommonData.Methods;
import com.renvomex.photoslideshow.R;

public class ImageSelectActivity extends AppCompatActivity implements  VerticalSlidingPanel.PanelSlideListener,View.OnClickListener {

    /**
     * Default panel layout that onPanelSlide, onPanelCollapsed and onPanelExpanded show or hide.
     */
    private View parent;
    private VerticalSlidingPanel panel;
    private ExpandIconView mExpandIconView;
    private RecyclerView mRecyclerViewAlbum,mRecyclerViewImageAlbum;
    private EmptyRecyclerView rvSelectedImagesList;
    private Button btnNext;
    private Button btnClear;
    private SelectedImageAdapter selectedImageAdapter;
    private ImageAlbumAdapter albumImagesAdapter;
    private AlbumAdapter albumAdapter;
    private TextView tvImageCount;
    private AppController application;
    /**
     * Intent extra key; only its presence is checked, never its value.
     */
    public static final String EXTRA_FROM_PREVIEW = "extra_from_preview";
    /**
     * True when this screen was opened from the preview; Next and Back then return RESULT_OK
     * instead of opening a new preview or clearing the selection.
     */
    public boolean isFromPreview = false;
    private Activity activity;
    /**
     * Set in onPause and read in onResume, so the lists refresh only after a real pause and not on
     * the first resume after onCreate.
     */
    boolean isPause = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_select);

        activity = this;
        Methods.toolbar(activity, getResources().getString(R.string.selectImage));

        application = AppController.getContext();
        isFromPreview = getIntent().hasExtra(EXTRA_FROM_PREVIEW);
        init();
        addListner();

    }

    /**
     * Loads an AdMob interstitial with the ad unit id from resources and shows it from onAdLoaded,
     * so it appears only after loading succeeds; the other callbacks do nothing.
     */
    public  void AdmobInterstitial()
    {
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
        }
        catch (Exception e)
        {
            // Any exception while building or loading the ad is only printed, so the screen keeps
            // working without the ad.
            System.out.println(""+e.toString());
        }
    }

    private void init() {

        tvImageCount = findViewById(R.id.tvImageCount);
        mExpandIconView = findViewById(R.id.mExpandIconView);
        mRecyclerViewAlbum = findViewById(R.id.mRecyclerViewAlbum);
        mRecyclerViewImageAlbum = findViewById(R.id.mRecyclerViewImageAlbum);
        rvSelectedImagesList = findViewById(R.id.rvSelectedImagesList);
        panel = findViewById(R.id.overview_panel);
        // Only the header layout acts as the drag handle, and its touch events are passed on to
        // the panel.
        panel.setEnableDragViewTouchEvents(true);
        panel.setDragView(findViewById(R.id.mRelativeLayout_panle_header));
        panel.setPanelSlideListener(this);
        parent = findViewById(R.id.mLinearLayoutDefault_Panel);
        btnNext = findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this);
        btnClear = findViewById(R.id.btnClear);
        // All three adapters read the shared selection from AppController; their click listeners
        // are attached later in addListner.
        albumAdapter = new AlbumAdapter(this);
        albumImagesAdapter = new ImageAlbumAdapter(this);
        selectedImageAdapter = new SelectedImageAdapter(this);

        mRecyclerViewAlbum.setLayoutManager(new LinearLayoutManager(getApplicationContext(),LinearLayoutManager.HORIZONTAL,false));
        mRecyclerViewAlbum.setItemAnimator(new DefaultItemAnimator());
        mRecyclerViewAlbum.setAdapter(albumAdapter);

        // Album photos are shown in a four-column grid; the selected photos below use three
        // columns.
        mRecyclerViewImageAlbum.setLayoutManager(new GridLayoutManager(getApplicationContext(),4));
        mRecyclerViewImageAlbum.setItemAnimator(new DefaultItemAnimator());
        mRecyclerViewImageAlbum.setAdapter(albumImagesAdapter);

        rvSelectedImagesList.setLayoutManager(new GridLayoutManager(getApplicationContext(),3));
        rvSelectedImagesList.setItemAnimator(new DefaultItemAnimator());
        rvSelectedImagesList.setAdapter(selectedImageAdapter);
        // While no image is selected, the empty view is shown in place of the selected list.
        rvSelectedImagesList.setEmptyView(findViewById(R.id.mLinearLayoutList_Empty));

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The label format is "Image(n)", e.g. "Image(0)" for an empty selection and "Image(5)"
        // after five picks.
        tvImageCount.setText("Image(" + String.valueOf(application.getSelectedImages().size()) + ")");
    }

    private void addListner() {
        btnClear.setOnClickListener(this);
        // An album tap only redraws the image grid; the selection count is not touched here.
        albumAdapter.setOnItemClickListner(new OnItemClickListner<Object>() {
            @Override
            public void onItemClick(View view, Object t) {
                albumImagesAdapter.notifyDataSetChanged();
            }
        });

        // An image tap changes the shared selection, so the count and the selected list are both
        // refreshed.
        albumImagesAdapter.setOnItemClickListner(new OnItemClickListner<Object>() {
            @Override
            public void onItemClick(View view, Object t) {
                tvImageCount.setText("Image(" + String.valueOf(application.getSelectedImages().size()) + ")");
                selectedImageAdapter.notifyDataSetChanged();
            }
        });

        // A tap in the selected list also redraws the album grid, so both views reflect the same
        // shared selection.
        selectedImageAdapter.setOnItemClickListner(new OnItemClickListner<Object>() {
            @Override
            public void onItemClick(View view, Object t) {
                tvImageCount.setText("Image(" + String.valueOf(application.getSelectedImages().size()) + ")");
                albumImagesAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The selection may have changed while paused, so the count and both grids are redrawn.
        if (isPause) {
            isPause = false;
            tvImageCount.setText("Image(" + String.valueOf(application.getSelectedImages().size()) + ")");
            albumImagesAdapter.notifyDataSetChanged();
            selectedImageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPause = true;
    }

    /**
     * finish removes this screen from the back stack, so Back from the preview does not land here.
     */
    private void loadImageEdit() {
        startActivity(new Intent(this, ImagePreviewActivity.class));
        finish();
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        // The icon follows the slide offset directly, without animation.
        if (mExpandIconView != null) {
            mExpandIconView.setFraction(slideOffset, false);
        }
        // 0.005 is the switch point: an offset of 0.01 shows the default layout and 0.003 hides
        // it. Visibility is only set when it actually changes.
        if (slideOffset >= 0.005f) {
            if (parent != null) {
                if (parent.getVisibility() != View.VISIBLE) {
                    parent.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (parent != null) {
                if (parent.getVisibility() == View.VISIBLE) {
                    parent.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onPanelCollapsed(View panel) {
        if (parent != null) {
            parent.setVisibility(View.VISIBLE);
        }
        // The list is rebound so that every item picks up the new isExpanded value.
        selectedImageAdapter.isExpanded = false;
        selectedImageAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPanelExpanded(View panel) {
        if (parent != null) {
            parent.setVisibility(View.GONE);
        }
        selectedImageAdapter.isExpanded = true;
        selectedImageAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPanelAnchored(View panel) {
    }

    @Override
    public void onPanelShown(View panel) {
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded panel; only a second press leaves the screen.
        if (panel.isExpanded()) {
            panel.collapsePane();
        } else {
            // Coming from the preview, the selection is kept and handed back with RESULT_OK.
            if (isFromPreview) {
                setResult(RESULT_OK);
                finish();
            } else{
                // Otherwise the shared video image list and the selection are both cleared before
                // the normal back action.
                AppController.videoImages.clear();
                application.clearAllSelection();
                super.onBackPressed();
            }
        }
    }

    private void clearData() {
        // Removes by index from the last entry down, so each removal never shifts an index still
        // to be visited; with 4 images it removes 3, 2, 1 and then 0.
        for (int i = application.getSelectedImages().size() - 1; i >= 0; i--) {
            application.removeSelectedImage(i);
        }
        tvImageCount.setText("Image(" + String.valueOf(application.getSelectedImages().size()) + ")");
        selectedImageAdapter.notifyDataSetChanged();
        albumImagesAdapter.notifyDataSetChanged();
    }
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btnClear:
                clearData();
                break;

            case R.id.btnNext:

                // Three is the minimum: with 2 selected, only a toast is shown; with 3 or more the
                // flow continues.
                if (application.getSelectedImages().size() >= 3) {
                    // On a fresh start this opens the preview; when called from the preview, that
                    // screen just receives RESULT_OK.
                    if (!isFromPreview) {
                        loadImageEdit();
                    } else {
                        setResult(RESULT_OK);
                        finish();
                    }
                } else  {
                    Toast.makeText(this, "Select atleast 3 images to create video.", Toast.LENGTH_SHORT).show();

                }

                break;

            default: break;
        }
    }
}
