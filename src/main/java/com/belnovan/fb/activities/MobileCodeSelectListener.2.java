package com.belnovan.fb.activities;

import android.content.DialogInterface;

class MobileCodeSelectListener implements DialogInterface.OnClickListener{
    final MobileCodeClickListener clickListener;
        MobileCodeSelectListener(MobileCodeClickListener clickListener) {
            this.clickListener = clickListener;
        }
        public void onClick(DialogInterface dialog, int item) {
            clickListener.codeText.setText(clickListener.countryCodes.extractDialCode((String)clickListener.codes.get(item)));
        }
    }
