/*
 * Follows the same flow as the add-relative action: it dismisses the options popup and opens
 * ProfileActivity for the selected member, but with "home" as the which_fragment value. A failure
 * to start it is only logged.
 */
package com.belnovan.fb.adapter;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.belnovan.fb.activities.ProfileActivity;

class HomeClickListener implements View.OnClickListener {

    final MemberOptionsClickListener listener;

    HomeClickListener(MemberOptionsClickListener listener) {
        this.listener = listener;
    }

    public void onClick(View v) {
        listener.adapter.popupWindow.dismiss();

        try {
            Intent selectedMember = new Intent(listener.adapter.context, ProfileActivity.class);

            // SINGLE_TOP delivers the intent to a ProfileActivity already on top instead of
            // stacking a second one.
            selectedMember.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // adding person id to selectedMember
            selectedMember.putExtra("mProfileId", listener.item.getPid());
            selectedMember.putExtra("which_fragment", "home");

            listener.adapter.context.startActivity(selectedMember);

        }
        catch (Exception e)
        {
            Log.d("FamilyMemberListAdapter", e.getMessage());
        }

    }
}
