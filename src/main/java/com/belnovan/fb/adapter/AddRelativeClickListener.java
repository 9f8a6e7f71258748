/*
 * Closes the member options popup and opens ProfileActivity for the chosen member, passing its
 * profile id and "add_relative" as the which_fragment value; an exception while starting it is
 * only logged.
 */
package com.belnovan.fb.adapter;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.belnovan.fb.activities.ProfileActivity;

class AddRelativeClickListener implements View.OnClickListener {

    final MemberOptionsClickListener listener;

    AddRelativeClickListener(MemberOptionsClickListener listener) {
        this.listener = listener;
    }

    public void onClick(View v) {
        // adapter.popupWindow is set by MemberOptionsClickListener before this listener can run,
        // so it is present here.
        listener.adapter.popupWindow.dismiss();

        try {
            Intent selectedMember = new Intent(listener.adapter.context, ProfileActivity.class);

            // With SINGLE_TOP, a ProfileActivity already on top of the task gets this intent
            // instead of a second instance being stacked.
            selectedMember.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // adding person id to selectedMember
            selectedMember.putExtra("mProfileId", listener.item.getPid());
            selectedMember.putExtra("which_fragment", "add_relative");

            listener.adapter.context.startActivity(selectedMember);

        }
        catch (Exception e)
        {
            Log.d("FamilyMemberListAdapter", e.getMessage());
        }

    }
}
