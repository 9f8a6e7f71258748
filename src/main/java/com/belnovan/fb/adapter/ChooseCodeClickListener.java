/*
 * Opens a list dialog of country code entries. Tapping one hands control to CodeSelectListener,
 * which reads this object's codes, countryCodes and codeView to write the chosen dial code into
 * the invite dialog.
 */
package com.belnovan.fb.adapter;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

import app.net.CountryCodes;

class ChooseCodeClickListener implements View.OnClickListener {
    final FamilyMemberListAdapter adapter;
    /**
     * Raw list whose entries CodeSelectListener casts to String, so it must hold only strings.
     */
    final ArrayList codes;
    final TextView codeView;
    final CountryCodes countryCodes;

    ChooseCodeClickListener(FamilyMemberListAdapter adapter, ArrayList codes, TextView codeView, CountryCodes countryCodes){
        this.adapter = adapter;
        this.codes = codes;
        this.codeView = codeView;
        this.countryCodes = countryCodes;
    }

    @Override
    public void onClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(adapter.context);
        builder.setTitle("Choose mobile code");

        // Row positions in this adapter equal indexes in codes, which lets CodeSelectListener look
        // up the entry by the tapped position.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(adapter.context, android.R.layout.simple_spinner_dropdown_item, codes);

        builder.setAdapter(arrayAdapter, new CodeSelectListener(this));
        builder.create().show();
    }
}
