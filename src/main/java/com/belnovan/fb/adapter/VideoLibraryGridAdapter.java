/*
 * Binds video library items to grid cells, showing each title and loading the item's first image
 * URL as a bitmap through Glide. Every view type inflates the same cell layout, so header, footer
 * and normal items differ only in the type number reported. Long-pressing a cell marks it, adds
 * the item to the adapter's marked list and notifies the action listener. Tapping a marked cell or
 * its mark view clears the mark. Marks are kept in the adapter, so onBindViewHolder restores the
 * right mark when a recycled cell shows another item.
 */
package com.belnovan.fb.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.belnovan.fb.R;
import com.belnovan.fb.model.VideoLibraryItem;

import java.util.ArrayList;
import java.util.List;

public class VideoLibraryGridAdapter
        extends RecyclerView.Adapter<VideoLibraryGridAdapter.VideoLibraryViewHolder> {

    /**
     * Kept as the list passed in. Positions handed to the listeners index into this list.
     */
    private List<VideoLibraryItem> items;
    private Context context;
    private VideoLibraryClickListener clickListener;
    private VideoLibraryActionListener actionListener;
    // items whose cells are marked, so a rebound cell shows its own item's mark
    private final List<VideoLibraryItem> marked = new ArrayList<>();

    public VideoLibraryGridAdapter(Context context, List<VideoLibraryItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Header is checked before footer, so an item flagged as both reports type 1. Any other
        // item reports 2 unless it is a footer.
        if (items.get(position).isHeader()) {
            return 1;
        } else if (items.get(position).isFooter()) {
            return 3;
        } else {
            return 2;
        }
    }

    @Override
    public void onBindViewHolder(final VideoLibraryViewHolder holder, int position) {
        VideoLibraryItem item = items.get(position);
        holder.titleView.setText(item.getTitle());
        // List.contains compares with equals, so a recycled cell shows the mark only when its new
        // item is in marked.
        holder.selectView.setVisibility(marked.contains(item) ? View.VISIBLE : View.GONE);
        // Only exceptions thrown while the request is being set up reach this catch. Those without
        // a message are not logged.
        try {
            Glide.with(context)
                    .asBitmap()
                    .load(item.getImageUrl1())
                    .into(holder.imageView);
        } catch (Exception e) {
            if (e.getMessage() != null) {
                Log.d("VideoLibraryGridAdapter", e.getMessage());
            }
        }
    }

    /**
     * All four branches inflate video_library_item without attaching it to the parent, so the view
     * type never changes the cell.
     */
    @Override
    public VideoLibraryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout;
        View view;
        switch (viewType) {
            case 1:
                // header
                layout = R.layout.video_library_item;
                view = LayoutInflater.from(parent.getContext())
                        .inflate(layout, parent, false);
                break;
            case 2:
                // normal
                layout = R.layout.video_library_item;
                view = LayoutInflater.from(parent.getContext())
                        .inflate(layout, parent, false);
                break;
            case 3:
                // footer
                layout = R.layout.video_library_item;
                view = LayoutInflater.from(parent.getContext())
                        .inflate(layout, parent, false);
                break;
            default:
                layout = R.layout.video_library_item;
                view = LayoutInflater.from(parent.getContext())
                        .inflate(layout, parent, false);
        }
        return new VideoLibraryViewHolder(view, this);
    }

    // allows clicks events to be caught
    public void setClickListener(VideoLibraryClickListener videoLibraryClickListener) {
        this.clickListener = videoLibraryClickListener;
    }

    /**
     * The action listener receives long-press and deselect events. With none set, a long press
     * leaves no mark.
     */
    public void setActionListener(VideoLibraryActionListener videoLibraryActionListener) { this.actionListener = videoLibraryActionListener; }

    /**
     * A cell's mark is kept in the adapter's marked list, so a rebound view shows the mark of its
     * new item.
     */
    public static class VideoLibraryViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener{

        final TextView titleView;
        final ImageView imageView;
        final ImageView selectView;
        final VideoLibraryGridAdapter adapter;

        public VideoLibraryViewHolder(View itemView, VideoLibraryGridAdapter adapter) {
            super(itemView);
            titleView = itemView.findViewById(R.id.item_text);
            imageView = itemView.findViewById(R.id.thumb_view);
            selectView = itemView.findViewById(R.id.video_item_selected_view);
            this.adapter = adapter;
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            videoLibraryItemSelectedViewOnclickListener();
        }

        @Override
        public void onClick(View view) {
            // With no click listener set, the tap ends here before the mark check, so a marked
            // cell stays marked.
            if (adapter.clickListener == null) return;
            if (selectView.getVisibility() == View.VISIBLE) {
                selectView.setVisibility(View.GONE);
                adapter.marked.remove(adapter.items.get(getAdapterPosition()));
                adapter.actionListener.onItemDeselected(getAdapterPosition());
            } else {
                // Only itemView has this listener, so view is the cell's root. The image branch
                // runs only when that root is an ImageView.
                if (view instanceof ImageView) {
                    adapter.clickListener.onImageClicked(getAdapterPosition());
                } else {
                    adapter.clickListener.onItemClicked(getAdapterPosition());
                }
            }

        }

        @Override
        public boolean onLongClick(View v) {

            // The mark is shown first and withdrawn when no action listener exists. Returning true
            // consumes the long press, so Android fires no click for it.
            selectView.setVisibility(View.VISIBLE);

            if (adapter.actionListener == null) {
                selectView.setVisibility(View.GONE);
                return true;
            }

            // The item is stored rather than the position, so the mark follows it across recycled
            // cells.
            adapter.marked.add(adapter.items.get(getAdapterPosition()));
            if (v instanceof ImageView) {
                adapter.actionListener.onImageLongPressed(getAdapterPosition());
            } else {
                adapter.actionListener.onItemLongPressed(getAdapterPosition());
            }
            return true;
        }

        /**
         * The mark view's own handler clears a visible mark even when no click listener is set. A
         * tap on a hidden mark view does nothing.
         */
        private void videoLibraryItemSelectedViewOnclickListener() {
            selectView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int visibility = selectView.getVisibility();
                    if (visibility == View.VISIBLE) {
                        selectView.setVisibility(View.GONE);
                        adapter.marked.remove(adapter.items.get(getAdapterPosition()));
                        adapter.actionListener.onItemDeselected(getAdapterPosition());
                    }
                }
            });
        }
    }

    // onItemClicked(); performed when the item is clicked.
    // onImageClicked(); performed on the image when clicked.
    // These methods allow the images to do something different when clicked.
    public interface VideoLibraryClickListener {
        void onItemClicked(int position);
        void onImageClicked(int position);
    }

    /**
     * Each callback receives the adapter position in the items list.
     */
    public interface VideoLibraryActionListener {
        void onItemLongPressed(int position);
        void onItemDeselected(int position);
        void onImageLongPressed(int position);
    }}
