/*
 * Finds the toolbar and progress bar of a GraphActivity in the given root view and assigns them to
 * its fields. Subclass bindings extend this class and call unbind here last.
 */
package com.lornerel.ui;

import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lornerel.R;

public class GraphActivity_ViewBinding implements Unbinder {
  private GraphActivity target;

  public GraphActivity_ViewBinding(GraphActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public GraphActivity_ViewBinding(GraphActivity target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    GraphActivity target = this.target;
    // The target is nulled, so a second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    // Only fields declared in GraphActivity are cleared here; subclass bindings clear their own
    // fields first.
    target.mProgressBar = null;
  }
}
