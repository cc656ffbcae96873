/*
 * Lists selectable images, each taken from a bitmap or a drawable resource, and keeps one of them
 * marked selected. Binding shows the overlay on the flagged item and wires the click handler. A
 * click on a different item moves the flag there, updates selectedIndex, passes the new index to
 * the optional listener and rebinds all rows. Images are set directly on the view, with no loading
 * library involved.
 */
package com.evvitra.spider.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import gameoffline.spidersolitaire.cardgames.R;

import java.util.List;

public class SelectionAdapter extends RecyclerView.Adapter<SelectionAdapter.SelectionViewHolder> {
    private List<SelectionItem> items;
    /**
     * Must index the item whose selected flag is true, since a click clears the flag only at this
     * index.
     */
    private int selectedIndex;

    private OnSelectionChangedListener itemSelectedListener;

    public SelectionAdapter(Context context, List<SelectionItem> items, int initialIndex) {
        this.items = items;
        this.selectedIndex = initialIndex;
    }

    @Override
    public void onBindViewHolder(SelectionViewHolder holder, int position) {
        SelectionItem item = items.get(position);
        holder.selectedOverlay.setVisibility(item.selected ? View.VISIBLE : View.GONE);

        // A bitmap takes precedence over a resource id. The id is used only when it is positive.
        if (item.bitmap != null) {
            holder.imageView.setImageBitmap(item.bitmap);
        } else if (item.imageRes > 0) {
            holder.imageView.setImageResource(item.imageRes);
        }

        holder.itemView.setOnClickListener(view -> onItemClicked(holder, view));
    }

    private void onItemClicked(SelectionViewHolder holder, View view) {
        // The position is read at click time rather than captured at bind time, so it follows
        // later changes to the list.
        int position = holder.getAdapterPosition();
        // Tapping the current selection again is ignored, and the listener is not called.
        if (position == selectedIndex) {
            return;
        }

        items.get(selectedIndex).selected = false;
        items.get(position).selected = true;

        selectedIndex = position;

        if (itemSelectedListener != null)
            itemSelectedListener.onSelectionChanged(holder.getAdapterPosition());

        // Rebinds every row so the previous item drops its overlay and the new one shows it.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public SelectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SelectionViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_selected, parent, false));
    }

    public void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
        itemSelectedListener = listener;
    }

    public interface OnSelectionChangedListener {
        public void onSelectionChanged(int index);
    }

    public static class SelectionViewHolder extends RecyclerView.ViewHolder {
        View selectedOverlay;
        ImageView imageView;

        public SelectionViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image_view);
            selectedOverlay = itemView.findViewById(R.id.iv_selected);
        }
    }

    public static class SelectionItem {
        int imageRes;
        boolean selected;
        /**
         * Optional. When it is null, the item falls back to imageRes.
         */
        Bitmap bitmap;

        public SelectionItem(Bitmap image, int imageRes, boolean selected) {
            this.bitmap = image;
            this.imageRes = imageRes;
            this.selected = selected;
        }
    }
}
