/*
 * Fills the metric dialog's picker array from an inflated view and clears it on unbind. The bind
 * call in onCreateDialog is what triggers the constructor.
 */
package com.lornerel.ui.dialog;

import android.view.View;
import android.widget.NumberPicker;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lornerel.R;

public class HBFeedingAmountMetricDialog_ViewBinding implements Unbinder {
  private HBFeedingAmountMetricDialog target;

  public HBFeedingAmountMetricDialog_ViewBinding(HBFeedingAmountMetricDialog target, View source) {
    this.target = target;

    // Each lookup is required, so a layout lacking any id fails here. The array order is hundreds,
    // tens, units, matching the indices used by the dialog.
    target.mNumberPickers = Utils.arrayFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.hundreds_ml, "field 'mNumberPickers'", NumberPicker.class), 
        Utils.findRequiredViewAsType(source, R.id.tens_ml, "field 'mNumberPickers'", NumberPicker.class), 
        Utils.findRequiredViewAsType(source, R.id.units_ml, "field 'mNumberPickers'", NumberPicker.class));
  }

  @Override
  public void unbind() {
    HBFeedingAmountMetricDialog target = this.target;
    // Unbinding twice throws, since the target is already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNumberPickers = null;
  }
}
