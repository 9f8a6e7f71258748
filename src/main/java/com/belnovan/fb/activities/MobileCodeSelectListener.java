package com.belnovan.fb.activities;

import android.content.DialogInterface;

class MobileCodeSelectListener implements DialogInterface.OnClickListener {

    final MobileCodeClickListener clickListener;

    MobileCodeSelectListener(MobileCodeClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
            final MobileCodeClickListener listener = clickListener;
            // which is the dialog position, which equals the index into codes because the adapter
            // uses that list unchanged.
            listener.codeView.setText(listener.countryCodes.extractDialCode((String) listener.codes.get(which)));
    }

}
