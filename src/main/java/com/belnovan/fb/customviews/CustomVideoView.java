package com.belnovan.fb.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView that can be given a fixed size. Once setDimensions has been called it measures to
 * that size instead of the video's own aspect ratio.
 */
public class CustomVideoView extends VideoView {

    private int fixedWidth;
    private int fixedHeight;

    public CustomVideoView(Context context) {
        super(context);
    }

    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Height first, then width, in pixels. */
    public void setDimensions(int height, int width) {
        fixedHeight = height;
        fixedWidth = width;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (fixedWidth > 0 && fixedHeight > 0) {
            setMeasuredDimension(fixedWidth, fixedHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
