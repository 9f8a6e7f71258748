/*
 * Dismisses the member options popup held on the adapter and does nothing else.
 */
package com.belnovan.fb.adapter;

import android.view.View;

class CloseClickListener implements View.OnClickListener {

    final MemberOptionsClickListener listener;

    CloseClickListener(MemberOptionsClickListener listener) {
        this.listener = listener;
    }

    public void onClick(View v) {
        listener.adapter.popupWindow.dismiss();
    }
}
