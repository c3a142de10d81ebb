/*
 * Builds a mixed list for RecyclerView: template rows built from ParticleVideoDetails, plus a
 * native-ad row at every position p where p % 7 == 6. A position maps to a list index by
 * subtracting the ad rows before it. The same mapping drives binding, thumbnail and lyric lookup,
 * and the index handed to CustomItemClickListener. The constructor copies the dashboard's shuffled
 * URL lists into per-adapter lists long enough to index by list position. Each ad row keeps its
 * own NativeAd in its AdHolder, replaces it on rebinding, and inflateAd fills the row when that ad
 * arrives.
 */
package com.renvomex.photoslideshow.Adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.renvomex.photoslideshow.Activity.DashboardActivity;
import com.renvomex.photoslideshow.Model.ParticleVideoDetails;
import com.renvomex.photoslideshow.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Particle video templates in a grid, with a native ad in every seventh slot. Thumbnails and lyric
 * images come from shuffled shared lists indexed like the list.
 */
public class ParticalVideoAdapter1 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    private ArrayList<ParticleVideoDetails> list;
    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder. Any other
     * value would give a null holder.
     */
    private int ITEM_DATA = 0;
    private int ITEM_AD = 1;
    CustomItemClickListener listener;
    /**
     * The most recently inflated ad view, overwritten by every inflateAd call.
     */
    private LinearLayout adView;
    /**
     * The most recently requested ad across all rows. Each row's own ad is kept in its AdHolder.
     */
    private NativeAd nativeAd;
    /**
     * Filled in the constructor to at least list.size() entries, so get(index) stays in range.
     */
    private ArrayList<String> listThumb = new ArrayList<>();
    /**
     * Lyric image URLs, filled by getLyric the same way getThumb fills listThumb.
     */
    private ArrayList<String> listLyric = new ArrayList<>();

    public ParticalVideoAdapter1(Activity activity, ArrayList<ParticleVideoDetails> list, CustomItemClickListener listener) {
        this.activity = activity;
        this.list = list;
        this.listener = listener;
        // Must run after list is assigned, because both fills loop until they reach list.size().
        getThumb();
        getLyric();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == ITEM_DATA) {
            // Template rows use item_particle_video and ad rows use item_native_fb.
            viewHolder = new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_particle_video, parent, false));
        } else if (viewType == ITEM_AD) {
            viewHolder = new AdHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_native_fb, parent, false));
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Recomputed from position, so the cast below matches the holder that onCreateViewHolder
        // made for this type.
        final int itemViewType = getItemViewType(position);
        if (itemViewType == ITEM_DATA) {
            final ItemHolder itemHolder = (ItemHolder) holder;
            // Every seventh slot is an ad, so position / 7 ad rows come before this one.
            final int index = position - position / 7;
            // Position 8 gives 8 - 1 = 7, the eighth template, because row 6 was an ad.
            final ParticleVideoDetails particleVideoDetails = list.get(index);

            // A video URL that looks like a web address uses the shuffled thumbnail and lyric
            // images. Anything else is loaded directly as the thumbnail, and the lyric views are
            // hidden.
            final Pattern URL_PATTERN = Pattern.compile("^((https?|ftp)://|(www|ftp)\\.)?[a-z0-9-]+(\\.[a-z0-9-]+)+([/?].*)?$");
            final Matcher m = URL_PATTERN.matcher(particleVideoDetails.getVideoUrl());
            if (m.find()) {
                // A loading GIF shows until the image arrives, and the launcher icon replaces a
                // failed load.
                Glide.with(activity).load(listThumb.get(index))
                        .apply(new RequestOptions().centerCrop().error(R.mipmap.ic_launcher))
                        .thumbnail(Glide.with(activity).load(R.drawable.ic_loading_gif))
                        .into(itemHolder.imgThumbnail);

                // A transparent placeholder keeps the lyric slot blank until its image loads.
                Glide.with(activity).load(listLyric.get(index))
                        .thumbnail(Glide.with(activity).load(R.drawable.ic_box_transparent))
                        .into(itemHolder.imgLyrics);

                String lyric = particleVideoDetails.getName().replaceAll("%20", " ");
                itemHolder.tvTitle.setText(lyric);
                // Visibility is set in both branches because a recycled holder may come from
                // either branch.
                itemHolder.imgLyrics.setVisibility(View.VISIBLE);
                itemHolder.tvLyrics.setVisibility(View.VISIBLE);
                // The lyric text also turns underscores into spaces. The title keeps them.
                itemHolder.tvLyrics.setText(lyric.replaceAll("_", " "));
            } else {
                Glide.with(activity).load(particleVideoDetails.getVideoUrl())
                        .apply(new RequestOptions().centerCrop().error(R.mipmap.ic_launcher))
                        .thumbnail(Glide.with(activity).load(R.drawable.ic_loading_gif))
                        .into(itemHolder.imgThumbnail);

                // The raw name is shown here, without %20 decoding.
                itemHolder.tvTitle.setText(particleVideoDetails.getName());

                itemHolder.imgLyrics.setVisibility(View.GONE);
                itemHolder.tvLyrics.setVisibility(View.GONE);
            }

            itemHolder.llMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition reports the row's current position rather than the one
                    // captured at bind. The listener gets the item's index in the list.
                    int layoutPosition = itemHolder.getLayoutPosition();
                    // A tap on layout position 15 reports 15 - 2 = 13.
                    listener.onItemClick(v, layoutPosition - layoutPosition / 7);
                }
            });
        } else if (itemViewType == ITEM_AD) {
            final AdHolder adHolder = (AdHolder) holder;
            // Only a missing placement-id string resource is caught here.
            try {
                // A new ad is requested on every bind of an ad row, and the row's previous ad is
                // destroyed. The layout is filled only in onAdLoaded, so after an error the row
                // keeps its previous content.
                nativeAd = new NativeAd(activity, activity.getResources().getString(R.string.FBNative));
                // Captured so the callback fills this row with the ad it asked for, even after the
                // nativeAd field points to a newer one.
                final NativeAd rowAd = nativeAd;
                if (adHolder.nativeAd != null) {
                    adHolder.nativeAd.destroy();
                }
                adHolder.nativeAd = rowAd;
                nativeAd.setAdListener(new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) {
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        inflateAd(rowAd, adHolder.nativeAdLayout);
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }
                });
                nativeAd.loadAd();
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Binds one loaded ad to a row's NativeAdLayout. It unregisters the ad's earlier views,
     * inflates native_ad_layout_1 into the cleared row, adds the ad-options view, copies the text
     * fields and registers the views for interaction. Any exception is printed and can leave the
     * row partly filled.
     */
    private void inflateAd(NativeAd nativeAd, NativeAdLayout nativeAdLayout) {
        try {
            // Releases views registered earlier before this ad is bound to a new layout.
            nativeAd.unregisterView();
            LayoutInflater inflater = LayoutInflater.from(activity);
            adView = (LinearLayout) inflater.inflate(R.layout.native_ad_layout_1, nativeAdLayout, false);
            // Cleared first so repeated loads into the same row don't stack ad views.
            nativeAdLayout.removeAllViews();
            nativeAdLayout.addView(adView);

            LinearLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
            // Inserted at index 0 after clearing the container, so only one options view is shown.
            AdOptionsView adOptionsView = new AdOptionsView(activity, nativeAd, nativeAdLayout);
            adChoicesContainer.removeAllViews();
            adChoicesContainer.addView(adOptionsView, 0);

            AdIconView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
            TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
            MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
            TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
            TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
            TextView nativeAdSponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
            Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

            // The title view shows the advertiser's name.
            nativeAdTitle.setText(nativeAd.getAdvertiserName());
            nativeAdBody.setText(nativeAd.getAdBodyText());
            nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
            nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
            nativeAdSponsoredLabel.setText(nativeAd.getSponsoredTranslation());

            // Only the title and call-to-action respond to clicks. Media and icon are passed
            // separately.
            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(nativeAdTitle);
            clickableViews.add(nativeAdCallToAction);

            nativeAd.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon, clickableViews);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // One ad row follows every six data rows, so every entry of the list is bound as data.
        return list.size() + list.size() / 6;
    }

    // Every seventh row shows a native ad
    @Override
    public int getItemViewType(int position) {
        // Zero-based positions 6, 13, 20 and so on hold ads.
        if (position % 7 == 6) {
            return ITEM_AD;
        } else {
            return ITEM_DATA;
        }
    }

    /**
     * Receives the list index of the tapped template, not the adapter position.
     */
    public interface CustomItemClickListener {
        public void onItemClick(View v, int position);
    }

    /**
     * Holds one template cell's views and sizes the cell from the screen size when created.
     */
    public class ItemHolder extends RecyclerView.ViewHolder {

        public LinearLayout llMain;
        public ImageView imgThumbnail;
        public ImageView imgLyrics;
        public TextView tvTitle;
        public TextView tvLyrics;

        public ItemHolder(View view) {
            super(view);

            llMain = view.findViewById(R.id.llMain);
            tvTitle = view.findViewById(R.id.tvTitle);
            imgThumbnail = view.findViewById(R.id.imgThumbnail);
            imgLyrics = view.findViewById(R.id.imgLyrics);
            tvLyrics = view.findViewById(R.id.tvLyrics);

            // Sizes each cell to half the screen width and 1/2.5 of its height, less a dp1 margin.
            // For example, on 1080x1920 with a 3 px margin: width (1080-3)/2 = 538, height
            // (1920-3)/2.5 = 766.
            int totalWidth = itemView.getResources().getDisplayMetrics().widthPixels;
            int totalHeight = itemView.getResources().getDisplayMetrics().heightPixels;
            int margin = itemView.getResources().getDimensionPixelSize(R.dimen.dp1);
            int marginHeight = totalHeight - margin;

            int width = ((totalWidth - margin) / 2);
            int height = ((int) (marginHeight / 2.5));

            llMain.getLayoutParams().width = width;
            llMain.getLayoutParams().height = height;
        }
    }

    /**
     * Holds an ad row's NativeAdLayout, which inflateAd fills, together with the ad the row
     * currently shows.
     */
    public class AdHolder extends RecyclerView.ViewHolder {
        public TextView tvLabel;
        public NativeAdLayout nativeAdLayout;
        /**
         * The ad currently tied to this row. onBindViewHolder destroys it before assigning the
         * next one.
         */
        NativeAd nativeAd;

        AdHolder(View v) {
            super(v);
            tvLabel = v.findViewById(R.id.tvLabel);
            nativeAdLayout = v.findViewById(R.id.nativeAdLayout);
        }
    }

    /**
     * Fills listThumb from DashboardActivity.listThumbs. The constructor calls it before any bind
     * takes place.
     */
    public void getThumb() {
        // Shuffles the shared static list in place, so its order changes for every other user. The
        // whole list is appended until the count reaches list.size(): 5 thumbs for 12 items gives
        // 15.
        Collections.shuffle(DashboardActivity.listThumbs);
        while (list.size() > listThumb.size()) {
            listThumb.addAll(DashboardActivity.listThumbs);
        }
        System.out.println("SSS-->" + listThumb.size());
    }

    /**
     * Fills listLyric from DashboardActivity.listLyrics in the same way.
     */
    public void getLyric() {
        // Shuffled independently of the thumbnails, so thumbnail and lyric image pairs vary.
        Collections.shuffle(DashboardActivity.listLyrics);
        while (list.size() > listLyric.size()) {
            listLyric.addAll(DashboardActivity.listLyrics);
        }
        System.out.println("SSS-->" + listLyric.size());
    }
}
