/*
 * Sets PercentileView's progress bar and value label from views with matching ids under a source
 * view; unbind clears them again.
 */
package com.lornerel.widget;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lornerel.R;

public class PercentileView_ViewBinding implements Unbinder {
  private PercentileView target;

  public PercentileView_ViewBinding(PercentileView target) {
    this(target, target);
  }

  public PercentileView_ViewBinding(PercentileView target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type.
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgressBar'", ProgressBar.class);
    target.mValue = Utils.findRequiredViewAsType(source, R.id.value, "field 'mValue'", TextView.class);
  }

  @Override
  public void unbind() {
    PercentileView target = this.target;
    // Clears only once; a repeat call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgressBar = null;
    target.mValue = null;
  }
}
