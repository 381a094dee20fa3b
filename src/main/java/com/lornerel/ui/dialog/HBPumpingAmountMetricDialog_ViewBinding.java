/*
 * Connects the hundreds, tens and units pickers of HBPumpingAmountMetricDialog to its
 * mNumberPickers array, and clears them again on unbind.
 */
package com.lornerel.ui.dialog;

import android.view.View;
import android.widget.NumberPicker;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lornerel.R;

public class HBPumpingAmountMetricDialog_ViewBinding implements Unbinder {
  private HBPumpingAmountMetricDialog target;

  /**
   * Looks up each picker by id with a type check. The array order hundreds, tens, units matches
   * the indexes the dialog reads.
   */
  public HBPumpingAmountMetricDialog_ViewBinding(HBPumpingAmountMetricDialog target, View source) {
    this.target = target;

    target.mNumberPickers = Utils.arrayFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.hundreds_ml, "field 'mNumberPickers'", NumberPicker.class), 
        Utils.findRequiredViewAsType(source, R.id.tens_ml, "field 'mNumberPickers'", NumberPicker.class), 
        Utils.findRequiredViewAsType(source, R.id.units_ml, "field 'mNumberPickers'", NumberPicker.class));
  }

  @Override
  public void unbind() {
    HBPumpingAmountMetricDialog target = this.target;
    // Unbinding twice throws, since target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNumberPickers = null;
  }
}
