/*
 * Shows two tabbed pages built for one profile id that arrives through the fragment arguments.
 * newInstance stores the id under "profile_id", onCreate reads it back, and onCreateView fills a
 * ViewPager2 adapter with both pages created for that id. A TabLayoutMediator then links the
 * TabLayout to the pager, and only after that can titles and icons be set on the tabs. Back
 * presses either go to a wall fragment already in the activity's container or put a new wall
 * fragment there.
 */
package com.belnovan.fb.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
import com.google.android.material.tabs.TabLayoutMediator;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.ionicons_typeface_library.Ionicons;

import java.util.ArrayList;
import java.util.List;

public class MessageFragment extends BackHandledFragment {
    private String profileId;

    private TabLayout tabLayout;

    /**
     * Called by the mediator once per tab. The position indexes the title list from onCreateView,
     * which has two entries in the same order as the adapter's pages.
     */
    private static void setTabTitle(List titles, TabLayout.Tab tab, int position) {
        tab.setText((CharSequence) titles.get(position));
    }

    /**
     * The id is kept in the arguments bundle, not a field, so it is still there when the system
     * re-creates the fragment and onCreate reads it again.
     */
    public static MessageFragment newInstance(String userId) {
        MessageFragment fragment = new MessageFragment();
        Bundle args = new Bundle();

        args.putString("profile_id", userId);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Tabs exist only after the mediator has attached and made one tab per adapter item, so this
     * must run after attach(). Index 0 gets the chat icon and index 1 the people icon, matching
     * the page order in setupViewPager.
     */
    private void setupTabIcons() {
        IconicsDrawable chatIconDrawable = new IconicsDrawable(getActivity())
                .icon(Ionicons.Icon.ion_android_chat)
                .color(Color.WHITE)
                .sizeDp(18);
        IconicsDrawable friendsIconDrawable = new IconicsDrawable(getActivity())
                .icon(Ionicons.Icon.ion_ios_people)
                .color(Color.WHITE)
                .sizeDp(20);


        tabLayout.getTabAt(0).setIcon(chatIconDrawable);
        tabLayout.getTabAt(1).setIcon(friendsIconDrawable);
    }

    /**
     * The order of the addFragment calls fixes the page positions: 0 is the chat page and 1 the
     * relatives page. The title list and setupTabIcons use the same indexes, so the three must
     * change together. Both pages get the same profileId.
     */
    private void setupViewPager(ViewPager2 viewPager) {
        // Pages are hosted by this fragment's child fragment manager and follow its lifecycle.
        MessageFragment.PagerAdapter adapter = new MessageFragment.PagerAdapter(getChildFragmentManager(), this.getLifecycle());

        adapter.addFragment(ChatFragment.newInstance(profileId), "Chats");
        adapter.addFragment(FamilyMemberFragment.newInstance(profileId,true), "Relatives");
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments profileId stays null, and both pages are created with a null id.
        if (getArguments() != null) {
            profileId = getArguments().getString("profile_id");
        }

        AppController.getInstance().trackScreen("Message Fragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.messages_fragment, container, false);

        ViewPager2 viewPager = rootView.findViewById(R.id.viewpager);

        tabLayout = rootView.findViewById(R.id.tabs);

        setupViewPager(viewPager);

        // Each entry lines up with an adapter position: index 0 is the messages title and index 1
        // the relatives title.
        List titles = new ArrayList();

        titles.add(this.getString(R.string.title_messages));
        titles.add(this.getString(R.string.str_relatives));

        // attach() creates one tab per adapter item and calls the lambda for each one, so the
        // titles are set here.
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> setTabTitle(titles, tab, position)).attach();

        setupTabIcons();
        return rootView;
    }

    @Override
    public boolean handleBackPressed() {

        try{

            FamilyWallFragment homeFragment = new FamilyWallFragment();

            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            Fragment fragment = fragmentManager.findFragmentById(R.id.fragment_container);

            if (fragment != null && (fragment instanceof FamilyWallFragment)) {
                return ((FamilyWallFragment) fragment).handleBackPressed();
            } else {
                FragmentTransaction transaction = fragmentManager.beginTransaction();

                transaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left);

                transaction.replace(R.id.fragment_container, homeFragment);

                transaction.commit();
                return true;
            }

        }catch (Exception e){

            // If the first attempt throws, for example because getActivity() returns null once the
            // fragment is detached, the replacement is tried once more without the lookup. A
            // second failure is only logged.
            try{
                FamilyWallFragment homeFragment = new FamilyWallFragment();
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left);

                transaction.replace(R.id.fragment_container, homeFragment);
                transaction.commit();
            }catch (Exception ex){
                Log.v("MessageFragment","Exception starting home fragment in familymember fragment"+ex.getMessage());
            }
        }

        return true;
    }

    /**
     * Holds fragment instances that were built in advance, in the order they were added.
     * getItemCount is the list size, and createFragment returns the stored instance for a position
     * instead of building a new one.
     */
    private static class PagerAdapter extends FragmentStateAdapter {
        private final List<Fragment> fragments = new ArrayList();
        private final List<String> titles = new ArrayList();

        public PagerAdapter(FragmentManager fm, Lifecycle lifecycle) {

            super(fm, lifecycle);
        }

        public void addFragment(Fragment fragment, String title) {
            this.fragments.add(fragment);
            this.titles.add(title);
        }

        @Override
        public int getItemCount() {
            return this.fragments.size();
        }

        @Override
        public Fragment createFragment(int position) {
            return fragments.get(position);

        }
    }

}
