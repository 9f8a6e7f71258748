/*
 * Binds a list of album items to grid cells in a RecyclerView, showing each item's title and
 * loading its first image URL as a bitmap through Glide. Every view type inflates the same cell
 * layout, so header, footer and normal items differ only in the type number they report.
 * Long-pressing a cell marks it, stores the item in the adapter's marked list and notifies the
 * action listener. Tapping a marked cell or its mark view clears the mark. Marks live in the
 * adapter rather than in the views, so onBindViewHolder restores the right mark when a recycled
 * cell shows another item.
 */
package com.belnovan.fb.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.belnovan.fb.R;
import com.belnovan.fb.model.PhotoAlbumItem;

import java.util.ArrayList;
import java.util.List;

public class PhotoAlbumGridAdapter
        extends RecyclerView.Adapter<PhotoAlbumGridAdapter.PhotoAlbumViewHolder> {

    /**
     * Kept as the list passed in. Every position handed to the listeners indexes into this list.
     */
    private List<PhotoAlbumItem> items;
    private Context context;
    private PhotoAlbumClickListener clickListener;
    private PhotoAlbumActionListener actionListener;
    // albums whose cells are marked, so a rebound cell shows its own item's mark
    private final List<PhotoAlbumItem> marked = new ArrayList<>();

    public PhotoAlbumGridAdapter(Context context, List<PhotoAlbumItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Header is checked before footer, so an item flagged as both reports type 1. Any item flagged
     * as neither reports 2.
     */
    @Override
    public int getItemViewType(int position) {
        if (items.get(position).isHeader()) {
            return 1;
        } else if (items.get(position).isFooter()) {
            return 3;
        } else {
            return 2;
        }
    }

    @Override
    public void onBindViewHolder(final PhotoAlbumViewHolder holder, int position) {
        PhotoAlbumItem item = items.get(position);
        holder.titleView.setText(item.getTitle());
        // List.contains compares with equals, so the mark follows the item object rather than the
        // cell. A recycled cell that held a marked item is hidden again here.
        holder.selectView.setVisibility(marked.contains(item) ? View.VISIBLE : View.GONE);
        // Only exceptions thrown while the request is being set up reach this catch. The null
        // check skips logging for exceptions that carry no message.
        try {
            Glide.with(context)
                    .asBitmap()
                    .load(item.getImageUrl1())
                    .into(holder.imageView);
        } catch (Exception e) {
            if (e.getMessage() != null) {
                Log.d("PhotoAlbumGridAdapter", e.getMessage());
            }
        }
    }

    /**
     * All four branches inflate photo_album_item without attaching it to the parent, so the view
     * type never changes the cell. The holder receives this adapter so its handlers can reach the
     * listeners, the items and the marked list.
     */
    @Override
    public PhotoAlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout;
        View view;
        switch (viewType) {
            case 1:
                // header
                layout = R.layout.photo_album_item;
                view = LayoutInflater.from(parent.getContext())
                        .inflate(layout, parent, false);
                break;
            case 2:
                // normal
                layout = R.layout.photo_album_item;
                view = LayoutInflater.from(parent.getContext())
                        .inflate(layout, parent, false);
                break;
            case 3:
                // footer
                layout = R.layout.photo_album_item;
                view = LayoutInflater.from(parent.getContext())
                        .inflate(layout, parent, false);
                break;
            default:
                layout = R.layout.photo_album_item;
                view = LayoutInflater.from(parent.getContext())
                        .inflate(layout, parent, false);
        }
        return new PhotoAlbumViewHolder(view, this);
    }

    // allows clicks events to be caught
    public void setClickListener(PhotoAlbumClickListener photoAlbumClickListener) {
        this.clickListener = photoAlbumClickListener;
    }

    /**
     * The action listener receives long-press and deselect events. With none set, a long press
     * leaves no mark.
     */
    public void setActionListener(PhotoAlbumActionListener photoAlbumActionListener) { this.actionListener = photoAlbumActionListener; }

    /**
     * A cell's mark is kept in the adapter's marked list, so a rebound view shows the mark of its
     * new item.
     */
    public static class PhotoAlbumViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener{

        final TextView titleView;
        final ImageView imageView;
        final ImageView selectView;
        final PhotoAlbumGridAdapter adapter;

        /**
         * The holder registers itself for taps and long presses on the cell's root view only. The
         * mark view gets its own tap handler.
         */
        public PhotoAlbumViewHolder(View itemView, PhotoAlbumGridAdapter adapter) {
            super(itemView);
            titleView = itemView.findViewById(R.id.item_text);
            imageView = itemView.findViewById(R.id.thumb_view);
            FrameLayout frameLayout = itemView.findViewById(R.id.thumb_frame_layout);
            selectView = itemView.findViewById(R.id.video_item_selected_view);
            this.adapter = adapter;
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            photoAlbumItemSelectedViewOnclickListener();
        }

        @Override
        public void onClick(View view) {
            // With no click listener set, the tap is dropped before the mark check, so a marked
            // cell stays marked here.
            if (adapter.clickListener == null) return;

            // A tap on a marked cell only clears the mark and reports deselection. No click
            // callback follows.
            if (selectView.getVisibility() == View.VISIBLE) {
                selectView.setVisibility(View.GONE);
                adapter.marked.remove(adapter.items.get(getAdapterPosition()));
                adapter.actionListener.onItemDeselected(getAdapterPosition());
                return;
            }

            // Only itemView has this listener, so view is the cell's root. The image branch runs
            // only when that root is itself an ImageView.
            if (view instanceof ImageView) {
                adapter.clickListener.onImageClicked(getAdapterPosition());
            } else {
                adapter.clickListener.onItemClicked(getAdapterPosition());
            }
        }

        /**
         * The mark is shown first and withdrawn when no action listener exists. Returning true
         * consumes the long press, so Android fires no click for it.
         */
        @Override
        public boolean onLongClick(View v) {

            selectView.setVisibility(View.VISIBLE);

            if (adapter.actionListener == null) {
                selectView.setVisibility(View.GONE);
                return true;
            }

            // The item is stored rather than the position, so the mark stays with the item when
            // cells are recycled.
            adapter.marked.add(adapter.items.get(getAdapterPosition()));
            if (v instanceof ImageView) {
                adapter.actionListener.onImageLongPressed(getAdapterPosition());
            } else {
                adapter.actionListener.onItemLongPressed(getAdapterPosition());
            }
            return true;
        }

        /**
         * A tap on the mark view clears the mark even when no click listener is set, unlike the
         * cell's onClick. It reads getLayoutPosition, the position as last laid out, whereas the
         * cell handlers use getAdapterPosition.
         */
        private void photoAlbumItemSelectedViewOnclickListener() {
            selectView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (selectView.getVisibility() == View.VISIBLE) {
                        selectView.setVisibility(View.GONE);
                        adapter.marked.remove(adapter.items.get(getLayoutPosition()));
                        adapter.actionListener.onItemDeselected(getLayoutPosition());
                    }
                }
            });
        }
    }

    // onItemClicked(); performed when the item is clicked.
    // onImageClicked(); performed on the image when clicked.
    // These methods allow the images to do something different when clicked.
    public interface PhotoAlbumClickListener {
        void onItemClicked(int position);
        void onImageClicked(int position);
    }

    /**
     * Each callback receives the adapter position of the cell in the items list.
     */
    public interface PhotoAlbumActionListener {
        void onItemLongPressed(int position);
        void onItemDeselected(int position);
        void onImageLongPressed(int position);
    }
}
