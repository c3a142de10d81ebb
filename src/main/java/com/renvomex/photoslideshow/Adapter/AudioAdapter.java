/*
 * Lists audio tracks and lets the user pick one, downloading it first if it is not already stored.
 * Each bind checks for the track's mp3 in the public ".Audio" directory and shows either the Use
 * button or the download control. A download goes through PRDownloader to that same file, and
 * progress is written to whichever row currently shows the item. Use, or a finished download,
 * stores the path in AppController.audioPath and finishes the activity. The isDownloading flag is
 * shared by all rows and allows only one download at a time.
 */
package com.renvomex.photoslideshow.Adapter;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.renvomex.photoslideshow.CommonData.AppController;
import com.renvomex.photoslideshow.CommonData.Methods;
import com.renvomex.photoslideshow.Model.AudioDetails;
import com.renvomex.photoslideshow.R;

import java.io.File;
import java.util.ArrayList;

public class AudioAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    private ArrayList<AudioDetails> list;
    /**
     * The only view type, because getItemViewType returns it for every position.
     */
    private int ITEM_DATA = 0;
    /**
     * Assigned in onAttachedToRecyclerView; the progress listener uses it to look up the row for a
     * position.
     */
    RecyclerView mRecyclerView;
    /**
     * Set when a download starts and cleared on completion or error; both click handlers check it,
     * so a running download blocks every row.
     */
    private boolean isDownloading = false;
    /** The row whose download runs, or -1. A holder bound to it shows the progress. */
    private int downloadingPosition = -1;
    private int previousPosition = -1;
    private MediaPlayer mediaPlayer;
    
    public AudioAdapter(Activity activity, ArrayList<AudioDetails> list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null only for a view type other than ITEM_DATA, which getItemViewType never
        // returns.
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == ITEM_DATA) {
            viewHolder = new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_audio, parent, false));
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final int itemViewType = getItemViewType(position);
        if (itemViewType == ITEM_DATA) {
            final ItemHolder itemHolder = (ItemHolder) holder;
            final AudioDetails audioDetails = list.get(position);

            // The decoded title serves as both the shown text and the file name, for example
            // "Happy%20Song" becomes "Happy Song" and the file "Happy Song.mp3".
            final String audioTitle = audioDetails.getName().replaceAll("%20", " ");
            itemHolder.tvTitle.setText(audioTitle);

            // The download at the start of the click handler saves to this same directory and
            // name, so after a successful download later binds find the file and show Use.
            final String audioFile = Methods.getPublicDirectory(".Audio") + audioTitle + ".mp3";
            File f = new File(audioFile);
            // Holders are recycled, so every branch sets all four visibilities; otherwise a row
            // could keep the state of the item it showed before.
            if (f.exists()) {
                itemHolder.btnUse.setVisibility(View.VISIBLE);
                itemHolder.progressBar.setVisibility(View.GONE);
                itemHolder.tvPercentage.setVisibility(View.GONE);
                itemHolder.llDownload.setVisibility(View.GONE);
            } else {
                // A missing file on the row that is downloading shows the progress views instead
                // of the download control.
                boolean downloading = position == downloadingPosition;
                itemHolder.btnUse.setVisibility(View.GONE);
                itemHolder.progressBar.setVisibility(downloading ? View.VISIBLE : View.GONE);
                itemHolder.tvPercentage.setVisibility(downloading ? View.VISIBLE : View.GONE);
                itemHolder.llDownload.setVisibility(downloading ? View.GONE : View.VISIBLE);
            }

            itemHolder.btnUse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Use is refused while any download runs, even a download on another row.
                    if (isDownloading) {
                        Toast.makeText(activity, "Please wait until another download is complete.", Toast.LENGTH_SHORT).show();
                    } else {
                        // The chosen path is handed back through a static field, and finishing the
                        // activity returns control to the screen that opened it.
                        AppController.audioPath = audioFile;
                        activity.finish();
                    }
                }
            });

            // Progress resets to 0 on each bind; for the downloading row it stays there until the
            // next progress callback updates it.
            itemHolder.progressBar.setMax(100);
            itemHolder.progressBar.setProgress(0);
            itemHolder.llDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isDownloading) {
                        Toast.makeText(activity, "Please wait until another download is complete.", Toast.LENGTH_SHORT).show();
                    } else {
                        // This holder switches to the progress views at once, before any progress
                        // callback arrives.
                        itemHolder.btnUse.setVisibility(View.GONE);
                        itemHolder.progressBar.setVisibility(View.VISIBLE);
                        itemHolder.tvPercentage.setVisibility(View.VISIBLE);
                        itemHolder.llDownload.setVisibility(View.GONE);
                        isDownloading = true;
                        // The position is the one captured at bind time; it is also used by the
                        // listeners below to find and refresh the row.
                        downloadingPosition = position;
                        PRDownloader.download(audioDetails.getMp3Url(), Methods.getPublicDirectory(".Audio"), audioTitle + ".mp3").build().setOnProgressListener(new OnProgressListener() {
                            @Override
                            public void onProgress(Progress progress) {
                                // Integer percentage, for example 512000 of 2048000 bytes gives
                                // 25. An unknown size (-1 or 0) gives none.
                                if (progress.totalBytes <= 0) {
                                    return;
                                }
                                long progressPercent = (progress.currentBytes * 100) / progress.totalBytes;
                                System.out.println(progressPercent);
                                // Scrolling may have handed the holder to another item, so the row
                                // now showing this one is used.
                                ItemHolder row = (ItemHolder) mRecyclerView.findViewHolderForAdapterPosition(position);
                                if (row != null) {
                                    row.tvPercentage.setText(String.valueOf(progressPercent) + "%");
                                    row.progressBar.setProgress((int) progressPercent);
                                }
                            }
                        }).start(new OnDownloadListener() {
                            @Override
                            public void onDownloadComplete() {
                                // Success takes the same path as Use, and the flag is cleared
                                // before the activity finishes.
                                AppController.audioPath = audioFile;
                                isDownloading = false;
                                activity.finish();
                            }

                            @Override
                            public void onError(com.downloader.Error error) {
                                // Allow another download after a failed one
                                isDownloading = false;
                                downloadingPosition = -1;
                                // Binding the row again restores the download row so the user can
                                // retry. Use stays hidden because no file was saved.
                                notifyItemChanged(position);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * The RecyclerView reference is kept here because the adapter is not otherwise handed one, and
     * the progress listener needs it.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
    }

    @Override
    public int getItemCount() {
        // One row for each entry in the list passed to the constructor.
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        return ITEM_DATA;
    }

    /**
     * Holds the views inflated from item_audio, looked up once per holder so that binds do not
     * search the layout again.
     */
    public class ItemHolder extends RecyclerView.ViewHolder {

        public ImageView imgThumbnail;
        public TextView tvTitle;
        public Button btnUse;
        public ProgressBar progressBar;
        public TextView tvPercentage;
        public LinearLayout llDownload;

        public ItemHolder(View view) {
            super(view);

            imgThumbnail = view.findViewById(R.id.imgThumbnail);
            tvTitle = view.findViewById(R.id.tvTitle);
            btnUse = view.findViewById(R.id.btnUse);
            progressBar = view.findViewById(R.id.progressBar);
            tvPercentage = view.findViewById(R.id.tvPercentage);
            llDownload = view.findViewById(R.id.llDownload);
        }
    }
}
