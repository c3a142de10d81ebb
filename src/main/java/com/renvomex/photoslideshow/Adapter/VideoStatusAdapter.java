/*
 * Fills a two-column grid of video statuses in which every seventh slot shows a native ad from the
 * com.facebook.ads library. getItemViewType and getItemCount together place ad rows at positions
 * 6, 13, 20 and so on, and onBindViewHolder maps every other position back to a list index. Data
 * rows load a thumbnail with Glide and, when the device is online, open the player with the
 * video's name and URLs. Ad rows create and load a new NativeAd on each bind and keep it on their
 * holder, and inflateAd builds that ad's views into the row once it has loaded.
 */
package com.renvomex.photoslideshow.Adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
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
import com.renvomex.photoslideshow.Activity.VideoStatusPlayerActivity;
import com.renvomex.photoslideshow.CommonData.Methods;
import com.renvomex.photoslideshow.Model.VideoStatusDetails;
import com.renvomex.photoslideshow.R;

import java.util.ArrayList;
import java.util.List;

public class VideoStatusAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * View-type codes returned by getItemViewType; onCreateViewHolder and onBindViewHolder branch
     * on them.
     */
    private int ITEM_DATA = 0;
    private int ITEM_AD = 1;
    private Activity activity;
    private ArrayList<VideoStatusDetails> list;
    /**
     * Set to the ad created by the most recent ad-row bind, whichever row that was; each ad's
     * callback uses its own local copy instead.
     */
    private NativeAd nativeAd;
    /**
     * Overwritten by every inflateAd call, so it refers only to the last ad layout built.
     */
    private LinearLayout adView;

    public VideoStatusAdapter(Activity activity, ArrayList<VideoStatusDetails> list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_DATA) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_status, parent, false);
            return new ItemHolder(view);
        }
        else if (viewType == ITEM_AD) {
            // The ad row starts from an empty native container; its content appears only after
            // inflateAd runs on load.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_native_fb, parent, false);
            return new AdHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder1, @SuppressLint("RecyclerView") final int position) {
        int viewType = getItemViewType(position);

        if (viewType == ITEM_DATA) {
            final ItemHolder holder = (ItemHolder) holder1;
            // Every seventh slot is an ad, so position / 7 ad rows come before this one.
            final VideoStatusDetails details = list.get(position - position / 7);

            // The loading GIF shows as a thumbnail until the real image arrives, and the launcher
            // icon replaces it if the URL fails to load.
            Glide.with(activity)
                    .load(details.getThumbUrl())
                    .apply(new RequestOptions().centerCrop().error(R.drawable.ic_launcher))
                    .thumbnail(Glide.with(activity).load(R.drawable.ic_loading_gif))
                    .into(holder.imgVideoThumb);

            final String name = details.getName().replaceAll("%20", " ");
            holder.tvVideoName.setText(name);
            // A TextView only scrolls a marquee while it is selected, so a long name using marquee
            // ellipsizing would stay still without this.
            holder.tvVideoName.setSelected(true);

            holder.imgVideoThumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The player receives only URLs, not a local file, so it is opened only when
                    // connected; otherwise the no-internet dialog is shown.
                    if (Methods.isNetworkConnected()) {
                        Intent intent = new Intent(activity, VideoStatusPlayerActivity.class);
                        // If the player is already in the back stack, the activities above it are
                        // closed and that instance is reused.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("name", name);
                        intent.putExtra("thumbUrl", details.getThumbUrl());
                        intent.putExtra("videoUrl", details.getVideoUrl());
                        activity.startActivity(intent);
                    }
                    else {
                        Methods.dialogNoInternet(activity, false);
                    }

                }
            });

        } else if (viewType == ITEM_AD) {
            final AdHolder holder = (AdHolder) holder1;
            NativeAdLayout nativeAdLayout = holder.nativeAdLayout;

            // A new ad is created and requested every time an ad row is bound, including rebinding
            // after scrolling, and the row's previous ad is destroyed. Any exception is only
            // printed, and the row keeps its ad container as inflated.
            try {
                // Instantiate a NativeAd object.
                nativeAd = new NativeAd(activity, activity.getResources().getString(R.string.FBNative));
                // Captured so that the load callback inflates this very ad, even if another row's
                // bind has since replaced the shared field.
                final NativeAd rowAd = nativeAd;
                if (holder.nativeAd != null) {
                    holder.nativeAd.destroy();
                }
                // The holder owns its current ad, so the next bind of this holder can destroy it
                // before loading a replacement.
                holder.nativeAd = rowAd;
                NativeAdListener nativeAdListener = new NativeAdListener() {

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // Fills the layout captured at bind time; nothing is drawn until this
                        // callback runs.
                        inflateAd(rowAd, nativeAdLayout);
                    }


                    // Load errors are ignored, so a row whose ad never loads stays as the empty
                    // container.
                    @Override
                    public void onError(final Ad ad, final AdError adError) {
                    }

                    @Override
                    public void onAdClicked(final Ad ad) {
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        // Ad impression logged callback
                    }

                    @Override
                    public void onMediaDownloaded(Ad ad) {
                        // Native ad finished downloading all assets
                    }
                };

                nativeAd.setAdListener(nativeAdListener);
                nativeAd.loadAd();

            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }

    private void inflateAd(NativeAd nativeAd, NativeAdLayout nativeAdLayout) {
        try {
            // Clears any earlier click registration before registering again on the new views
            // below.
            nativeAd.unregisterView();

            LayoutInflater inflater = LayoutInflater.from(activity);
            // Add the Ad view into the ad container.
            adView = (LinearLayout) inflater.inflate(R.layout.native_ad_layout_1, nativeAdLayout, false);
            // Emptied first so repeated loads into the same row replace the ad view instead of
            // stacking several.
            nativeAdLayout.removeAllViews();
            nativeAdLayout.addView(adView);


            // Add the AdChoices icon
            LinearLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
            // The AdChoices control is built from the ad and its layout, then placed first in its
            // container after that container is cleared.
            AdOptionsView adOptionsView = new AdOptionsView(activity, nativeAd, nativeAdLayout);
            adChoicesContainer.removeAllViews();
            adChoicesContainer.addView(adOptionsView, 0);

            // Create native UI using the ad metadata.
            AdIconView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
            TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
            MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
            TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
            TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
            TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
            Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

            // Set the Text.
            nativeAdTitle.setText(nativeAd.getAdvertiserName());
            nativeAdBody.setText(nativeAd.getAdBodyText());
            nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
            // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift
            // between ads with and without a call to action.
            nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
            nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
            sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

            // Register the Title and CTA button to listen for clicks.
            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(nativeAdTitle);
            clickableViews.add(nativeAdCallToAction);


            // The whole adView is registered together with the media and icon views, but only the
            // title and the button are listed as clickable.
            nativeAd.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon, clickableViews);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // One ad row follows every six data rows.
        return list.size() + list.size() / 6;
    }

    @Override
    public int getItemViewType(int position) {
        // Every seventh item is a native ad
        if ((position % 7)==6) {
            // Positions 6, 13, 20, … are ad rows. They are counted on top of list.size(), so
            // every list entry is still bound as a data row.
            return ITEM_AD;
        } else {
            return ITEM_DATA;
        }
    }

    public class ItemHolder extends RecyclerView.ViewHolder {

        public LinearLayout llMain;
        public ImageView imgVideoThumb;
        public TextView tvVideoName;

        public ItemHolder(View itemView) {
            super(itemView);

            llMain = itemView.findViewById(R.id.llMain);
            imgVideoThumb = itemView.findViewById(R.id.imgVideoThumb);
            tvVideoName = itemView.findViewById(R.id.tvVideoName);

            // Each cell is sized from the full screen, not from the RecyclerView, so the grid
            // assumes it spans the whole screen width.
            int recentWidth = itemView.getResources().getDisplayMetrics().widthPixels;
            int recentHeight = itemView.getResources().getDisplayMetrics().heightPixels;

            int space = itemView.getResources().getDimensionPixelSize(R.dimen.dp1);
            // Two columns wide, 2.5 items per screen height
            recentWidth = (recentWidth - ((space))) / 2;
            recentHeight = (int) ((recentHeight - space) / 2.5);

            // The inflated layout's params are changed in place before the view is attached, so
            // the sizes apply when the row is first laid out.
            llMain.getLayoutParams().width = recentWidth;
            llMain.getLayoutParams().height = recentHeight;
        }
    }

    public class AdHolder extends RecyclerView.ViewHolder {

        public TextView tvLabel;
        public NativeAdLayout nativeAdLayout;
        /**
         * Package-private and only set by onBindViewHolder; it is null until the holder is first
         * bound.
         */
        NativeAd nativeAd;

        AdHolder(View view) {
            super(view);
            tvLabel = view.findViewById(R.id.tvLabel);
            nativeAdLayout = view.findViewById(R.id.nativeAdLayout);
        }
    }

}
