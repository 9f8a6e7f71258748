/*
 * Shows one full-screen zoomable image per row, taken from either a list of gallery items or a
 * list of photo items. The constructor decides which: the photo constructor sets context and
 * leaves isGalleryMode false, and the gallery constructor sets activity and the flag. getItemCount
 * and onBindViewHolder pick their list by the flag. onCreateViewHolder picks its inflater by
 * whether activity is set.
 */
package com.belnovan.fb.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.belnovan.fb.R;
import com.belnovan.fb.customviews.TouchImageView;
import com.belnovan.fb.model.GalleryImageItem;
import com.belnovan.fb.model.PhotoItem;

import java.io.File;
import java.util.List;

public class FullScreenImageAdapter extends RecyclerView.Adapter<FullScreenImageAdapter.FullScreenImageViewHolder>{
    private Context context;
    private Activity activity;
    private List<PhotoItem> photos;
    private List<GalleryImageItem> galleryItems;
    private boolean isGalleryMode;

    /**
     * Photo mode: activity and galleryItems stay null and isGalleryMode stays false, so binding
     * uses context with Glide.
     */
    public FullScreenImageAdapter(Context context, List<PhotoItem> photos) {
        this.context = context;
        this.photos = photos;

    }

    /**
     * Sets only activity, galleryItems and the flag; context and photos stay null.
     */
    public FullScreenImageAdapter(Activity activity, List<GalleryImageItem> galleryItems, boolean isGalleryMode){
        this.activity = activity;
        this.galleryItems = galleryItems;
        this.isGalleryMode = isGalleryMode;
    }
    @Override
    public int getItemCount() {
        // The count comes from whichever list the flag selects.
        return (isGalleryMode == true) ? galleryItems.size() : photos.size();
    }

    @Override
    public void onBindViewHolder(FullScreenImageViewHolder holder, int position) {
        if (isGalleryMode) {
            GalleryImageItem item = galleryItems.get(position);
            // The gallery item's full image URL is used when it is non-empty, and otherwise its
            // thumbnail URL. Both loads show no_image while loading, and dontAnimate skips Glide's
            // fade.
            if (!item.getFullImageUrl().isEmpty()) {
                try {
                    Glide.with(activity)
                            .load(item.getFullImageUrl())
                            .placeholder(R.drawable.no_image)
                            .dontAnimate()
                            .into(holder.image);
                } catch (Exception e) {
                    // Load errors are logged only when they carry a message; the image view keeps
                    // whatever it showed before.
                    if (e.getMessage() != null) {
                        Log.d("FullScreenImageAdapter", "Error while loading image " + e.getMessage());
                    }
                }
            }
            else {
                try {
                    Glide.with(activity)
                            .load(item.getThumbUrl())
                            .placeholder(R.drawable.no_image)
                            .dontAnimate()
                            .into(holder.image);
                } catch (Exception e) {
                    if (e.getMessage() != null) {
                        Log.d("FullScreenImageAdapter", "Error while loading image " + e.getMessage());
                    }
                }
            }
        }
        else {
            //if not gallery mode
            PhotoItem photo = photos.get(position);
            //photo is not from a local path
            if (photo.isLocalImage() == false) {
                // The full image URL is preferred and the thumbnail is the fallback. Only when both
                // URLs are empty is no_selfie set, directly and without Glide.
                if (!photo.getFullImageUrl().isEmpty()) {
                    try {
                        Glide.with(context)
                                .load(photo.getFullImageUrl())
                                .placeholder(R.drawable.no_image)
                                .dontAnimate()
                                .into(holder.image);
                    } catch (Exception e) {
                        if (e.getMessage() != null) {
                            Log.d("FullScreenImageAdapter", "Error while loading image " + e.getMessage());
                        }
                    }
                } else if (!photo.getThumbUrl().isEmpty()) {
                    try {
                        Glide.with(context)
                                .load(photo.getThumbUrl())
                                .placeholder(R.drawable.no_image)
                                .dontAnimate()
                                .into(holder.image);
                    } catch (Exception e) {
                        if (e.getMessage() != null) {
                            Log.d("FullScreenImageAdapter", "Error while loading image " + e.getMessage());
                        }
                    }
                } else {
                    holder.image.setImageResource(R.drawable.no_selfie);
                }
            }
            //photo is directly from local path, so setting using Glide
            else {
                // A local photo is loaded from its file path rather than from a URL.
                try {
                    Glide.with(context)
                            .load(new File(photo.getLocalPath()))
                            .placeholder(R.drawable.no_image)
                            .dontAnimate()
                            .into(holder.image);
                    // Binding marks the shared PhotoItem as uploaded as soon as the load is
                    // queued. Glide loads asynchronously, so this happens before the image
                    // appears.
                    if (!photo.isUploaded()) {
                        photo.setIsUploaded(true);
                    }
                } catch (Exception e) {
                    if (e.getMessage() != null) {
                        Log.d("FullScreenImageAdapter", "Image setting using Glide failed " + e.getMessage());
                    }
                }
            }
        }
    }

    @Override
    public FullScreenImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        // The gallery constructor sets activity and the photo constructor sets context, so
        // whichever is non-null provides the inflater.
        if(activity != null){
            view = LayoutInflater.from(activity).inflate(R.layout.row_fullscreen_image, parent, false);
        }
        else {
            view = LayoutInflater.from(context).inflate(R.layout.row_fullscreen_image, parent, false);
        }
        FullScreenImageViewHolder holder = new FullScreenImageViewHolder(view);
        return holder;
    }

    public class FullScreenImageViewHolder extends RecyclerView.ViewHolder {
        /**
         * The zoomable view that every bind loads into.
         */
        TouchImageView image;


        public FullScreenImageViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.imageView);
            Button button = view.findViewById(R.id.fab_cancel);
        }
    }
}
