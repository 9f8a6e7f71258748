/*
 * Shows one profile page: a header with name, profile image and cover background, above a
 * three-tab pager of relatives, photos and posts for the same profile id. The id comes from the
 * fragment arguments or, if absent, from the logged-in session, and comparing it with the session
 * id, together with the is_active flag, decides whether the edit or details button shows.
 * onCreateView wires the buttons and the pager and defers the cover load until the cover layout
 * has a size, while onResume reloads the header and sets button visibility again. The edit,
 * details and add-relative buttons replace the activity's fragment container with another screen,
 * and a back press swaps that container for a family wall fragment.
 */
package com.belnovan.fb.activities;

import com.android.volley.VolleyError;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.belnovan.fb.R;
import com.belnovan.fb.abstracts.BackHandledFragment;
import com.belnovan.fb.app.AppController;
import com.google.android.material.tabs.TabLayout;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.ionicons_typeface_library.Ionicons;

import belnovan.database.FamilyDatabaseHelper;
import belnovan.database.LoginPreferences;

import app.net.SpacesUploader;

import listener.ProfileImageListener;
import fetcher.ProfileImageFetcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomeFragment extends BackHandledFragment {

    private View rootView;
    /**
     * apiKey and apiSecret are copied from the session in onCreateView and read only when fetching
     * another profile's image in loadHeader.
     */
    private String apiKey,profileId,apiSecret;
    private ViewPager2 viewPager;
    private FamilyDatabaseHelper profileRepository;
    private LoginPreferences session;
    private TabLayout tabLayout;
    private ImageView profileImage;
    private TextView nameText,editButton,detailsButton;
    private RelativeLayout coverLayout;
    /**
     * Host activity cast in onCreateView; its resources build the cover drawable once Glide
     * delivers the bitmap.
     */
    private ProfileActivity profileActivity;
    /**
     * Read from the "is_active" argument with false as default; it only changes the buttons when
     * the shown profile is not the logged-in one.
     */
    private boolean isActive;

    /**
     * Leaves "is_active" unset, so onCreate reads it as false.
     */
    public static HomeFragment newInstance(String profileId) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putString("profileId", profileId);
        fragment.setArguments(args);
        return fragment;
    }

    public static HomeFragment newInstanceWithActive(String profileId, boolean isActive) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putString("profileId", profileId);
        args.putBoolean("is_active", isActive);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Position indexes titles directly, so the list must have one entry per pager page, in the
     * same order.
     */
    private static void setTabTitle(List<String> titles, TabLayout.Tab tab, int position) {
        tab.setText(titles.get(position));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments profileId stays null here and onCreateView fills it from the session.
        if (getArguments() != null) {
            profileId = getArguments().getString("profileId");
            isActive = getArguments().getBoolean("is_active", false);
        }
        AppController.getInstance().trackScreen("Home Fragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (getView()!=null)
        getView().clearFocus();
        rootView = inflater.inflate(R.layout.fragment_home, container, false);


        viewPager = rootView.findViewById(R.id.viewpager);
        tabLayout = rootView.findViewById(R.id.tab_layout);
        profileImage = rootView.findViewById(R.id.profile_image);
        nameText = rootView.findViewById(R.id.nameText);
        coverLayout = rootView.findViewById(R.id.cover_layout);


        // The host must be a ProfileActivity; any other activity makes this cast throw
        // ClassCastException.
        profileActivity = (ProfileActivity) getActivity();
        session = AppController.getInstance().getSessionManager();
        profileRepository = AppController.getInstance().getSyncManager();


        // Falling back to the session makes the fragment show the logged-in user's own profile,
        // which also makes the own-profile branches below apply.
        if (profileId == null) {
            profileId = session.getLoginProfileId();
        }

        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(R.string.title_home);

        apiKey = session.getLoginApiKey();
        apiSecret = session.getLoginApiSecret();
        String EMAIL = session.getLoginEmail();

        editButton = rootView.findViewById(R.id.edit_profile);
        detailsButton = rootView.findViewById(R.id.details_profile);

        //check if user is visiting his own profile or not
        if (!profileId.equals(session.getLoginProfileId())) {
            // For someone else's profile an active one hides both buttons and an inactive one
            // offers edit; onResume repeats this choice with its own rule for the active case.
            if (isActive) {
                editButton.setVisibility(View.GONE);
                detailsButton.setVisibility(View.GONE);
            }
            else {
                editButton.setVisibility(View.VISIBLE);
                detailsButton.setVisibility(View.GONE);
            }
        } else {
            // The own profile can always be edited; details stay hidden.
            editButton.setVisibility(View.VISIBLE);
            detailsButton.setVisibility(View.GONE);
        }

        IconicsDrawable edit = new IconicsDrawable(getActivity()).icon(CommunityMaterial.Icon.cmd_border_color).color(Color.WHITE).sizeDp(12);
        editButton.setCompoundDrawables(edit, null, null, null);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the editor for the displayed profileId, not necessarily the logged-in one,
                // under the tag "edit_profile_fragment".
                EditProfileFragment editProfileFragment = EditProfileFragment.newInstance(profileId);

                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                // The four animations are for enter, exit, pop-enter and pop-exit in that order.
                ft.setCustomAnimations(R.anim.anim_enter_up, R.anim.anim_leave_up,
                        R.anim.anim_enter_down, R.anim.anim_exit_down);
                ft.replace(R.id.fragment_container, editProfileFragment, "edit_profile_fragment");
                // The transaction is not added to the back stack, so this fragment is replaced
                // outright rather than kept for a later pop.
                ft.commit();

                ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Edit Profile");
            }
        });

        TextView addButton = rootView.findViewById(R.id.add_relative_button);
        IconicsDrawable plus = new IconicsDrawable(getActivity()).icon(CommunityMaterial.Icon.cmd_account_plus).color(Color.WHITE).sizeDp(16);
        addButton.setCompoundDrawables(plus, null, null, null);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddRelativeFragment addRelativeFragment = AddRelativeFragment.newInstance(
                        profileId);

                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.anim_enter_up, R.anim.anim_leave_up,
                        R.anim.anim_enter_down, R.anim.anim_exit_down);
                // Same transition as the edit button but without a fragment tag.
                ft.replace(R.id.fragment_container, addRelativeFragment);
                ft.commit();

                ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Add Relative");
            }
        });

        IconicsDrawable details = new IconicsDrawable(getActivity()).icon(CommunityMaterial.Icon.cmd_account_card_details).color(Color.WHITE).sizeDp(12);
        detailsButton.setCompoundDrawables(details, null, null, null);
        detailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button shows only on an active profile; on any other the click does nothing.
                if(!isActive)
                return;
                else {
                    // Same transaction as the edit button, reached only when isActive is true.
                    EditProfileFragment editProfileFragment = EditProfileFragment.newInstance(profileId);

                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    ft.setCustomAnimations(R.anim.anim_enter_up, R.anim.anim_leave_up,
                            R.anim.anim_enter_down, R.anim.anim_exit_down);
                    ft.replace(R.id.fragment_container, editProfileFragment, "edit_profile_fragment");
                    ft.commit();

                    ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(
                            "Edit Profile");
                }
            }
        });
        // The pager gets its adapter first because TabLayoutMediator.attach throws if ViewPager2
        // has no adapter yet.
        setupViewPager(viewPager);

        // Tab text comes from these string resources, in the same order as the pages added in
        // setupViewPager, not from the titles stored in the adapter.
        String[] titleArray = new String[] {getActivity().getString(R.string.str_relatives),getActivity().getString(R.string.str_photos),getActivity().getString(R.string.str_posts)};

        final List<String> titleList = new ArrayList<>();
        titleList.add(titleArray[0]);
        titleList.add(titleArray[1]);
        titleList.add(titleArray[2]);
        new com.google.android.material.tabs.TabLayoutMediator(tabLayout, viewPager, (tab, position) -> setTabTitle(titleList,tab,position)).attach();
        // Must run after attach, since the mediator creates the tabs; before that getTabAt would
        // return null.
        setupTabIcons();

        // The cover image needs the layout's measured size, so load it after the first layout pass
        coverLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first means later layout passes do not reload the cover.
                coverLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                loadCoverImage();
            }
        });


        return rootView;
    }
    /**
     * Indexes 0 to 2 assume the pager has exactly the three pages set up above.
     */
    private void setupTabIcons() {
        IconicsDrawable relativesIcon = new IconicsDrawable(getActivity()).icon(Ionicons.Icon.ion_ios_people).color(Color.WHITE).sizeDp(
                18);
        IconicsDrawable photosIcon = new IconicsDrawable(getActivity()).icon(Ionicons.Icon.ion_ios_photos).color(Color.WHITE).sizeDp(
                15);
        IconicsDrawable postIcon = new IconicsDrawable(getActivity()).icon(CommunityMaterial.Icon.cmd_format_list_bulleted).color(Color.WHITE).sizeDp(
                15);

        tabLayout.getTabAt(0).setIcon(relativesIcon);
        tabLayout.getTabAt(1).setIcon(photosIcon);
        tabLayout.getTabAt(2).setIcon(postIcon);
    }

    /**
     * All three pages are created up front for the same profileId and kept by the adapter. It is
     * built with this fragment's child fragment manager and its lifecycle.
     */
    private void setupViewPager(ViewPager2 viewPager) {
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager(),getLifecycle());
        adapter.addFragment(FamilyMemberFragment.newInstance(profileId,false),"Relatives");
        adapter.addFragment(new GalleryFragment(profileId),"Photos");
        adapter.addFragment(PostFragment.newInstanceForProfile(profileId, true),"Posts");
        viewPager.setAdapter(adapter);
    }

    /**
     * Holds ready-made fragments; the pager count and page content come only from the fragments
     * list, and the titles list is kept parallel to it.
     */
    private static class TabPagerAdapter extends FragmentStateAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();


        public TabPagerAdapter(FragmentManager fm, Lifecycle lifecycle) {
            super(fm, lifecycle);
        }


        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public int getItemCount() {
            return fragments.size();
        }

        @Override
        public Fragment createFragment(int position) {
            // Returns the same stored instance for a position each time it is asked, rather than
            // building a new one.
            return fragments.get(position);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, after onCreateView has created the views it writes to.
        loadHeader();
        // check if profile displayed belongs to user or someone new
        if (!profileId.equals(session.getLoginProfileId())) {
            // Here an active profile that is not the user's shows the details button, unlike
            // onCreateView which hid both buttons for that case.
            if (isActive) {
                editButton.setVisibility(View.GONE);
                detailsButton.setVisibility(View.VISIBLE);
            } else {
                editButton.setVisibility(View.VISIBLE);
                detailsButton.setVisibility(View.GONE);
            }
        } else {
            editButton.setVisibility(View.VISIBLE);
            detailsButton.setVisibility(View.GONE);
        }
    }

    /**
     * Whatever fills R.id.fragment_container is swapped for a new FamilyWallFragment. If that throws, the
     * same steps are tried once more and a second failure is only logged. It always returns true,
     * so the back press is treated as consumed either way.
     */
    @Override
    public boolean handleBackPressed() {

        // Removes whatever is in the container and adds a new FamilyWallFragment in one back-stack
        // transaction, so popping that entry removes the wall and puts the removed fragment back.
        try {
            FamilyWallFragment familyWallFragment = new FamilyWallFragment();
            FragmentManager manager = getActivity().getSupportFragmentManager();
            Fragment currentFragment = manager.findFragmentById(R.id.fragment_container);
            FragmentTransaction ft = manager.beginTransaction();
            ft.setCustomAnimations(R.anim.anim_enter_down, R.anim.anim_exit_down);
            ft.remove(currentFragment);
            ft.add(R.id.fragment_container, familyWallFragment);
            ft.addToBackStack(null);
            ft.commit();
        }
        catch(Exception e)
        {
            // Identical second attempt; only its failure is logged.
            try {
                FamilyWallFragment familyWallFragment = new FamilyWallFragment();
                FragmentManager manager = getActivity().getSupportFragmentManager();
                Fragment currentFragment = manager.findFragmentById(R.id.fragment_container);
                FragmentTransaction ft = manager.beginTransaction();
                ft.setCustomAnimations(R.anim.anim_enter_down, R.anim.anim_exit_down);
                ft.remove(currentFragment);
                ft.add(R.id.fragment_container, familyWallFragment);
                ft.addToBackStack(null);
                ft.commit();
            }catch(Exception ex) {
                Log.v("HomeFragment", "Exception " + ex.getMessage());
            }

        }
        return true;


    }
    /**
     * For the own profile the name and image come from the session, and the image falls back to
     * the repository when the session URL is null or empty. For other profiles the name comes from
     * the repository and the image from an asynchronous ProfileImageFetcher call.
     */
    private void loadHeader() {
        // Repository name is the default and is replaced by the session's name for the own
        // profile.
        String profileName = profileRepository.getFullName(profileId);
        String imageUrl;
        if (profileId.equals(session.getLoginProfileId())) {
            profileName = session.getLoginFullname();
            imageUrl = session.getLoginImageProfileUrl();
            // Example: a session URL of "" falls back to the repository's stored image URL for the
            // same id.
            if (imageUrl == null || imageUrl.isEmpty()) {
                imageUrl = profileRepository.getProfileImageUrl(profileId);
            }
            // Glide is given the presigned form built by SpacesUploader, not the stored URL
            // itself.
            String presignedUrl = new SpacesUploader().getPresignedUrl(imageUrl).toString();
            try {
                // Glide loads asynchronously; only exceptions thrown while building the request
                // land here, and they are logged only when they carry a message.
                com.bumptech.glide.Glide.with(getActivity()).asBitmap().load(presignedUrl).into(profileImage);
            } catch (Exception e) {
                if (e.getMessage() != null) {
                    Log.d("HomeFragment", "" + e.getMessage());
                }
            }

        } else {
            // The fetcher gets the application context and the session credentials; the image is
            // set only when its callback returns.
            new ProfileImageFetcher(getActivity().getApplicationContext(), profileId, apiKey, apiSecret, new ProfileImageListener() {
                @Override
                public void onResponse(HashMap<String, String> profileMap) {
                    // The image URL is read from the "profile_image_url" key of the returned map.
                    String imageUrl = profileMap.get("profile_image_url");
                    String presignedUrl = new SpacesUploader().getPresignedUrl(imageUrl).toString();
                    try {
                        com.bumptech.glide.Glide.with(getActivity()).asBitmap().load(presignedUrl).into(profileImage);
                    } catch (Exception e) {
                        if (e.getMessage() != null) {
                            Log.d("HomeFragment", "" + e.getMessage());
                        }

                    }
                }

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Log.d("HomeFragment", "Profile Image Fetcher failed dues to:- " + volleyError.getMessage());
                }
            });
        }
        // The name shows at once, while for other profiles the image arrives later through the
        // callback.
        nameText.setText(profileName);
    }

    /**
     * For the own profile the cover URL comes from the session, for others from the repository; a
     * null or empty URL gives the bg_profile_card drawable instead of a download.
     */
    public void loadCoverImage() {

        String imageCoverUrl;

        if (session.getLoginProfileId().equals(profileId)) {
            imageCoverUrl = session.getLoginImageCoverUrl();
        } else  {
            imageCoverUrl =profileRepository.getCoverImageUrl(profileId);
        }


        if (imageCoverUrl != null && !imageCoverUrl.equals("")) {
            // getWidth is 0 before layout, so the measured size is the fallback. Example: width 0,
            // measured 1080 and height 540 loads a 1080 by 540 crop; if either stays 0 nothing
            // loads and the background is left unchanged.
            int width = coverLayout.getWidth();
            int height = coverLayout.getHeight();
            if (width == 0) {
                width = coverLayout.getMeasuredWidth();
            }
            if (height == 0) {
                height = coverLayout.getMeasuredHeight();
            }

            if(width > 0 && height > 0)
            {
                Log.d("HomeFragment", "setting cover image......" + imageCoverUrl);

                String presignedUrl = new SpacesUploader().getPresignedUrl(imageCoverUrl).toString();

                try {
                    com.bumptech.glide.RequestBuilder<Bitmap> coverRequest = com.bumptech.glide.Glide.with(getActivity()).asBitmap().load(presignedUrl).centerCrop();
                    // Glide center-crops the bitmap to the target size and hands it over here
                    // instead of into an ImageView.
                    coverRequest.into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>(width, height) {
                        @Override
                        public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {

                            BitmapDrawable coverDrawable = new BitmapDrawable(profileActivity.getResources(), resource);
                            coverLayout.setBackground(coverDrawable);
                            // Alpha on the layout dims the whole cover area, children included,
                            // not just the background.
                            coverLayout.setAlpha(0.85f);

                        }
                    });
                } catch (Exception e) {
                    if (e.getMessage() != null)
                        Log.d("HomeFragment", e.getMessage());

                }

            }
        } else if (imageCoverUrl == null || imageCoverUrl.equals("")) {
            // Missing cover URL: a fixed drawable is shown instead.
            coverLayout.setBackgroundResource(R.drawable.bg_profile_card);
        }
    }
}
