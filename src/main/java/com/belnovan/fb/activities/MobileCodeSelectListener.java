/*
 * Handles a pick in the dial-code dialog: the index which selects the entry from the same list the
 * adapter showed, and that entry's extracted dial code replaces codeView's text.
 */
package com.belnovan.fb.activities;

import android.content.DialogInterface;

class MobileCodeSelectListener implements DialogInterface.OnClickListener {

    final MobileCodeClickListener clickListener;

    MobileCodeSelectListener(MobileCodeClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
            clickListener.codeView.setText(clickListener.countryCodes.extractDialCode((String) clickListener.codes.get(which)));
    }

}
