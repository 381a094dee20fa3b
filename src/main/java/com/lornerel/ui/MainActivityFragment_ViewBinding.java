/*
 * Fills the fragment's refresh-layout field from a view tree and clears it again on unbind.
 */
package com.lornerel.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lornerel.R;
import com.lornerel.widget.MultiSwipeRefreshLayout;

public class MainActivityFragment_ViewBinding implements Unbinder {
  private MainActivityFragment target;

  public MainActivityFragment_ViewBinding(MainActivityFragment target, View source) {
    this.target = target;

    // Optional lookup: the field is left null when the tree has no swipe_layout view.
    target.mRefreshLayout = Utils.findOptionalViewAsType(source, R.id.swipe_layout, "field 'mRefreshLayout'", MultiSwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    MainActivityFragment target = this.target;
    // A second unbind call fails, because target is already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRefreshLayout = null;
  }
}
