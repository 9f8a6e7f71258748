/*
 * Builds and shows a full-screen popup of actions for one family member when its options icon is
 * tapped. The popup is stored in adapter.popupWindow. Each action button gets a small listener
 * that holds this object and reaches the adapter and the member item through it, and each of those
 * listeners dismisses the popup before acting. The popup must therefore be created here before any
 * of them can run.
 */
package com.belnovan.fb.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belnovan.fb.R;
import com.belnovan.fb.model.FamilyMemberItem;
import com.makeramen.roundedimageview.RoundedImageView;

class MemberOptionsClickListener implements View.OnClickListener {

    /**
     * The member whose row's options icon was tapped, fixed when onBindViewHolder created this
     * listener.
     */
    final FamilyMemberItem item;

    final FamilyMemberListAdapter adapter;

    MemberOptionsClickListener(FamilyMemberListAdapter adapter, FamilyMemberItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    public void onClick(View v) {

        /**** Personnel Information Popup Starts ****/


        LayoutInflater layoutInflater
                = (LayoutInflater) adapter.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout popupView = (RelativeLayout) layoutInflater.inflate(R.layout.layout_member_options, null);

        int width = 0;
        int height = 0;

        Resources resources = adapter.context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // The popup covers the whole display: on a 1080 by 2340 pixel screen it is created 1080
        // wide and 2340 high.
        width = metrics.widthPixels;
        height = metrics.heightPixels;

        // Replaces any popup stored by an earlier tap, so the action listeners always dismiss the
        // newest one.
        adapter.popupWindow = new PopupWindow(popupView, width, height);
        RoundedImageView profileImage;
        Button closeBtn;
        TextView nameText;
        Button addRelative, viewTree, homeBtn, deleteRelative, inviteBtn;

        adapter.popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
        adapter.popupWindow.showAsDropDown(popupView);

        nameText = popupView.findViewById(R.id.user_name_text);
        nameText.setText(item.getName());

        viewTree = popupView.findViewById(R.id.view_tree_btn);
        viewTree.setText("View Tree");

        inviteBtn = popupView.findViewById(R.id.member_invite);
        // Invite is offered only to members whose active flag is false.
        if (item.getIs_active() == true) {
            inviteBtn.setVisibility(View.GONE);
        }
        inviteBtn.setOnClickListener(new InviteClickListener(this));

        addRelative = popupView.findViewById(R.id.add_relative_btn);
        addRelative.setOnClickListener(new AddRelativeClickListener(this));

        viewTree.setOnClickListener(new ViewTreeClickListener(this));

        homeBtn = popupView.findViewById(R.id.home_btn);
        homeBtn.setOnClickListener(new HomeClickListener(this));

        deleteRelative = popupView.findViewById(R.id.delete_relative_btn);
        // Delete is hidden for every member, but its listener is still attached below.
        deleteRelative.setVisibility(View.GONE);
        deleteRelative.setOnClickListener(new DeleteClickListener(this));

        profileImage = popupView.findViewById(R.id.user_profile_image);
        try {
            // A load error thrown here is logged only when it carries a message; the popup stays
            // usable without the picture.
            Glide.with(adapter.context).asBitmap().load(item.getProfileImageUrl()).into(profileImage);
        } catch (Exception e)
        {
            if (e.getMessage() != null) {
                Log.d("FamilyMemberListAdapter", " " + e.getMessage());
            }

        }

        closeBtn = popupView.findViewById(R.id.close_button);
        closeBtn.setOnClickListener(new CloseClickListener(this));
    }
}
