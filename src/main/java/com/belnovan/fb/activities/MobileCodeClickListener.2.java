package com.belnovan.fb.activities;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

import app.net.CountryCodes;

class MobileCodeClickListener implements View.OnClickListener {
    final LoginActivity activity;
        final ArrayList codes;
        final TextView codeText;
        final CountryCodes countryCodes;

        MobileCodeClickListener(LoginActivity activity, ArrayList codes, TextView codeText, CountryCodes countryCodes) {
            this.activity = activity;
            this.codes = codes;
            this.codeText = codeText;
            this.countryCodes = countryCodes;
        }

        public void onClick(View view) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("Choose mobile code");
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item, codes);
            builder.setAdapter(adapter, new MobileCodeSelectListener(this));
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }
