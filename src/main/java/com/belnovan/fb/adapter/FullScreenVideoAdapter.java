/*
 * A ViewPager adapter that inflates one full-screen video page per VideoItem, adds it to the
 * pager, and removes it again in destroyItem. isViewFromObject matches a page to the root view
 * that instantiateItem returned. Each page's cancel button pops the fragment back stack of the
 * context; if the context is not an AppCompatActivity, the cast fails and the exception is logged.
 */
package com.belnovan.fb.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.belnovan.fb.R;
import com.belnovan.fb.model.VideoItem;

import java.util.List;
import java.util.Objects;

public class FullScreenVideoAdapter extends PagerAdapter {
    private Context context;
    private LayoutInflater inflater;

    private List<VideoItem> videos;

    public FullScreenVideoAdapter(Context context, AppCompatActivity activity, List<VideoItem>
                                  videos) {
        this.context = context;
        this.videos = videos;

    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // The object is the root view instantiateItem returned; the cast to RelativeLayout throws
        // unless that layout's root is a RelativeLayout.
        return view == (RelativeLayout) o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // A fresh inflater is looked up from context on each instantiation.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.row_fullscreen_video, container, false);
        Button button = view.findViewById(R.id.fab_cancel);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    ((AppCompatActivity) context).getSupportFragmentManager().popBackStack();
                } catch (Exception e) {
                    Log.d("FullScreenVideoAdapter", Objects.requireNonNull(e.getMessage()));
                }

            }
        });

        videos.get(position).isLocalVideo();
        ((ViewPager) container).addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((RelativeLayout) object);
    }
}
