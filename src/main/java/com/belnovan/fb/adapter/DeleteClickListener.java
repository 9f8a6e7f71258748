/*
 * Dismisses the options popup, then asks the adapter to confirm deletion of the selected member;
 * nothing is sent until the user confirms in that dialog.
 */
package com.belnovan.fb.adapter;

import android.view.View;

class DeleteClickListener implements View.OnClickListener {

    final MemberOptionsClickListener listener;

    DeleteClickListener(MemberOptionsClickListener listener) {
        this.listener = listener;
    }

    public void onClick(View v) {
        listener.adapter.popupWindow.dismiss();

        listener.adapter.deleteRelativeAlertDialog(listener.item.getPid());

    }
}
