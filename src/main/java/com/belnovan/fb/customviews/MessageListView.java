/*
 * A ListView that passes each size change on to a single listener. Setting a new listener replaces
 * the old one, and passing null stops the forwarding.
 */
package com.belnovan.fb.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public final class MessageListView extends ListView
{
    private OnSizeChangedListener mOnSizeChangedListener;

    public MessageListView(Context context)
    {
        super(context);
    }

    public MessageListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        // The list handles the change itself first, so the listener only runs after the ListView
        // has processed its new size.
        super.onSizeChanged(w, h, oldw, oldh);

        if (mOnSizeChangedListener != null)
            mOnSizeChangedListener.onSizeChanged(w, h, oldw, oldh);
    }

    public void setOnSizeChangedListener(OnSizeChangedListener l)
    {
        mOnSizeChangedListener = l;
    }

    public interface OnSizeChangedListener
    {
        void onSizeChanged(int w, int h, int oldw, int oldh);
    }
}
