/*
 * Dismisses the options popup and opens the adapter's invite dialog for the selected member's
 * profile id. An exception thrown while building the dialog is logged instead of propagating.
 */
package com.belnovan.fb.adapter;

import android.view.View;

import java.util.Objects;

import android.util.Log;

class InviteClickListener implements View.OnClickListener {

    final MemberOptionsClickListener listener;

    InviteClickListener(MemberOptionsClickListener listener) {
        this.listener = listener;
    }

    public void onClick(View v) {
        listener.adapter.popupWindow.dismiss();

        try {
            listener.adapter.showInviteDialog(listener.item.getPid());
        }
        catch (Exception e)
        {
            Log.d("FamilyMemberListAdapter", Objects.requireNonNull(e.getMessage()));
        }

    }
}
