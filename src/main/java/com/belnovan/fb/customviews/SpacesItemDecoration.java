/*
 * Gives every RecyclerView item the same spacing, taken from the pixel value passed to the
 * constructor.
 */
package com.belnovan.fb.customviews;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacesItemDecoration extends RecyclerView.ItemDecoration
{
    private int space;

    public SpacesItemDecoration(int space)
    {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
    {
        // Only the top and left offsets are set, so right and bottom keep whatever the rectangle
        // held when it was passed in.
        outRect.top = outRect.left = space;
    }
}
