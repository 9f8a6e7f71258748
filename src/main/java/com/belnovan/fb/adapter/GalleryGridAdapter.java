/*
 * Shows gallery images as grid cells, each with a title and a thumbnail loaded by Glide. Tapping a
 * thumbnail opens ImageDetailActivity with the whole item list and the tapped position. Taps
 * elsewhere on the cell go to an optional GalleryClickListener. Header, normal and footer view
 * types are computed per item, but all of them inflate the same cell layout.
 */
package com.belnovan.fb.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.belnovan.fb.R;
import com.belnovan.fb.activities.ImageDetailActivity;
import com.belnovan.fb.model.GalleryImageItem;

import java.io.Serializable;
import java.util.List;

public class GalleryGridAdapter extends RecyclerView.Adapter<GalleryGridAdapter.GalleryViewHolder>{
    private Context context;
    private final List<GalleryImageItem> items;
    private GalleryClickListener listener;

    public GalleryGridAdapter(Context context, List<GalleryImageItem> items) {
        this.context = context;
        this.items = items;
    }

    public static class GalleryViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {
        final TextView titleView;
        final ImageView thumbnail;
        final GalleryGridAdapter adapter;

        public GalleryViewHolder(View itemView, GalleryGridAdapter adapter) {
            super(itemView);
            titleView = itemView.findViewById(R.id.selfieTitle);

            thumbnail = itemView.findViewById(R.id.selfieView);

            this.adapter = adapter;
            // Only itemView is registered here. Thumbnail taps are handled by the listener that
            // onBindViewHolder sets instead.
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            if (adapter.listener == null)
                return;
            if (v instanceof ImageView)
                adapter.listener.onImageClick(getAdapterPosition());
            else
                adapter.listener.onItemClick(getAdapterPosition());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Same codes as the comment list: 1 for header, 3 for footer and 2 for everything else.
        // They only keep recycled cells in separate per-type pools, since the layout is the same
        // for all of them.
        if(items.get(position).isHeader())
            return 1;
        else if(items.get(position).isFooter())
            return 3;
        else
            return 2;
    }

    @Override
    public void onBindViewHolder(GalleryViewHolder holder, int position) {
        GalleryImageItem item = items.get(position);
        holder.titleView.setText(item.getPhotoTitle());

        // A new listener is set on each bind, capturing the position the cell was bound at.
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent fullIntent = new Intent(context, ImageDetailActivity.class);
                // ImageDetailActivity receives the tapped index under "current_item", the flag
                // "isFromGallery", and the whole list under "image_list" inside the "BUNDLE"
                // extra.
                fullIntent.putExtra("current_item", position);
                fullIntent.putExtra("isFromGallery",true);
                Bundle args = new Bundle();
                // The cast succeeds only if the list's runtime class implements Serializable, as
                // ArrayList does; otherwise it throws ClassCastException when the thumbnail is
                // tapped.
                args.putSerializable("image_list",(Serializable)items);
                fullIntent.putExtra("BUNDLE",args);
                context.startActivity(fullIntent);
            }
        });
        try {
            // centerCrop fills the cell, and no_image is shown until the thumbnail arrives. Errors
            // that carry a message are logged.
            Glide.with(context)
                    .load(item.getThumbUrl())
                    .centerCrop()
                    .placeholder(R.drawable.no_image)
                    .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                    .dontAnimate()
                    .into(holder.thumbnail);
        } catch (Exception e) {
            if (e.getMessage() != null) {
                Log.d("GalleryGridAdapter", "Image setting using Glide failed " + e.getMessage());
            }
        }
    }

    @Override
    public GalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type inflates row_gallery_list_item.
        View itemView = (viewType == 1) ? (LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_gallery_list_item, parent, false)) :
                ((viewType == 2) ? LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_gallery_list_item, parent, false) :
                        ((viewType == 3) ? LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.row_gallery_list_item, parent, false)
                                :
                                LayoutInflater.from(parent.getContext())
                                        .inflate(R.layout.row_gallery_list_item, parent, false)
                        )
                );
        GalleryViewHolder holder = new GalleryViewHolder(itemView, this);
        return holder;
    }

    public void setListener(GalleryClickListener listener) {
        this.listener = listener;
    }

    public interface GalleryClickListener {
        void onItemClick(int p);
        void onImageClick(int p);
    }
}
