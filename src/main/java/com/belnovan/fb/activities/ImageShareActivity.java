/*
 * Receives an image shared from another app through the EXTRA_STREAM extra, previews it, and lets
 * the user send it to chat or to a new post. Both buttons go through shareImageToProfile, which
 * turns the content URI into a file path, opens ProfileActivity for the logged-in profile naming
 * the fragment to show, then finishes.
 */
package com.belnovan.fb.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.belnovan.fb.R;
import com.belnovan.fb.app.AppController;

import belnovan.database.LoginPreferences;

import app.net.FilePathResolver;

public class ImageShareActivity extends AppCompatActivity {


    private LoginPreferences session;
    private Uri sharedImageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_share);

        sharedImageUri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
        ImageView sharedImageView = findViewById(R.id.shared_image_view);
        Button shareToChat = findViewById(R.id.shareToChat);
        Button addNewPost = findViewById(R.id.addNewPost);
        session = AppController.getInstance().getSessionManager();


        sharedImageView.setImageURI(sharedImageUri);

        shareToChat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                shareImageToProfile("ChatFragment");
            }
        });

        addNewPost.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                shareImageToProfile("NewPostFragment");
            }
        });

    }


    private void shareImageToProfile(String nextFragment) {

        // FilePathResolver turns the shared content URI into a file path, which ProfileActivity
        // receives under "ImageURl" along with the "ImageSharedFromGallery" flag.
        String realPath = FilePathResolver.getFilePath(ImageShareActivity.this, sharedImageUri);
        Intent intent = new Intent(ImageShareActivity.this, ProfileActivity.class);
        intent.putExtra("ImageURl", realPath);
        intent.putExtra("mProfileId", session.getLoginProfileId());
        intent.putExtra("ImageSharedFromGallery", true);
        intent.putExtra("which_fragment", nextFragment);
        startActivity(intent);
        // Finishing closes this screen once ProfileActivity has been started.
        finish();
    }
}
