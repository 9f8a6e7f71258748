/*
 * Opens a dialog listing the mobile country codes and lets the user pick one. On a tap of the code
 * row, onClick builds an AlertDialog on the adapter's context and shows codeList as a
 * dropdown-style list. It hands the selection to MobileCodeSelectListener, which reads codeList,
 * codeText and countryCodes back from this object.
 */
package com.belnovan.fb.adapter;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.net.CountryCodes;

import java.util.ArrayList;

/** MobileCodePickerListener
 * Handles mobile country code picker. Invoked from TreeAdapter
 */
class MobileCodePickerListener implements View.OnClickListener {

    final ArrayList codeList;
    final TextView codeText;
    final CountryCodes countryCodes;
    final TreeAdapter treeAdapter;

    MobileCodePickerListener(TreeAdapter treeAdapter, ArrayList list, TextView codeText, CountryCodes countryCodes) {
        this.treeAdapter = treeAdapter;
        codeList = list;
        this.codeText = codeText;
        this.countryCodes = countryCodes;
    }

    @Override
    public void onClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(treeAdapter.context);
        builder.setTitle("Choose mobile code");

        ArrayAdapter adapter = new
                ArrayAdapter(treeAdapter.context,
                        android.R.layout.simple_spinner_dropdown_item,
                        codeList);

        // The select listener gets this object so it can write the chosen entry's dial code into
        // codeText.
        builder.setAdapter(adapter, new MobileCodeSelectListener(this));

        AlertDialog phoneNumberSelectDialog = builder.create();
        phoneNumberSelectDialog.show();
    }
}
