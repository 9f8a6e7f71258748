/*
 * Fills a ListView with chat members, showing each member's name, a circular profile picture
 * loaded with Glide, and an unread badge and icon when the member's pid is in
 * AppController.idList. Rows are reused through convertView, and the inflater is created lazily on
 * the first getView call.
 */
package com.belnovan.fb.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.android.volley.toolbox.ImageLoader;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.belnovan.fb.R;
import com.belnovan.fb.app.AppController;
import com.belnovan.fb.model.MessageMemberItem;

import java.util.List;

public class MessageMemberListAdapter extends BaseAdapter {
    private Context context;

    ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    private List<MessageMemberItem> members;

    private LayoutInflater inflater;

    public MessageMemberListAdapter(Context context, List<MessageMemberItem> members) {
        this.context = context;
        this.members = members;
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public Object getItem(int location) {
        return members.get(location);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Created on first use from the context passed to the constructor.
        if (inflater == null)
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null)
            convertView = inflater.inflate(R.layout.message_member_row, null);

        if (imageLoader == null)
            imageLoader = AppController.getInstance().getImageLoader();

        TextView itemText = (TextView) convertView
                .findViewById(R.id.tv_display_name);

        ImageView itemImage = convertView.findViewById(R.id.iv_pp);

        // badge count and icon
        TextView unreadBadgeTextView = convertView.findViewById(R.id.tv_badgecount);
        ImageView unreadIconView = (ImageView) convertView
                .findViewById(R.id.iv_unread_icon);

        // The pid must be a decimal integer string; anything else throws NumberFormatException,
        // which is not caught here. The int is boxed to Integer for contains, so idList must hold
        // Integer values for a match.
        int memberPid = Integer.parseInt(members.get(position).getPid());
        // check if has individual chat
        if (AppController.idList.contains(memberPid)) {
            unreadBadgeTextView.setVisibility(View.VISIBLE);
            unreadIconView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the badge space, so names line up whether or not a
            // badge shows.
            unreadBadgeTextView.setVisibility(View.INVISIBLE);
            unreadIconView.setVisibility(View.INVISIBLE);
        }

        // get each member details
        MessageMemberItem member = members.get(position);

        itemText.setText(member.getName());

        try {
            // The custom target wraps the loaded bitmap in a circular drawable before it is set on
            // the image view.
            Glide.with(context)
                    .asBitmap()
                    .load(member.getProfileImageUrl()) // image url
                    .dontAnimate()
                    .into(new BitmapImageViewTarget(itemImage) {
                @Override
                protected void setResource(Bitmap resource) {

                            // Create a new bitmapDrawable which contains the bitmap.
                            RoundedBitmapDrawable circularDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                            // Make it circular
                            circularDrawable.setCircular(true);
                            // Set the drawable in the imageView.
                            itemImage.setImageDrawable(circularDrawable);
                        }
                    });
        }  catch (Exception e) {
            Log.e("MessageMeListAdapter", e.getMessage());
        }


        return convertView;
    }
}
