package com.renvomex.photoslideshow.Adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.downloader.OnDownloadListener;
import com.downloader.OnProgressListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.renvomex.photoslideshow.Activity.DashboardActivity;
import com.renvomex.photoslideshow.Activity.RingtonePlayerActivity;
import com.renvomex.photoslideshow.CommonData.Methods;
import com.renvomex.photoslideshow.Model.AudioDetails;
import com.renvomex.photoslideshow.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists ringtones with a download-or-use action per row. A ringtone counts as downloaded only when
 * a file named after its title exists in the "Ringtone" directory; nothing else records it.
 */
public class RingtoneAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    RecyclerView mRecyclerView;
    private int ITEM_DATA = 0;
    private Activity activity;
    private ArrayList<AudioDetails> list;
    private MediaPlayer mediaPlayer;

    /**
     * One flag for the whole adapter, so at most one download runs at a time across all rows. It
     * is set just before a download starts and cleared in both the completion and error callbacks.
     * While it is true, every tap on any row only shows the wait toast.
     */
    private boolean isDownloading = false; // Track download status
    // The row whose download runs, or -1. A holder bound to it shows the progress.
    private int downloadingPosition = -1;

    // Track the previous position
    private int previousPosition = -1;

    public RingtoneAdapter(Activity activity, ArrayList<AudioDetails> list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType always returns ITEM_DATA, so the null return below is not reached.
        if (viewType == ITEM_DATA) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ringtone, parent, false);
            return new ItemHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder1, @SuppressLint("RecyclerView") final int position) {
        if (getItemViewType(position) == ITEM_DATA) {
            final ItemHolder holder = (ItemHolder) holder1;

            // The title is both the label and the file name: "My%20Tone" becomes "My Tone" and is
            // stored as "My Tone.mp3". Only "%20" is decoded; other escapes stay in the name.
            final String songTitle = list.get(position).getName().replaceAll("%20", " ");
            holder.tvTitle.setText(songTitle);

            // This path is built by concatenation, while the download passes the directory and the
            // file name separately. getPublicDirectory must therefore return a path ending in a
            // separator, or this check will not find the downloaded file.
            final String audioFile = Methods.getPublicDirectory("Ringtone") + songTitle + ".mp3";
            final File file = new File(audioFile);

            // Rows are recycled, so all four views are set in both branches. Leaving one out would
            // carry a previous row's progress or button state into this row.
            if (file.exists()) {
                holder.imgUse.setVisibility(View.VISIBLE); // Use the downloaded ringtone
                holder.progressBar.setVisibility(View.GONE); // Hide progress bar
                holder.tvPercentage.setVisibility(View.GONE); // Hide percentage text
                holder.imgDownload.setVisibility(View.GONE); // Hide download icon
            } else {
                boolean downloading = position == downloadingPosition;
                holder.imgUse.setVisibility(View.GONE); // Hide use button
                holder.progressBar.setVisibility(downloading ? View.VISIBLE : View.GONE); // Progress bar while downloading
                holder.tvPercentage.setVisibility(downloading ? View.VISIBLE : View.GONE); // Percentage text while downloading
                holder.imgDownload.setVisibility(downloading ? View.GONE : View.VISIBLE); // Download icon otherwise
            }

            holder.imgUse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The file exists at this point, but the player is still refused while any
                    // download is running.
                    if(isDownloading)
                    {
                        // Show a toast message when any other download is in progress
                        Toast.makeText(activity, "Please wait until another download is complete.", Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        // Start RingtonePlayerActivity when the use button is clicked
                        Intent intent = new Intent(activity, RingtonePlayerActivity.class);
                        intent.putExtra("ringtonePath", audioFile);
                        activity.startActivity(intent);
                    }

                }
            });

            // The bar's range matches the 0–100 percentage computed in onProgress. Resetting to 0
            // on each bind clears progress left by another row.
            holder.progressBar.setMax(100); // 100 maximum value for the progress value
            holder.progressBar.setProgress(0); // set default progress value is 0

            holder.llMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    AudioDetails audioDetails = list.get(position);

                    // The static counter lives in DashboardActivity and grows by one on every row
                    // tap.
                    DashboardActivity.ringtoneTapCount++;

                    // Both parity branches run the same steps. Each rebuilds the title and path
                    // from the tapped item, then opens the player if the file exists or downloads
                    // it otherwise.
                    if (DashboardActivity.ringtoneTapCount % 2 == 0) {
                        final String songTitle = audioDetails.getName().replaceAll("%20", " ");
                        holder.tvTitle.setText(songTitle);

                        final String audioFile = Methods.getPublicDirectory("Ringtone") + songTitle + ".mp3";
                        File file = new File(audioFile);

                        if(isDownloading)
                        {
                            // Show a toast message when any other download is in progress
                            Toast.makeText(activity, "Please wait until another download is complete.", Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            if (file.exists()) {
                                // Start RingtonePlayerActivity when ringtone already exists
                                Intent intent = new Intent(activity, RingtonePlayerActivity.class);
                                intent.putExtra("ringtonePath", audioFile);
                                activity.startActivity(intent);
                            } else {
                                holder.imgUse.setVisibility(View.GONE); // Hide use button
                                holder.progressBar.setVisibility(View.VISIBLE); // Show progress bar
                                holder.tvPercentage.setVisibility(View.VISIBLE); // Show percentage text
                                holder.imgDownload.setVisibility(View.GONE); // Hide download icon

                                // Set before the request starts so a second tap during the
                                // download is refused.
                                isDownloading = true; // Set downloading flag to true
                                downloadingPosition = position;

                                // when ringtone is not exist then it will called
                                PRDownloader.download(audioDetails.getMp3Url(), Methods.getPublicDirectory("Ringtone"), songTitle + ".mp3")
                                        .build()
                                        .setOnProgressListener(new OnProgressListener() {
                                            @Override
                                            public void onProgress(Progress progress) {
                                                // Multiplying before dividing keeps precision in
                                                // integer arithmetic. For 250,000 of 1,000,000 bytes
                                                // this gives 25,000,000 / 1,000,000 = 25, while
                                                // dividing first would stay 0 until the last byte.
                                                if (progress.totalBytes <= 0) {
                                                    return; // Unknown size, no percentage
                                                }
                                                long progressPercent = progress.currentBytes * 100 / progress.totalBytes;
                                                System.out.println(progressPercent);
                                                showProgress(position, progressPercent);
                                            }
                                        })
                                        .start(new OnDownloadListener() {
                                            @Override
                                            public void onDownloadComplete() {
                                                // Once the file is in place, the next tap on this
                                                // row opens the player instead of downloading. The
                                                // row is bound again, showing the use button.
                                                isDownloading = false;
                                                downloadingPosition = -1;
                                                notifyItemChanged(position);


                                            }

                                            @Override
                                            public void onError(com.downloader.Error error) {
                                                // Allow new downloads and show the download icon again
                                                isDownloading = false;
                                                downloadingPosition = -1;
                                                // Binding the row again also resets the bar to 0.
                                                notifyItemChanged(position);
                                            }
                                        });


                            }
                        }

                    }
                    else
                    {

                            final String songTitle = audioDetails.getName().replaceAll("%20", " ");
                            holder.tvTitle.setText(songTitle);

                            final String audioFile = Methods.getPublicDirectory("Ringtone") + songTitle + ".mp3";
                            File file = new File(audioFile);

                        // Same check and flow as the even-count branch above.
                        if(isDownloading)
                        {
                            // Show a toast message when any other download is in progress
                            Toast.makeText(activity, "Please wait until another download is complete.", Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            if (file.exists()) {
                                // Start RingtonePlayerActivity when ringtone already exists
                                Intent intent = new Intent(activity, RingtonePlayerActivity.class);
                                intent.putExtra("ringtonePath", audioFile);
                                activity.startActivity(intent);
                            } else {
                                // when ringtone is not exist then it will called
                                holder.imgUse.setVisibility(View.GONE); // Hide use button
                                holder.progressBar.setVisibility(View.VISIBLE); // Show progress bar
                                holder.tvPercentage.setVisibility(View.VISIBLE); // Show percentage text
                                holder.imgDownload.setVisibility(View.GONE); // Hide download icon

                                isDownloading = true; // Set downloading flag to true
                                downloadingPosition = position;

                                PRDownloader.download(audioDetails.getMp3Url(), Methods.getPublicDirectory("Ringtone"), songTitle + ".mp3")
                                        .build()
                                        .setOnProgressListener(new OnProgressListener() {
                                            @Override
                                            public void onProgress(Progress progress) {
                                                // Same integer percentage as the even-count branch:
                                                // currentBytes * 100 / totalBytes.
                                                if (progress.totalBytes <= 0) {
                                                    return; // Unknown size, no percentage
                                                }
                                                long progressPercent = progress.currentBytes * 100 / progress.totalBytes;
                                                System.out.println(progressPercent);
                                                showProgress(position, progressPercent);
                                            }
                                        })
                                        .start(new OnDownloadListener() {
                                            @Override
                                            public void onDownloadComplete() {

                                                isDownloading = false;
                                                downloadingPosition = -1;
                                                notifyItemChanged(position); // Shows the use button


                                            }

                                            @Override
                                            public void onError(com.downloader.Error error) {
                                                // Allow new downloads and show the download icon again
                                                isDownloading = false;
                                                downloadingPosition = -1;
                                                notifyItemChanged(position);
                                            }
                                        });

                            }
                        }

                    }

                }
            });
        }

    }

    /**
     * Shows a download's percentage on the row now bound to its position, if one is laid out.
     * Scrolling may have handed the holder that started it to another ringtone.
     */
    private void showProgress(int position, long progressPercent) {
        ItemHolder row = (ItemHolder) mRecyclerView.findViewHolderForAdapterPosition(position);
        if (row != null) {
            row.tvPercentage.setText(String.valueOf(progressPercent) + "%");
            row.progressBar.setProgress((int) progressPercent);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        return ITEM_DATA;
    }

    public class ItemHolder extends RecyclerView.ViewHolder {
        public LinearLayout llMain;
        public ImageView imgThumbnail, imgUse, imgDownload;
        public TextView tvTitle;
        public ProgressBar progressBar;
        public TextView tvPercentage;

        public ItemHolder(View itemView) {
            super(itemView);

            llMain = itemView.findViewById(R.id.llMain);
            imgThumbnail = itemView.findViewById(R.id.imgThumbnail);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            imgUse = itemView.findViewById(R.id.imgUse);
            progressBar = itemView.findViewById(R.id.progressBar);
            tvPercentage = itemView.findViewById(R.id.tvPercentage);
            imgDownload = itemView.findViewById(R.id.imgDownload);
        }
    }
}
