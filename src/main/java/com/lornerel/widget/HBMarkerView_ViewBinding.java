/*
 * Connects HBMarkerView's two labels and percentile view to the views with matching ids under a
 * source view; unbind clears those fields again.
 */
package com.lornerel.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lornerel.R;

public class HBMarkerView_ViewBinding implements Unbinder {
  private HBMarkerView target;

  public HBMarkerView_ViewBinding(HBMarkerView target) {
    // The marker view is its own source, so ids are looked up in its inflated layout.
    this(target, target);
  }

  public HBMarkerView_ViewBinding(HBMarkerView target, View source) {
    this.target = target;

    target.mXlabel = Utils.findRequiredViewAsType(source, R.id.x_val, "field 'mXlabel'", TextView.class);
    target.mYlabel = Utils.findRequiredViewAsType(source, R.id.y_val, "field 'mYlabel'", TextView.class);
    target.mPercentileView = Utils.findRequiredViewAsType(source, R.id.percentile, "field 'mPercentileView'", PercentileView.class);
  }

  @Override
  public void unbind() {
    HBMarkerView target = this.target;
    // A second unbind throws, since target is nulled on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mXlabel = null;
    target.mYlabel = null;
    target.mPercentileView = null;
  }
}
