/*
 * Shows background thumbnails loaded through Glide and keeps exactly one entry marked selected.
 * Each bound row loads its resource image, cropped and rounded, and shows an overlay when its item
 * is flagged selected. Clicks go to onItemClicked, which moves the selected flag from the previous
 * index to the tapped one, reports the new index to the optional listener, and rebinds every row.
 * The item list is held by reference, so flag changes are visible to whoever passed it in.
 */
package com.evvitra.spider.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import gameoffline.spidersolitaire.cardgames.R;

import java.util.List;

public class BackgroundAdapter extends RecyclerView.Adapter<BackgroundAdapter.BackgroundViewHolder> {
    private Context context;
    private List<BackgroundItem> items;
    /**
     * Index of the item carrying the selected flag. initialIndex should match the flagged item,
     * because a click clears the flag only at this index.
     */
    private int selectedIndex;
    private RequestOptions glideOptions;

    private OnBackgroundSelectedListener itemSelectedListener;

    public BackgroundAdapter(Context context, List<BackgroundItem> items, int initialIndex) {
        this.context = context;
        this.items = items;
        this.selectedIndex = initialIndex;

        // One shared options object for every row: Glide sizes the image to 300 by 300 pixels,
        // center-crops it, then rounds its corners with a 16 pixel radius, in that order.
        glideOptions = new RequestOptions().override(300, 300)
                .transform(new CenterCrop(), new RoundedCorners(16));
    }

    @Override
    public void onBindViewHolder(BackgroundViewHolder holder, int position) {
        BackgroundItem item = items.get(position);
        holder.selectedOverlay.setVisibility(item.selected ? View.VISIBLE : View.GONE);

        Glide.with(context)
                .load(item.imageRes)
                .apply(glideOptions)
                .into(holder.imageView);

        // The position is read from the holder when tapped instead of being captured here, so it
        // stays correct after rows move.
        holder.itemView.setOnClickListener(view -> onItemClicked(holder, view));
    }

    private void onItemClicked(BackgroundViewHolder holder, View view) {
        int position = holder.getAdapterPosition();
        // Tapping the item that is already selected does nothing and does not call the listener.
        if (position == selectedIndex) {
            return;
        }

        items.get(selectedIndex).selected = false;
        items.get(position).selected = true;

        selectedIndex = position;

        if (itemSelectedListener != null)
            itemSelectedListener.onItemSelected(holder.getAdapterPosition());

        // A full rebind is needed because two rows change: the old row loses its overlay and the
        // new row gains it.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public BackgroundViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BackgroundViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_background, parent, false));
    }

    public void setOnItemSelectedListener(OnBackgroundSelectedListener listener) {
        itemSelectedListener = listener;
    }

    public interface OnBackgroundSelectedListener {
        public void onItemSelected(int index);
    }

    public static class BackgroundViewHolder extends RecyclerView.ViewHolder {
        View selectedOverlay;
        ImageView imageView;

        public BackgroundViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image_view);
            selectedOverlay = itemView.findViewById(R.id.iv_selected);
        }
    }

    public static class BackgroundItem {
        int imageRes;
        boolean selected;

        public BackgroundItem(Bitmap image, int imageRes, boolean selected) {
            this.imageRes = imageRes;
            this.selected = selected;
        }
    }
}
