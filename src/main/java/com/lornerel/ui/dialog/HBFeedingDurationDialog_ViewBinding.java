/*
 * Fills the duration dialog's one-element picker array from an inflated view and clears it on
 * unbind.
 */
package com.lornerel.ui.dialog;

import android.view.View;
import android.widget.NumberPicker;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lornerel.R;

public class HBFeedingDurationDialog_ViewBinding implements Unbinder {
  private HBFeedingDurationDialog target;

  public HBFeedingDurationDialog_ViewBinding(HBFeedingDurationDialog target, View source) {
    this.target = target;

    // The lookup is required, so a layout without the minutes id fails here. The single picker
    // ends up at index 0.
    target.mNumberPickers = Utils.arrayFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.minutes, "field 'mNumberPickers'", NumberPicker.class));
  }

  @Override
  public void unbind() {
    HBFeedingDurationDialog target = this.target;
    // A second unbind throws because the target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNumberPickers = null;
  }
}
