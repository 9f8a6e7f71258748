/*
 * Reads a list of videos and a start index from the fragment arguments and gives the list to a
 * full-screen adapter in a ViewPager. The pager is then moved to that index. Back presses pop the
 * host's fragment back stack and are always reported as handled.
 */
package com.belnovan.fb.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.belnovan.fb.R;
import com.belnovan.fb.abstracts.BackHandledFragment;
import com.belnovan.fb.adapter.FullScreenVideoAdapter;
import com.belnovan.fb.app.AppController;
import com.belnovan.fb.model.VideoItem;

import java.util.List;

/**
 * Pages through the videos passed as "video_list" full screen, starting at the index passed as
 * "current_item".
 */
public class VideoDetailFragment extends BackHandledFragment {
    /**
     * Read once in onCreate and applied once the adapter is attached.
     */
    private int currentItem;
    private List<VideoItem> items;
    private FullScreenVideoAdapter adapter;
    private ViewPager viewPager;
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When getArguments() returns null, currentItem stays 0 and the pager opens on the first page.
        if (getArguments() != null) {
            getArguments().getString("profile_id");
            currentItem = getArguments().getInt("current_item");
            // The cast is unchecked, so the argument must hold a serializable List of VideoItem.
            // If the argument is absent, items stays null and is passed to the adapter unchanged.
            items = (List<VideoItem>) getArguments().getSerializable("video_list");
        }

        AppController.getInstance().trackScreen("Video Detal Fragment");
    }

    @Override  
    public View onCreateView(  
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {  
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_full_screen_video_view, container, false);  

        viewPager = rootView.findViewById(R.id.pager);

        // The host activity must be an AppCompatActivity, or this cast throws ClassCastException.
        adapter = new FullScreenVideoAdapter(getContext(), (AppCompatActivity) getActivity(), items);

        viewPager.setAdapter(adapter);

        // Called after setAdapter so the index refers to a real page; ViewPager clamps
        // out-of-range values, so current_item 5 with three videos opens page 2.
        viewPager.setCurrentItem(currentItem);

        return rootView;  
    }

    @Override
    public boolean handleBackPressed() {
        try {
            getActivity().getSupportFragmentManager().popBackStack();
        } catch (Exception e) {
            Log.d("VideoDetailFragment", e.getMessage());
        }
        // Returns true even when popping threw, for example with no attached activity, so the host
        // treats Back as consumed either way.
        return true;
    }
}
