/*
 * Dismisses the options popup and opens FamilyTreeActivity with the selected member's profile id
 * as the "mProfileId" extra. Exceptions during the launch are only logged.
 */
package com.belnovan.fb.adapter;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.belnovan.fb.activities.FamilyTreeActivity;

class ViewTreeClickListener implements View.OnClickListener {

    final MemberOptionsClickListener listener;

    ViewTreeClickListener(MemberOptionsClickListener listener) {
        this.listener = listener;
    }

    public void onClick(View v) {
        listener.adapter.popupWindow.dismiss();

        try {

            listener.adapter.session.getLoginApiKey();
            listener.adapter.session.getLoginApiSecret();

            Intent viewFamilyTree = new Intent(listener.adapter.context, FamilyTreeActivity.class);
            viewFamilyTree.putExtra("mProfileId", listener.item.getPid());
            listener.adapter.context.startActivity(viewFamilyTree);

        }
        catch (Exception e)
        {
            Log.d("FamilyMemberListAdapter", e.getMessage());
        }

    }
}
