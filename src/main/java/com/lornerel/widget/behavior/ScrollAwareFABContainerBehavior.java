/*
 * Hides a LinearLayout inside a CoordinatorLayout when a sibling's content scrolls forward
 * vertically, and shows it again when the content scrolls back. It does this by accepting vertical
 * nested scrolls and animating scale and alpha. The mIsAnimatingOut flag, set and cleared by the
 * hide animation's listener, stops repeated scroll events from restarting the hide. Visibility
 * decides which animation a scroll may start: it is set to GONE at the end of the hide and to
 * VISIBLE before the show.
 */
package com.lornerel.widget.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

public class ScrollAwareFABContainerBehavior extends CoordinatorLayout.Behavior<LinearLayout> {

    //region Fields
    private static final Interpolator INTERPOLATOR = new FastOutSlowInInterpolator();

    /**
     * True from the start of the hide animation until its end or cancel callback runs.
     */
    private boolean mIsAnimatingOut = false;
    //endregion

    //region Ctors
    @SuppressWarnings("unused")
    public ScrollAwareFABContainerBehavior(Context ctx, AttributeSet attrs) {
        // for calling from XML
    }
    //endregion

    //region Overriden methods
    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, LinearLayout child,
                                       View directTargetChild, View target, int nestedScrollAxes)
    {
        // Accepts only scrolls whose axes mask is exactly vertical; accepting is what makes the
        // layout deliver the later onNestedScroll calls to this behavior.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL
                || super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, LinearLayout child,
                               View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed)
    {
        // Positive consumed distance hides the view, but only if it is shown and not already
        // hiding. During the hide the view is still VISIBLE, so a reverse scroll then starts no
        // show; that waits until the end callback has set GONE.
        if(dyConsumed > 0 && !mIsAnimatingOut && child.getVisibility() == View.VISIBLE) {
            animateOut(child);
        } else if(dyConsumed < 0 && child.getVisibility() != View.VISIBLE) {
            animateIn(child);
        }
    }
    //endregion

    //region Private methods
    private void animateOut(LinearLayout btn) {
        ViewCompat.animate(btn).scaleX(0.0f).scaleY(0.0f).alpha(0.0f).setInterpolator(INTERPOLATOR)
                .setListener(new ViewPropertyAnimatorListener()
                {
                    @Override
                    public void onAnimationStart(View view) {
                        mIsAnimatingOut = true;
                    }

                    @Override
                    public void onAnimationCancel(View view) {
                        mIsAnimatingOut = false;
                    }

                    @Override
                    public void onAnimationEnd(View view) {
                        mIsAnimatingOut = false;
                        view.setVisibility(View.GONE);
                    }
                }).start();
    }

    private void animateIn(LinearLayout btn) {
        // Made visible first so the growing animation is drawn; the view still holds the zero
        // scale and alpha left by the hide.
        btn.setVisibility(View.VISIBLE);
        // A null listener replaces the hide's listener on the view's animator, so the hide's end
        // callback cannot set GONE after this show.
        ViewCompat.animate(btn).scaleX(1.0f).scaleY(1.0f).alpha(1.0f)
                .setInterpolator(INTERPOLATOR)
                .setListener(null).start();
    }
    //endregion

}
