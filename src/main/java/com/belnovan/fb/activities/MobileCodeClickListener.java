/*
 * Opens a list dialog of dial-code entries when its view is tapped. MobileCodeSelectListener reads
 * this listener's package-visible fields to write the chosen code into the target text view.
 */
package com.belnovan.fb.activities;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.net.CountryCodes;

import java.util.ArrayList;

/**
 * Shows the dial codes in a dialog. The chosen entry's code is written into codeView through
 * MobileCodeSelectListener. Serves LoginActivity and AddRelativeFragment alike.
 */
class MobileCodeClickListener implements View.OnClickListener {

    final Context context;
    final ArrayList codes;
    final CountryCodes countryCodes;
    final TextView codeView;

    MobileCodeClickListener(Context context, ArrayList codes, TextView codeView, CountryCodes countryCodes ) {
        this.context = context;
        this.codes = codes;
        this.codeView = codeView;
        this.countryCodes = countryCodes;
    }

    @Override
    public void onClick(final View v) {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        // set title
        alertDialogBuilder.setTitle("Choose mobile code");
        // The adapter is rebuilt on each click and shows each entry's full text; only the
        // selection listener extracts the dial code.
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, codes);

        alertDialogBuilder.setAdapter(arrayAdapter, new MobileCodeSelectListener(this));

        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

}
