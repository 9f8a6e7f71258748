/*
 * Binds video items to grid cells, loading remote thumbnails by URL and local files through Glide,
 * and tracks one running upload on a cell's donut ring. Binding a local item not yet uploaded pins
 * that cell's ring and the item. setUploadProgress moves the pinned ring, and onUploadFinished
 * writes the result onto the list's last item and unpins both. currentProgress is static, so every
 * instance of this adapter shares one pinned ring, while uploadingItem belongs to each instance.
 * Long-press marks live in the adapter's marked list, and tapping a marked cell clears its mark.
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
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.belnovan.fb.R;
import com.belnovan.fb.model.VideoItem;
import com.github.lzyzsd.circleprogress.DonutProgress;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.net.SpacesUploader;

/**
 * Grid of video cells. Remote items load a thumbnail URL, and local items load a file and may show
 * upload progress on their cell's progress view.
 */
public class VideoGridAdapter
        extends RecyclerView.Adapter<VideoGridAdapter.VideoViewHolder> implements SpacesUploader.ProgressSink {

    private List<VideoItem> items;
    private Context context;
    private VideoClickListener clickListener;
    private VideoActionListener actionListener;
    // items whose cells are marked, so a rebound cell shows its own item's mark
    private final List<VideoItem> marked = new ArrayList<>();

    // progress view of the item currently being uploaded
    public static DonutProgress currentProgress;
    // the item currently being uploaded, whose cell shows currentProgress
    private VideoItem uploadingItem;

    public VideoGridAdapter(Context context, List<VideoItem> items) {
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
     * Requires a pinned ring, since currentProgress is dereferenced without a check. A non-empty
     * key is turned into a presigned URL. The id and URL are stored on the last item of the list,
     * and the key itself is not stored. A null or empty key skips that but still hides the ring
     * and clears the shared pin.
     */
    public void onUploadFinished(String uploadHierarchy, int id) {
        if (uploadHierarchy != null && !uploadHierarchy.isEmpty()) {
            SpacesUploader spacesUploader = new SpacesUploader();
            String presignedUrl = spacesUploader.getPresignedUrl(uploadHierarchy).toString();
            VideoItem videoItem = items.get(items.size() - 1);
            videoItem.setVideoId(id);
            videoItem.setFullVideoUrl(presignedUrl);
        }
        currentProgress.setVisibility(View.INVISIBLE);
        currentProgress = null;
        uploadingItem = null;
    }

    @Override
    public void onBindViewHolder(final VideoViewHolder holder, int position) {
        VideoItem item = items.get(position);
        holder.titleView.setText(item.getTitle());
        holder.selectView.setVisibility(marked.contains(item) ? View.VISIBLE : View.GONE);
        // A recycled cell shows the ring only while it holds the item being uploaded, and the
        // ring follows that item into its new cell.
        boolean uploading = item == uploadingItem && currentProgress != null;
        // For example, the ring reads 55 in cell A and the item is rebound into cell B. B's ring
        // takes 55 and becomes the shared currentProgress, and A hides its ring when bound to
        // another item.
        if (uploading && holder.uploadProgress != currentProgress) {
            holder.uploadProgress.setProgress(currentProgress.getProgress());
            currentProgress = holder.uploadProgress;
        }
        holder.uploadProgress.setVisibility(uploading ? View.VISIBLE : View.INVISIBLE);
        // A remote item with an empty thumbnail URL gets the category drawable instead of a Glide
        // load. This overwrites any image left in a recycled cell.
        if (!item.isLocalVideo()) {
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
                    // Those without a message are not logged.
                    if (e.getMessage() != null) {
                        Log.d("VideoGridAdapter", "Error while loading video "+e.getMessage());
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
                // The flag is set as soon as the ring is pinned, so a rebind moves the ring
                // instead of restarting it at 0. Another such item bound before the first finishes
                // takes over both pins.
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
                    Log.d("VideoGridAdapter", "Video setting using Glide failed "+e.getMessage());
                }
            }
        }
    }

    /**
     * All four branches inflate video_item without attaching it to the parent, so the view type
     * never changes the cell.
     */
    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout;
        View view;
        switch (viewType) {
            case 1:
                // header
                layout = R.layout.video_item;
                view = LayoutInflater.from(parent.getContext())
                        .inflate(layout, parent, false);
                break;
            case 2:
                // normal
                layout = R.layout.video_item;
                view = LayoutInflater.from(parent.getContext())
                        .inflate(layout, parent, false);
                break;
            case 3:
                // footer
                layout = R.layout.video_item;
                view = LayoutInflater.from(parent.getContext())
                        .inflate(layout, parent, false);
                break;
            default:
                layout = R.layout.video_item;
                view = LayoutInflater.from(parent.getContext())
                        .inflate(layout, parent, false);
        }
        return new VideoViewHolder(view, this);
    }

    // allows clicks events to be caught
    public void setClickListener(VideoClickListener videoClickListener) {
        this.clickListener = videoClickListener;
    }

    /**
     * The action listener receives long-press and deselect events. With none set, a long press
     * leaves no mark.
     */
    public void setActionListener(VideoActionListener videoActionListener) { this.actionListener = videoActionListener; }

    /**
     * Sets the shared static ring, so it is valid only between a bind that pins a ring and
     * onUploadFinished.
     */
    public void setUploadProgress(int value) {
        currentProgress.setProgress(value);
    }

    /**
     * Holds one cell's views and handles its taps. Marks are stored in the adapter's marked list,
     * so a rebound cell shows its new item's mark.
     */
    public static class VideoViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener{

        final TextView titleView;
        final ImageView imageView;
        final ImageView selectView;
        final DonutProgress uploadProgress;
        final VideoGridAdapter adapter;

        public VideoViewHolder(View itemView, VideoGridAdapter adapter) {
            super(itemView);
            titleView = itemView.findViewById(R.id.item_text);
            imageView = itemView.findViewById(R.id.thumb_view);
            selectView = itemView.findViewById(R.id.video_item_selected_view);
            // The progress view id is photo_upload_progress even in the video layout.
            uploadProgress = itemView.findViewById(R.id.photo_upload_progress);
            this.adapter = adapter;
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            videoItemSelectedViewOnclickListener();
        }

        @Override
        public void onClick(View view) {
            // With no click listener set, the tap is dropped before the mark check, so a marked
            // cell stays marked here.
            if (adapter.clickListener == null) return;

            // A tap on a marked cell clears the mark and reports deselection in place of a click.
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
            // consumes the long press, so no click follows.
            selectView.setVisibility(View.VISIBLE);

            if (adapter.actionListener == null) {
                selectView.setVisibility(View.GONE);
                return true;
            }

            // Storing the item rather than the position keeps the mark with the item across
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
         * Unlike the other mark handlers, this one checks no visibility. Every tap on the mark
         * view hides it, removes the item from marked and reports deselection, without needing a
         * click listener.
         */
        private void videoItemSelectedViewOnclickListener() {
            selectView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectView.setVisibility(View.GONE);
                    adapter.marked.remove(adapter.items.get(getAdapterPosition()));
                    adapter.actionListener.onItemDeselected(getAdapterPosition());
                }
            });
        }
    }

    // onItemClicked(); performed when the item is clicked.
    // onImageClicked(); performed on the image when clicked.
    // These methods allow the images to do something different when clicked.
    public interface VideoClickListener {
        void onItemClicked(int position);
        void onImageClicked(int position);
    }

    /**
     * Each callback receives the adapter position in the items list.
     */
    public interface VideoActionListener {
        void onItemLongPressed(int position);
        void onItemDeselected(int position);
        void onImageLongPressed(int position);
    }
}
