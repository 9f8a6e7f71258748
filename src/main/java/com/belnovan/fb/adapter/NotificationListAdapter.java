/*
 * Shows a list of notifications in a RecyclerView, each with a description, a timestamp, a type
 * icon and the circular profile image of its source. The constructor builds the icon drawables
 * once and every bind reuses them. Profile image paths are turned into presigned URLs on each
 * bind, and setNotifications swaps the backing list for the caller to refresh.
 */
package com.belnovan.fb.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.belnovan.fb.R;
import com.belnovan.fb.model.NotificationItem;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.entypo_typeface_library.Entypo;
import com.mikepenz.iconics.IconicsDrawable;

import app.net.SpacesUploader;

import java.util.ArrayList;

/**
 * Header, footer and normal rows get different view types but the same layout and the same
 * binding.
 */
public class NotificationListAdapter extends RecyclerView.Adapter<NotificationListAdapter.NotificationViewHolder> {

    private Context context;

    // list of notifications
    private ArrayList<NotificationItem> notifications;

    /**
     * Built once in the constructor and shared by all rows; all are gray, at 16dp except editIcon
     * (14dp) and thumbsUpIcon (18dp).
     */
    private Drawable relativeAddIcon;
    private Drawable albumIcon;
    private Drawable videoFolderIcon;
    private Drawable videoUploadIcon;
    private Drawable editIcon;
    private Drawable photoUploadIcon;
    private Drawable uploadIcon;
    private Drawable thumbsUpIcon;

    public NotificationListAdapter(Activity activity,
                                   ArrayList<NotificationItem> notificationsArrayList) {
        context = activity;
        notifications = notificationsArrayList;

        relativeAddIcon = new IconicsDrawable(activity)
                .icon(CommunityMaterial.Icon.cmd_account_plus).color(Color.GRAY).sizeDp(16);
        albumIcon = new IconicsDrawable(activity)
                .icon(Entypo.Icon.ent_folder_images).color(Color.GRAY).sizeDp(16);
        videoFolderIcon = new IconicsDrawable(activity)
                .icon(Entypo.Icon.ent_folder_video).color(Color.GRAY).sizeDp(16);
        editIcon = new IconicsDrawable(activity)
                .icon(Entypo.Icon.ent_edit).color(Color.GRAY).sizeDp(14);
        videoUploadIcon = new IconicsDrawable(activity)
                .icon(CommunityMaterial.Icon.cmd_upload).color(Color.GRAY).sizeDp(16);
        photoUploadIcon =new IconicsDrawable(activity)
                .icon(Entypo.Icon.ent_upload).color(Color.GRAY).sizeDp(16);
        uploadIcon = new IconicsDrawable(activity)
                .icon(Entypo.Icon.ent_upload).color(Color.GRAY).sizeDp(16);
        thumbsUpIcon = new IconicsDrawable(activity)
                .icon(Entypo.Icon.ent_thumbs_up).color(Color.GRAY).sizeDp(18);
    }

    /**
     * A new presigned URL is built on every bind, so scrolling a row back into view requests a
     * fresh link.
     */
    private String buildImageUrl(String serverPath) {
        // build the image url
        return new SpacesUploader().getPresignedUrl(serverPath).toString();
    }


    @Override
    public int getItemCount() {
        return notifications.size();
    }

    /**
     * Returns 1 for a header, 3 for a footer and 2 otherwise; a header check wins if an item is
     * flagged as both.
     */
    @Override
    public int getItemViewType(int position) {
        NotificationItem item = notifications.get(position);
        if (item.isHeader()) {
            return 1;
        } else if (item.isFooter()) {
            return 3;
        } else {
            return 2;
        }
    }

    /**
     * Caches the row's views; the click handler is registered on the whole row but its body is
     * empty, so taps do nothing.
     */
    public static class NotificationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final TextView descriptionText;
        final ImageView sourceImage;
        final TextView timestampText;
        final ImageView typeIcon;

        public NotificationViewHolder(View itemView, final NotificationListAdapter adapter) {
            super(itemView);

            sourceImage = itemView.findViewById(R.id.iv_source_profile_image);
            descriptionText = itemView.findViewById(R.id.tv_description);
            typeIcon = itemView.findViewById(R.id.iv_type_icon);

            timestampText = itemView.findViewById(R.id.notification_time);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

        }
    }

    /**
     * Every field is set on each bind, so a recycled holder never keeps the previous item's text
     * or icon.
     */
    @Override
    public void onBindViewHolder(NotificationViewHolder holder, int position) {

        NotificationItem item = notifications.get(position);

        // setting values
        holder.descriptionText.setText(item.getDescription());

        holder.timestampText.setText(item.getTimestamp());

        // Types not listed show no icon, also in a recycled holder.
        if (item.getType().equals("profile_update")) {
            holder.typeIcon.setImageDrawable(editIcon);
        } else if (item.getType().equals("relative_add")) {
            holder.typeIcon.setImageDrawable(relativeAddIcon);
        } else if (item.getType().equals("photo_upload")) {
            holder.typeIcon.setImageDrawable(photoUploadIcon);
        } else if (item.getType().equals("album_add")) {
            holder.typeIcon.setImageDrawable(albumIcon);
        } else if (item.getType().equals("library_add")) {
            holder.typeIcon.setImageDrawable(videoFolderIcon);
        } else if (item.getType().equals("profile_photo_upload")) {
            holder.typeIcon.setImageDrawable(uploadIcon);
        } else if (item.getType().equals("profile_cover_photo_upload")) {
            holder.typeIcon.setImageDrawable(uploadIcon);
        } else if (item.getType().equals("post_create")) {
            holder.typeIcon.setImageDrawable(uploadIcon);
        } else if (item.getType().equals("video_upload")) {
            holder.typeIcon.setImageDrawable(videoUploadIcon);
        } else if (item.getType().equals("invitation_accepted")) {
            holder.typeIcon.setImageDrawable(thumbsUpIcon);
        } else {
            holder.typeIcon.setImageDrawable(null);
        }

        // If building the URL or starting the load throws, the error is only logged and
        // sourceImage keeps whatever it showed before.
        try {
            Glide.with(context)
                    .asBitmap()
                    .load(buildImageUrl(item.getSource_profile_image_url())) // image url
                    .dontAnimate()
                    .into(new BitmapImageViewTarget(holder.sourceImage) {
                        @Override
                        protected void setResource(Bitmap resource) {

                            // Create a new bitmapDrawable which contains the bitmap.
                            RoundedBitmapDrawable circularDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                            // Make it circular
                            circularDrawable.setCircular(true);
                            // Set the drawable in the imageView.
                            holder.sourceImage.setImageDrawable(circularDrawable);
                        }
                    });
        }  catch (Exception e) {
            Log.e("NotificationListAdapter", e.getMessage());
        }
    }

    /**
     * Every branch, including default, inflates notification_row, so view types only keep separate
     * pools of identical holders.
     */
    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = null;
        NotificationViewHolder viewHolder;
        switch (viewType) {
            case 1: {
                v = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.notification_row, parent, false);
            }
            break;

            case 2: {
                v = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.notification_row, parent, false);
            }
            break;

            case 3: {
                v = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.notification_row, parent, false);
            }
            break;
            default:
                v = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.notification_row, parent, false);
        }

        viewHolder = new NotificationViewHolder(v, NotificationListAdapter.this);
        return viewHolder;
    }

    /**
     * Only the reference is replaced; the caller must call a notify method afterwards for the
     * RecyclerView to show the new list.
     */
    public void setNotifications(ArrayList<NotificationItem> notifications) {
        this.notifications = notifications;
    }
}
