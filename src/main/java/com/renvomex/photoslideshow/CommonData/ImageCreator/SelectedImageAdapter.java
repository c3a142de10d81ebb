/*
 * Binds each entry of AppController's selection list to an image loaded with Glide and a remove
 * mark whose visibility follows isExpanded. No copy is kept: the item count and the paths come
 * from the live list on every call, so adapter positions match the selection's indexes. A tap
 * removes the entry at the tapped position, reports the removal so RecyclerView can drop the row,
 * and passes the removed path to the listener.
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

/**
 * The images selected in AppController, in selection order. A tap removes that entry from the
 * selection, updates this list itself and then calls the listener.
 */
public class SelectedImageAdapter extends RecyclerView.Adapter<SelectedImageAdapter.ItemHolder> {

    /**
     * Set by the owner (with notifyDataSetChanged) while the list is shown in full; only then does
     * each image carry its remove mark.
     */
    public boolean isExpanded = false;

    private final Context context;
    private final AppController application;
    private OnItemClickListner<Object> listener;

    public SelectedImageAdapter(Context context) {
        this.context = context;
        application = AppController.getContext();
    }

    public void setOnItemClickListner(OnItemClickListner<Object> listener) {
        this.listener = listener;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_selected_image, parent, false));
    }

    @Override
    public void onBindViewHolder(final ItemHolder holder, int position) {
        // A path picked twice is two entries, each bound as its own row.
        Glide.with(context).load(application.getSelectedImages().get(position)).into(holder.imgImage);
        holder.tvRemove.setVisibility(isExpanded ? View.VISIBLE : View.GONE);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time: earlier removals shift the positions of the later images.
                int current = holder.getAdapterPosition();
                if (current == RecyclerView.NO_POSITION) {
                    return;
                }
                // The path is read before the removal so the listener can be told which image
                // went.
                String removed = application.getSelectedImages().get(current);
                // The list changes first and notifyItemRemoved follows, since RecyclerView expects
                // the data to have changed already when it is notified.
                application.removeSelectedImage(current);
                notifyItemRemoved(current);
                if (listener != null) {
                    listener.onItemClick(v, removed);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return application.getSelectedImages().size();
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {

        ImageView imgImage;
        TextView tvRemove;

        public ItemHolder(View view) {
            super(view);
            imgImage = view.findViewById(R.id.imgSelectedImage);
            tvRemove = view.findViewById(R.id.tvSelectedImageRemove);
        }
    }
}
