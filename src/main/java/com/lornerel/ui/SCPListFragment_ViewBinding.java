/*
 * Connects SCPListFragment's annotated fields and add-button handler to views found under the
 * given root view, and undoes that in unbind. The constructor fills the four fields and routes
 * add-button taps to onAddPadClicked through a debouncing listener. unbind clears the fields and
 * the listener, and a second call throws. Each lookup is required, so a missing view id makes
 * construction fail instead of leaving a field null.
 */
package com.lornerel.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lornerel.R;

public class SCPListFragment_ViewBinding implements Unbinder {
  private SCPListFragment target;

  /**
   * Kept only so unbind can remove the click listener.
   */
  private View action_addView;

  public SCPListFragment_ViewBinding(final SCPListFragment target, View source) {
    this.target = target;

    View view;
    target.mRecyclerView = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'mRecyclerView'", RecyclerView.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyView'", FrameLayout.class);
    target.mEmptyViewBodyLb = Utils.findRequiredViewAsType(source, R.id.scp_empty_body, "field 'mEmptyViewBodyLb'", TextView.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    view = Utils.findRequiredView(source, R.id.action_add, "method 'onAddPadClicked'");
    action_addView = view;
    // The debouncing listener drops rapid repeat taps, so a double tap does not push step 1 twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddPadClicked();
      }
    });
  }

  @Override
  public void unbind() {
    SCPListFragment target = this.target;
    // The target is cleared right after this check, so it serves as the already-unbound flag.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mEmptyView = null;
    target.mEmptyViewBodyLb = null;
    target.mSwipeRefreshLayout = null;

    action_addView.setOnClickListener(null);
    action_addView = null;
  }
}
