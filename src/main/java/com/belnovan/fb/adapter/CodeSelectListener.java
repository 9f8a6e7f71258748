/*
 * Handles a tap in the country code list: it takes the entry at the tapped index, passes it to
 * extractDialCode and shows the result in the invite dialog's code field.
 */
package com.belnovan.fb.adapter;

import android.content.DialogInterface;

class CodeSelectListener implements DialogInterface.OnClickListener{
    final ChooseCodeClickListener listener;

    CodeSelectListener(ChooseCodeClickListener listener){
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // which is the tapped row position, and it is a valid index into the same codes list that
        // the dialog's adapter was built from.
        String selectedEntry = (String)listener.codes.get(which);
        String dialCode = listener.countryCodes.extractDialCode(selectedEntry);

        listener.codeView.setText(dialCode);
    }
}
