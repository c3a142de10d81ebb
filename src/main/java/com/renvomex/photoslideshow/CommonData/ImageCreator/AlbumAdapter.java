/*
 * Lists the album names taken from AppController when the adapter is built. Glide binds each row
 * to the album's newest image, and the row of the selected album is marked. A tap goes through
 * AppController.setSelectedFolder, so other lists that read the selected album see it once they
 * rebind. The whole list is then redrawn and the listener gets the album name.
 */
package com.renvomex.photoslideshow.CommonData.ImageCreator;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renvomex.photoslideshow.CommonData.AppController;
import com.renvomex.photoslideshow.R;

import java.util.ArrayList;

/**
 * The device's albums as read by AppController, each shown with its first (newest) image and its
 * name. The selected album is marked through the item's selected state. A tap selects the album
 * and passes its name to the listener.
 */
public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.ItemHolder> {

    private final Context context;
    /**
     * The selected album is held in this shared object, not in the adapter, which is how the image
     * list learns of it.
     */
    private final AppController application;
    /** Taken once: the albums are only read again by AppController.getFolderList(). */
    private final ArrayList<String> folders;
    /**
     * Optional; taps still change the selection without it.
     */
    private OnItemClickListner<Object> listener;

    public AlbumAdapter(Context context) {
        this.context = context;
        application = AppController.getContext();
        folders = application.getAllFolder();
    }

    public void setOnItemClickListner(OnItemClickListner<Object> listener) {
        this.listener = listener;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album, parent, false));
    }

    @Override
    public void onBindViewHolder(final ItemHolder holder, int position) {
        String folder = folders.get(position);
        // Images in the storage root have no bucket name.
        holder.tvAlbumName.setText(folder == null ? "" : folder);
        // TextUtils.equals treats two nulls as equal, so the unnamed album can be marked too.
        holder.itemView.setSelected(TextUtils.equals(folder, application.getSelectedFolder()));

        ArrayList<String> images = application.getImageByAlbum(folder);
        // Clearing the view for an empty album stops a recycled row from keeping the previous
        // album's image.
        if (images.isEmpty()) {
            Glide.with(context).clear(holder.imgAlbum);
        } else {
            Glide.with(context).load(images.get(0)).into(holder.imgAlbum);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time, since the bind-time position may be stale.
                int current = holder.getAdapterPosition();
                if (current == RecyclerView.NO_POSITION) {
                    return;
                }
                // folders is the adapter's own copy, so the name passed on is the one shown, even
                // if getFolderList() has run again since.
                String selected = folders.get(current);
                application.setSelectedFolder(selected);
                // The old and the new album both change their mark.
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onItemClick(v, selected);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    /**
     * Views are looked up once per row; the item_album layout must contain imgAlbum and
     * tvAlbumName.
     */
    public static class ItemHolder extends RecyclerView.ViewHolder {

        ImageView imgAlbum;
        TextView tvAlbumName;

        public ItemHolder(View view) {
            super(view);
            imgAlbum = view.findViewById(R.id.imgAlbum);
            tvAlbumName = view.findViewById(R.id.tvAlbumName);
        }
    }
}
