/*
 * Shows categories as rows, each with an icon loaded through Glide and a name with "%20" replaced
 * by spaces. A tap on a row passes the bound position to the CustomItemClickListener given in the
 * constructor. The adapter takes no other action on a tap and uses a single view type.
 */
package com.renvomex.photoslideshow.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renvomex.photoslideshow.Model.CategoryDetails;
import com.renvomex.photoslideshow.R;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    private ArrayList<CategoryDetails> list;
    private int ITEM_DATA = 0;
    /**
     * Called from every row's click handler without a null check, so it must be non-null.
     */
    CustomItemClickListener listener;

    public CategoryAdapter(Activity activity, ArrayList<CategoryDetails> list, CustomItemClickListener listener) {
        this.activity = activity;
        this.list = list;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == ITEM_DATA) {
            viewHolder = new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category, parent, false));
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final int itemViewType = getItemViewType(position);
        if (itemViewType == ITEM_DATA) {
            final ItemHolder itemHolder = (ItemHolder) holder;
            final CategoryDetails categoryDetails = list.get(position);

            // The loading GIF is shown as a thumbnail until the icon arrives, and into() replaces
            // any image left from a recycled row.
            Glide.with(activity).load(categoryDetails.getIcon())
                    .thumbnail(Glide.with(activity).load(R.drawable.ic_loading_gif))
                    .into(itemHolder.imgIcon);

            // For example, "Love%20Songs" is shown as "Love Songs".
            String title = categoryDetails.getName().replaceAll("%20", " ");
            itemHolder.tvName.setText(title);

            itemHolder.llMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the position captured at bind time, so the caller indexes its own
                    // copy of the list to find the category.
                    listener.onItemClick(v, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        return ITEM_DATA;
    }

    /**
     * Implemented by the adapter's owner to react to a row tap.
     */
    public interface CustomItemClickListener {
        public void onItemClick(View v, int position);
    }

    /**
     * Holds the views inflated from item_category; llMain is the row area that receives the tap.
     */
    public class ItemHolder extends RecyclerView.ViewHolder {

        public ImageView imgIcon;
        public TextView tvName;
        public LinearLayout llMain;

        public ItemHolder(View view) {
            super(view);

            llMain = view.findViewById(R.id.llMain);
            imgIcon = view.findViewById(R.id.imgIcon);
            tvName = view.findViewById(R.id.tvName);
        }
    }
}
