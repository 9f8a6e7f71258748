/*
 * Handles a tap in the mobile code list: it takes the entry at the tapped index from the picker's
 * list, extracts its dial code and shows it in the picker's text field.
 */
package com.belnovan.fb.adapter;

import android.content.DialogInterface;

class MobileCodeSelectListener implements DialogInterface.OnClickListener {

    final MobileCodePickerListener picker;

    MobileCodeSelectListener(MobileCodePickerListener p) {
        picker = p;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        picker.codeText.setText(
                picker.countryCodes.extractDialCode(
                        (String) picker.codeList.get(which)
                )
        );
    }
}
