/*
 * Swipe-to-refresh container in which several views decide whether the pull may start: refresh is
 * blocked while any listed view is shown and can still scroll up. The two add methods keep at most
 * two entries, replacing old ones rather than growing the list.
 */
package com.lornerel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import java.util.LinkedList;
import java.util.List;

public class MultiSwipeRefreshLayout extends SwipeRefreshLayout {
    private List<View> mSwipeableChildren;

    public MultiSwipeRefreshLayout(Context context) {
        super(context);
        init();
    }

    public MultiSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mSwipeableChildren = new LinkedList<>();
    }

    public void addSwipeableChildView(View view) {
        if(mSwipeableChildren == null) {
            mSwipeableChildren = new LinkedList<>();
        }

        // A lone RecyclerView is replaced; any other lone view moves to index 1 behind the new
        // one; with two entries only index 0 is replaced.
        if(mSwipeableChildren.isEmpty()) {
            mSwipeableChildren.add(view);
        } else if(mSwipeableChildren.size() == 1) {
            if(mSwipeableChildren.get(0) instanceof RecyclerView) {
                mSwipeableChildren.set(0, view);
            } else {
                mSwipeableChildren.add(0, view);
            }
        } else {
            mSwipeableChildren.set(0, view);
        }
    }

    public void addSwipeableViewPager(ViewPager vp) {
        if(mSwipeableChildren == null) {
            mSwipeableChildren = new LinkedList<>();
        }

        // A lone RecyclerView keeps index 0 and the pager goes to index 1; any other lone view is
        // replaced; with two entries index 1 is replaced.
        if(mSwipeableChildren.isEmpty()) {
            mSwipeableChildren.add(vp);
        } else if(mSwipeableChildren.size() == 1) {
            if(mSwipeableChildren.get(0) instanceof RecyclerView) {
                mSwipeableChildren.add(vp);
            } else {
                mSwipeableChildren.set(0, vp);
            }
        } else {
            mSwipeableChildren.set(1, vp);
        }
    }

    @Override
    public boolean canChildScrollUp() {
        boolean yep = true;
        if(mSwipeableChildren != null && mSwipeableChildren.size() > 0) {
            for (View v : mSwipeableChildren) {
                // yep stays true only while no entry is non-null, shown and able to scroll up; a
                // hidden pager plus a list at its top leave it true, so the method returns false
                // and refresh may begin, as it does for an empty list.
                yep &= !(v != null && v.isShown() && canViewScrollUp(v));
            }
        }
        return !yep;
    }

    private static boolean canViewScrollUp(View v) {
        return ViewCompat.canScrollVertically(v, -1);
    }
}
