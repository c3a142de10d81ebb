/*
 * Binds the images of the album selected in AppController, loaded with Glide, each with a count of
 * how often its path occurs in the selection. A tap appends the path to the selection, rebinds
 * just that item to refresh its badge and then tells the listener. The image list is not stored
 * here: every call fetches it through AppController, so the adapter follows whichever album is
 * selected.
 */
package com.renvomex.photoslideshow.CommonData.ImageCreator;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renvomex.photoslideshow.CommonData.AppController;
import com.renvomex.photoslideshow.R;

import java.util.Collections;
import java.util.List;

/**
 * The images of the album selected in AppController. Every tap adds the image to the selection
 * once more (an image may be picked several times), and a badge on each image shows how many
 * times it is in the selection, hidden when it is not.
 */
public class ImageAlbumAdapter extends RecyclerView.Adapter<ImageAlbumAdapter.ItemHolder> {

    private final Context context;
    private final AppController application;
    private OnItemClickListner<Object> listener;

    public ImageAlbumAdapter(Context context) {
        this.context = context;
        application = AppController.getContext();
    }

    public void setOnItemClickListner(OnItemClickListner<Object> listener) {
        this.listener = listener;
    }

    /** Read on every call, so a change of album only needs notifyDataSetChanged. */
    private List<String> images() {
        // An album missing from the map, including a null selection with no such key, yields an
        // empty list, so getItemCount() returns 0 instead of failing.
        return application.getImageByAlbum(application.getSelectedFolder());
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album_image, parent, false));
    }

    @Override
    public void onBindViewHolder(final ItemHolder holder, int position) {
        String path = images().get(position);
        Glide.with(context).load(path).into(holder.imgImage);
        // Counts equal paths, so picking the same image three times shows 3. The whole selection
        // is scanned for every item bound.
        int count = Collections.frequency(application.getSelectedImages(), path);
        holder.tvSelectedCount.setText(String.valueOf(count));
        holder.tvSelectedCount.setVisibility(count > 0 ? View.VISIBLE : View.GONE);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The holder's current position is used because position was fixed when the item
                // was bound.
                int current = holder.getAdapterPosition();
                if (current == RecyclerView.NO_POSITION) {
                    return;
                }
                String selected = images().get(current);
                application.addSelectedImage(selected);
                // Only this item is rebound, which is enough to refresh its badge.
                notifyItemChanged(current);
                if (listener != null) {
                    listener.onItemClick(v, selected);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return images().size();
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {

        ImageView imgImage;
        TextView tvSelectedCount;

        public ItemHolder(View view) {
            super(view);
            imgImage = view.findViewById(R.id.imgAlbumImage);
            tvSelectedCount = view.findViewById(R.id.tvAlbumImageCount);
        }
    }
}
