/*
 * Binds photo items to grid cells, loading remote thumbnails by URL and local images from files
 * through Glide, and tracks one running upload on a cell's donut ring. Binding a local item not
 * yet uploaded pins that cell's ring in currentProgress and the item in uploadingItem.
 * setUploadProgress then moves the pinned ring, and onUploadFinished writes the result onto the
 * list's last item and unpins both. Later binds move the ring to whichever cell currently shows
 * the uploading item. Long-press marks are kept in the adapter's marked list, and tapping a marked
 * cell clears its mark.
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
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.belnovan.fb.R;
import com.belnovan.fb.model.PhotoItem;
import com.github.lzyzsd.circleprogress.DonutProgress;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.net.SpacesUploader;

/**
 * Grid of photo cells. Remote items load a thumbnail URL, and local items load a file and may show
 * upload progress on their cell's progress view.
 */
public class PhotoGridAdapter
        extends RecyclerView.Adapter<PhotoGridAdapter.PhotoViewHolder> implements SpacesUploader.ProgressSink {

    private List<PhotoItem> items;
    private Context context;
    private PhotoClickListener clickListener;
    private PhotoActionListener actionListener;
    // items whose cells are marked, so a rebound cell shows its own item's mark
    private final List<PhotoItem> marked = new ArrayList<>();

    // progress view of the item currently being uploaded
    public DonutProgress currentProgress;
    // the item currently being uploaded, whose cell shows currentProgress
    private PhotoItem uploadingItem;

    public PhotoGridAdapter(Context context, List<PhotoItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Header is checked before footer, so an item flagged as both reports type 1. Any item
        // flagged as neither reports 2.
        if (items.get(position).isHeader()) {
            return 1;
        } else if (items.get(position).isFooter()) {
            return 3;
        } else {
            return 2;
        }
    }

    /**
     * currentProgress is used without a null check, so this must follow a bind that pinned a ring.
     * A non-empty key gets a presigned URL from SpacesUploader. The id, key and URL are then
     * written to the last item in the list, so the uploaded item must be last when this runs. A
     * null or empty key skips that update but still hides the ring and clears both pins.
     */
    public void onUploadFinished(String uploadHierarchy, int id) {
        if (uploadHierarchy != null && !uploadHierarchy.isEmpty()) {
            SpacesUploader spacesUploader = new SpacesUploader();
            String presignedUrl = spacesUploader.getPresignedUrl(uploadHierarchy).toString();
            PhotoItem photoItem = items.get(items.size() - 1);
            photoItem.setPhotoId(id);
            photoItem.setFullImageKey(uploadHierarchy);
            photoItem.setFullImageUrl(presignedUrl);
        }
        currentProgress.setVisibility(View.INVISIBLE);
        currentProgress = null;
        uploadingItem = null;
    }

    @Override
    public void onBindViewHolder(final PhotoViewHolder holder, int position) {
        PhotoItem item = items.get(position);
        holder.titleView.setText(item.getTitle());
        holder.selectView.setVisibility(marked.contains(item) ? View.VISIBLE : View.GONE);
        // A recycled cell shows the ring only while it holds the item being uploaded, and the
        // ring follows that item into its new cell.
        boolean uploading = item == uploadingItem && currentProgress != null;
        // For example, the ring shows 40 in cell A and the item is rebound into cell B. B's ring
        // is set to 40 and becomes currentProgress, so later progress calls move B's ring. When A
        // is bound to another item, its ring is hidden by the next line.
        if (uploading && holder.uploadProgress != currentProgress) {
            holder.uploadProgress.setProgress(currentProgress.getProgress());
            currentProgress = holder.uploadProgress;
        }
        holder.uploadProgress.setVisibility(uploading ? View.VISIBLE : View.INVISIBLE);
        // A remote item with an empty thumbnail URL gets the category drawable instead of a Glide
        // load. This also replaces the image left in a recycled cell.
        if (!item.isLocalImage()) {
            if (!item.getThumbUrl().isEmpty()) {
                try {
                    Glide.with(context)
                            .load(item.getThumbUrl())
                            .centerCrop()
                            .placeholder(R.drawable.placeholder_photo)
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .dontAnimate()
                            .into(holder.imageView);
                } catch (Exception e) {
                    // Only exceptions thrown while the request is being set up reach this catch.
                    // Exceptions without a message are not logged.
                    if (e.getMessage() != null) {
                        Log.d("PhotoGridAdapter", "Error while loading image "+e.getMessage());
                    }
                }
            } else {
                holder.imageView.setImageResource(R.drawable.category);
            }
        } else {
            try {
                File file = new File(item.getLocalPath());
                Glide.with(context)
                        .load(file)
                        .centerCrop()
                        .placeholder(R.drawable.placeholder_photo)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .dontAnimate()
                        .into(holder.imageView);
                // The flag is set as soon as the ring is pinned. Rebinding the item therefore
                // takes the ring-moving path above instead of resetting the ring to 0. A second
                // such item bound before the first finishes takes over both pins.
                if (!item.isUploaded()) {
                    // This cell's progress view is pinned, so setUploadProgress and
                    // onUploadFinished act on it until the upload ends or the item moves cells.
                    currentProgress = holder.uploadProgress;
                    uploadingItem = item;
                    holder.uploadProgress.setVisibility(View.VISIBLE);
                    holder.uploadProgress.setProgress(0);
                    item.setIsUploaded(true);
                }
            } catch (Exception e) {
                if (e.getMessage() != null) {
                    Log.d("PhotoGridAdapter", "Image setting using Glide failed "+e.getMessage());
                }
            }
        }
    }

    /**
     * All four branches inflate photo_item without attaching it to the parent, so the view type
     * never changes the cell.
     */
    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout;
        View view;
        switch (viewType) {
            case 1:
                // header
                layout = R.layout.photo_item;
                view = LayoutInflater.from(parent.getContext())
                        .inflate(layout, parent, false);
                break;
            case 2:
                // normal
                layout = R.layout.photo_item;
                view = LayoutInflater.from(parent.getContext())
                        .inflate(layout, parent, false);
                break;
            case 3:
                // footer
                layout = R.layout.photo_item;
                view = LayoutInflater.from(parent.getContext())
                        .inflate(layout, parent, false);
                break;
            default:
                layout = R.layout.photo_item;
                view = LayoutInflater.from(parent.getContext())
                        .inflate(layout, parent, false);
        }
        return new PhotoViewHolder(view, this);
    }

    // allows clicks events to be caught
    public void setClickListener(PhotoClickListener photoClickListener) {
        this.clickListener = photoClickListener;
    }

    /**
     * The action listener receives long-press and deselect events. With none set, a long press
     * leaves no mark.
     */
    public void setActionListener(PhotoActionListener photoActionListener) { this.actionListener = photoActionListener; }

    /**
     * Dereferences currentProgress directly, so calls are valid only between the bind that pins a
     * ring and onUploadFinished.
     */
    public void setUploadProgress(int value) {
        currentProgress.setProgress(value);
    }

    /**
     * Holds one cell's views and handles its taps and long presses. Marks are stored in the
     * adapter's marked list, so a rebound cell shows the mark of its new item.
     */
    public static class PhotoViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener{

        final TextView titleView;
        final ImageView imageView;
        final ImageView selectView;
        final DonutProgress uploadProgress;
        final PhotoGridAdapter adapter;

        /**
         * The ring is looked up once per cell, so pinning a ring pins this cell's view. The
         * item-follow step in onBindViewHolder keeps that view matched to the uploading item.
         */
        public PhotoViewHolder(View itemView, PhotoGridAdapter adapter) {
            super(itemView);
            titleView = itemView.findViewById(R.id.item_text);
            FrameLayout frameLayout = itemView.findViewById(R.id.photo_item_frame_layout);
            imageView = itemView.findViewById(R.id.thumb_view);
            uploadProgress = itemView.findViewById(R.id.photo_upload_progress);
            selectView = itemView.findViewById(R.id.video_item_selected_view);
            this.adapter = adapter;
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            photoItemSelectedViewOnclickListener();
        }

        @Override
        public void onClick(View view) {
            // With no click listener set, the tap is dropped before the mark check, so a marked
            // cell stays marked here.
            if (adapter.clickListener == null) return;

            // A tap on a marked cell clears the mark and reports deselection instead of a click.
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

            // The item is stored rather than the position, so the mark follows the item across
            // recycled cells.
            adapter.marked.add(adapter.items.get(getAdapterPosition()));
            if (v instanceof ImageView) {
                adapter.actionListener.onImageLongPressed(getAdapterPosition());
            } else {
                adapter.actionListener.onItemLongPressed(getAdapterPosition());
            }
            return true;
        }

        /**
         * The mark view has its own handler, so tapping it clears a mark even when no click
         * listener is set.
         */
        private void photoItemSelectedViewOnclickListener() {
            selectView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (selectView.getVisibility() == View.VISIBLE) {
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
    public interface PhotoClickListener {
        void onItemClicked(int position);
        void onImageClicked(int position);
    }

    /**
     * Each callback receives the adapter position in the items list.
     */
    public interface PhotoActionListener {
        void onItemLongPressed(int position);
        void onItemDeselected(int position);
        void onImageLongPressed(int position);
    }
}
