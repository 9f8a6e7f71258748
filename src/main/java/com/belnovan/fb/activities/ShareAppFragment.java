/*
 * Opens the system share chooser with a plain-text invitation and a Play Store link as soon as the
 * fragment is created.
 */
package com.belnovan.fb.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

public class ShareAppFragment extends DialogFragment
{
    public ShareAppFragment( )
    {

    }

    /**
     * The activity argument is ignored; the fragment starts the share intent itself.
     */
    public ShareAppFragment( AppCompatActivity activity )
    {

    }

    @Override
    public void onCreate( Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Register and Join our Family tree for free!");
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Register and Join our Family tree for free! "
                + "https://play.google.com/store/apps/details?id=com.belnovan.fb");
        sendIntent.setType("text/plain");
        // A null chooser title leaves the system's default title. The chooser opens again on every
        // creation of the fragment.
        startActivity(Intent.createChooser(sendIntent, null));
    }
}
