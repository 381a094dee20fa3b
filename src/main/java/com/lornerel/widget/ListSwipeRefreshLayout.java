/*
 * Swipe-to-refresh container whose pull gesture is gated by one attached RecyclerView: refresh may
 * start only when that list is absent, not visible or already at its top.
 */
package com.lornerel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

public class ListSwipeRefreshLayout extends SwipeRefreshLayout {
    private RecyclerView mAttachedTo;

    /**
     * Contract for a refresh container that can be attached to a view or a ViewPager and switched
     * on or off.
     */
    public interface Swipeable {
        void attachTo(View view);
        void attachTo(ViewPager vp);
        void setEnabled(boolean enabled);
    }

    public ListSwipeRefreshLayout(Context context) {
        super(context);
    }

    public ListSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the list whose scroll position decides whether a swipe may refresh.
     */
    public void attachTo(RecyclerView v) {
        mAttachedTo = v;
    }

    @Override
    public boolean canChildScrollUp() {
        if(mAttachedTo != null && mAttachedTo.getVisibility() == VISIBLE) {
            // Direction -1 asks whether the list can still scroll toward its top; true blocks the
            // refresh.
            return mAttachedTo.canScrollVertically(-1);
        }
        return false;
    }
}
