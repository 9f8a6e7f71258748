/*
 * Shows a separate placeholder view in place of the list whenever the adapter has no items. One
 * observer is registered on the current adapter and re-checks emptiness after a full change, an
 * insert or a removal. setAdapter moves that observer from the old adapter to the new one.
 * setAdapter and setEmptyView both re-check at once, so they can be called in either order.
 */
package com.belnovan.fb.customviews;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class EmptyRecyclerView extends RecyclerView{

    private final boolean isPostLists = false;

    private View emptyView;

    public EmptyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyRecyclerView(Context context) {
        super(context);
    }

    /**
     * A single observer instance is kept so the same object can later be unregistered from an
     * adapter that is being replaced.
     */
    final private AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            checkIfEmpty();
        }
    };

    @Override
    public void setAdapter(Adapter adapter) {
        // The old adapter is read before super.setAdapter replaces it. The observer is removed
        // from it so the old adapter can no longer toggle visibility.
        final Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(observer);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }

        checkIfEmpty();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        checkIfEmpty();
    }

    /**
     * Does nothing until both an empty view and an adapter are set. With 0 items the empty view
     * becomes VISIBLE and the list GONE; with 3 items it is the other way round.
     */
    void checkIfEmpty() {
        if (emptyView != null && getAdapter() != null) {
            final boolean emptyViewVisible = getAdapter().getItemCount() == 0;
            emptyView.setVisibility(emptyViewVisible ? VISIBLE : GONE);
            setVisibility(emptyViewVisible ? GONE : VISIBLE);
        }
    }

    @Override
    public boolean getGlobalVisibleRect(Rect r, Point globalOffset) {
        return super.getGlobalVisibleRect(r, globalOffset);
    }




    public Rect getParentRect(){
        Rect bounds = new Rect();
        // The boolean result is dropped, so callers get whatever rectangle was filled in even when
        // no part of the list is visible.
        this.getGlobalVisibleRect(bounds);

        return bounds;
    }
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // Requests a redraw when the window regains focus.
        if(hasWindowFocus) {
            invalidate();
        }
        super.onWindowFocusChanged(hasWindowFocus);
    }
}
