/*
 * Wraps a LinearLayout around one TextView that callers must find with setTextView after the
 * children exist. Until then, setText does nothing and getText returns an empty string.
 */
package com.belnovan.fb.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ListItemLayout extends LinearLayout
{
    private TextView textViewData;

    public ListItemLayout(Context context)
    {
        super(context);
    }

    public ListItemLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ListItemLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    void setText(String text)
    {
        if (textViewData != null)
            textViewData.setText(text);
    }

    String getText()
    {
        if (textViewData != null)
            return textViewData.getText().toString();
        else
            return "";
    }

    public TextView getTextView()
    {
        return textViewData;
    }

    public void setTextView(int viewResourceId)
    {
        // Searches this layout's own view hierarchy; if the id is not found, the field stays null
        // and the text accessors stay inactive.
        textViewData = findViewById(viewResourceId);
    }
}
