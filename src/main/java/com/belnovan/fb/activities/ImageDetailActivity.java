/*
 * Full-screen viewer that steps through a serialized list of images passed in the intent's
 * "BUNDLE" extra, either gallery items or photo items as chosen by the "isFromGallery" flag.
 * Swiping is turned off, so the previous and next buttons are the only way to move; each click
 * shifts the pager by one and sets the buttons from the new position and the list size.
 * currentIndex follows the shown image, survives recreation through the saved state, and picks
 * which image's path goes to ProfileActivity when chat is chosen from the menu.
 */
package com.belnovan.fb.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager2.widget.ViewPager2;

import com.belnovan.fb.R;
import com.belnovan.fb.adapter.FullScreenImageAdapter;
import com.belnovan.fb.app.AppController;
import com.belnovan.fb.model.GalleryImageItem;
import com.belnovan.fb.model.PhotoItem;

import java.util.ArrayList;

public class ImageDetailActivity extends AppCompatActivity {

    private Toolbar toolbar;
    /**
     * Only one of these two lists is filled, as picked by isFromGallery; the other stays null.
     */
    private ArrayList<PhotoItem> photoItems;
    private ArrayList<GalleryImageItem> galleryImages;
    private int currentIndex;
    private boolean isFromGallery;

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_detail);
        ViewPager2 viewPager = findViewById(R.id.image_detail_viewpager);
        ImageView btn_previous = findViewById(R.id.btn_previous);
        ImageView btn_next = findViewById(R.id.btn_next);

        AppController.getInstance().trackScreen("Image Detail Activity");

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // With user input off, the pager moves only through the buttons below.
        viewPager.setUserInputEnabled(false);

        Intent intent = getIntent();

         // With no "current_item" the first image is shown. A recreated screen keeps the image
         // it showed, as the pager does.
         currentIndex = savedInstanceState != null ? savedInstanceState.getInt("current_item")
                 : intent.getIntExtra("current_item", 0);
         isFromGallery = intent.getBooleanExtra("isFromGallery", false);


        // The bundle must hold an "image_list" of the type matching isFromGallery; a missing
        // bundle or list makes the lines below throw.
        Bundle args = intent.getBundleExtra("BUNDLE");

        final int total;

            if (isFromGallery) {
                galleryImages = (ArrayList<GalleryImageItem>) args.getSerializable("image_list");
                total = galleryImages.size();
                FullScreenImageAdapter adapter = new FullScreenImageAdapter(ImageDetailActivity.this, galleryImages, isFromGallery);

                viewPager.setAdapter(adapter);
            }
            else {

                photoItems = (ArrayList<PhotoItem>) args.getSerializable("image_list");
                total = photoItems.size();
                FullScreenImageAdapter adapter = new FullScreenImageAdapter(ImageDetailActivity.this, photoItems);

                viewPager.setAdapter(adapter);

            }

            // Pager position now comes from currentIndex, which the buttons and
            // startProfileWithFragment also rely on.
            viewPager.setCurrentItem(currentIndex);

            // These checks only turn buttons on; their starting visibility comes from the layout.
            if (viewPager.getCurrentItem() != 0) {
                btn_previous.setVisibility(View.VISIBLE);
            }
            // Example: with 5 images and index 4, next is not shown because 4 is not below 4.
            if (viewPager.getCurrentItem() < (total - 1)) {
                btn_next.setVisibility(View.VISIBLE);
            }

            btn_previous.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button is only shown when the current item is above 0, so position stays
                    // at least 0.
                    int position = viewPager.getCurrentItem()-1;
                    currentIndex = position;
                    viewPager.setCurrentItem(position,true);
                    // Four cases from the new position and total; example with 3 images: moving
                    // from 1 back to 0 hides previous and shows next.
                    if (position == 0 && position == (total - 1)) {
                        btn_previous.setVisibility(View.INVISIBLE);
                        btn_next.setVisibility(View.INVISIBLE);
                    } else if (position != 0 && position == (total - 1)) {
                        btn_previous.setVisibility(View.VISIBLE);
                        btn_next.setVisibility(View.INVISIBLE);
                    } else if (position == 0 && position < (total - 1)) {
                        btn_previous.setVisibility(View.INVISIBLE);
                        btn_next.setVisibility(View.VISIBLE);
                    } else {
                        btn_previous.setVisibility(View.VISIBLE);
                        btn_next.setVisibility(View.VISIBLE);
                    }
                }
            });
            btn_next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Example with 3 images: moving from 1 to 2 reaches total - 1, so next hides
                    // and previous shows.
                    int position = viewPager.getCurrentItem()+1;
                    currentIndex = position;
                    viewPager.setCurrentItem(position,true);
                    if (position == 0 && position == (total - 1)) {
                        btn_previous.setVisibility(View.INVISIBLE);
                        btn_next.setVisibility(View.INVISIBLE);
                    } else if (position != 0 && position == (total - 1)) {
                        btn_previous.setVisibility(View.VISIBLE);
                        btn_next.setVisibility(View.INVISIBLE);
                    } else if (position == 0 && position < (total - 1)) {
                        btn_previous.setVisibility(View.INVISIBLE);
                        btn_next.setVisibility(View.VISIBLE);
                    } else {
                        btn_previous.setVisibility(View.VISIBLE);
                        btn_next.setVisibility(View.VISIBLE);
                    }
                }
            });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored in onCreate so a recreated screen reopens on the same image.
        outState.putInt("current_item", currentIndex);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_image_detail, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so each selection counts as handled even when it is not the
        // chat item.
        super.onOptionsItemSelected(item);

        if (item.getItemId() == R.id.profile_chat) {
            startProfileWithFragment("ChatFragment");
        }

        return true;
    }

    private void startProfileWithFragment(String fragment) {

        Intent intent = new Intent(ImageDetailActivity.this, ProfileActivity.class);

        if (isFromGallery) {
            // currentIndex indexes the filled list; gallery items give a remote path, photo items
            // their full image key, both sent under the same extra name.
            String imagePath = galleryImages.get(currentIndex).getPhoto_remote_path();
            intent.putExtra("ImageRemotePath", imagePath);
        }
        else {
            String imagePath = photoItems.get(currentIndex).getFullImageKey();
            intent.putExtra("ImageRemotePath", imagePath);
        }

        // The profile opened is always the logged-in user's, whatever profile the images came
        // from.
        intent.putExtra("mProfileId", AppController.getInstance().getLoginProfileId());
        intent.putExtra("UploadedImageShared", true);
        intent.putExtra("which_fragment", fragment);
        startActivity(intent);
        // Finishing removes the viewer, so going back from ProfileActivity does not return here.
        finish();
    }




}
