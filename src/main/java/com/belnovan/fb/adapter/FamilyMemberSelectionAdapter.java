/*
 * Lists family members as rows with a name, round avatar and checkbox, and keeps their selection
 * in a boolean array indexed like the members list. toggleSelection flips one flag and rebinds
 * that row so its checkbox follows. getSelectedIds joins the pids of flagged members into a
 * comma-separated string. The array is sized once in the constructor, so the members list must not
 * change length afterwards. Row and avatar taps go to an optional SelectionListener.
 */
package com.belnovan.fb.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import app.net.SpacesUploader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.belnovan.fb.R;
import com.belnovan.fb.model.FamilyMemberItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class FamilyMemberSelectionAdapter extends
        RecyclerView.Adapter<FamilyMemberSelectionAdapter.FamilyMemberViewHolder> {
    private Context context;
    private Activity activity;
    private SelectionListener listener;
    private List<FamilyMemberItem> members;
    /**
     * One flag per member index, all false at first and never resized.
     */
    private boolean[] selected;
    /**
     * Grows by one for each holder created and is not cleared in this class.
     */
    private List<FamilyMemberSelectionAdapter.FamilyMemberViewHolder> viewHolders;

    public FamilyMemberSelectionAdapter(Context context, Activity activity, List<FamilyMemberItem> members) {
        this.context = context;
        this.activity = activity;
        this.members = members;
        viewHolders = new ArrayList<>();
        selected = new boolean[members.size()];
    }

    public static class FamilyMemberViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final FamilyMemberSelectionAdapter adapter;
        final TextView nameView;
        final ImageView profileImage;
        final CheckBox checkBox;

        public FamilyMemberViewHolder(View itemView, FamilyMemberSelectionAdapter adapter) {
            super(itemView);
            LinearLayout linearLayout = itemView.findViewById(R.id.mainLinearView);
            checkBox = itemView.findViewById(R.id.selectCheckBox);
            nameView = itemView.findViewById(R.id.nameView);
            TextView relationView = itemView.findViewById(R.id.relationView);
            profileImage = itemView.findViewById(R.id.image);
            this.adapter = adapter;
            // Row and avatar share one handler; onClick routes by view type.
            itemView.setOnClickListener(this);
            profileImage.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (adapter.listener == null)
                return;
            // Avatar taps, which come from an ImageView, go to onImageClick; other row taps go to
            // onItemClick.
            if (v instanceof ImageView)
                adapter.listener.onImageClick(getAdapterPosition());
            else
                adapter.listener.onItemClick(getAdapterPosition());
        }
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    /**
     * For example, with the members at indexes 0 and 2 selected and pids 7 and 12, the loop builds
     * "7,12," and the trailing comma is cut, giving "7,12". With nothing selected the result is
     * "".
     */
    public String getSelectedIds(){
        int i = 0;
        String resultPids = "";
        for(i=0; i<members.size();i++){
            if(selected[i]){
                resultPids += members.get(i).getPid()+",";
            }
        }
        // Any result of length 2 or more ends in a comma, which is removed. A single "," (one
        // selected member with an empty pid) is shorter than 2 and becomes "".
        if(resultPids.length() >= 2){
            resultPids = resultPids.substring(0, resultPids.length() - 1);
        }
        else {
            resultPids = "";
        }
        return resultPids;
    }

    @Override
    public void onBindViewHolder(final FamilyMemberViewHolder holder, int position) {
        FamilyMemberItem familyMember = members.get(position);
        holder.nameView.setText(familyMember.getName());
        // Setting the checkbox from the flag on every bind keeps a recycled row from showing
        // another member's state.
        holder.checkBox.setChecked(selected[position]);
        SpacesUploader uploader = new SpacesUploader();
        // Presigning happens outside the try block, so an exception from it is not caught here.
        String profileImageUrl = uploader.getPresignedUrl(familyMember.getProfileImageUrl()).toString();
        try {
            Glide.with(activity)
                    .asBitmap()
                    .load(profileImageUrl)
                    .centerCrop()
                    .into(new BitmapImageViewTarget(holder.profileImage) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            // The loaded bitmap is wrapped in a circular drawable, so the cropped
                            // avatar shows round.
                            RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context
                                    .getResources(), resource);
                            drawable.setCircular(true);
                            holder.profileImage.setImageDrawable(drawable);
                        }
                    });
        } catch (Exception e) {
            Log.e("FamilyMemberSelectionL", Objects.requireNonNull(e.getMessage()));
        }
    }

    @Override
    public FamilyMemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_family_member_selector_item, parent, false);
        FamilyMemberViewHolder holder = new FamilyMemberViewHolder(itemView, this);
        // Holders are kept in creation order.
        viewHolders.add(holder);
        return holder;
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    public interface SelectionListener {
        void onItemClick(int p);

        void onImageClick(int p);
    }

    /**
     * The stored flag decides the new value. The row showing item p is then bound again, so its
     * checkbox follows the flag.
     */
    public void toggleSelection(int p){
        if (selected[p]){
            selected[p] = false;
        }
        else {
            selected[p] = true;
        }
        notifyItemChanged(p);
    }

}
