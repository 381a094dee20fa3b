/*
 * Binds the three number pickers of HBLengthInputMetricDialog from its inflated view and clears
 * them on unbind. The lookup order is meters, tens of centimeters, then single centimeters, which
 * gives the indices the dialog reads. Each lookup requires a NumberPicker with that id, and unbind
 * throws if the bindings were already cleared.
 */
package com.lornerel.ui.dialog;

import android.view.View;
import android.widget.NumberPicker;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lornerel.R;

public class HBLengthInputMetricDialog_ViewBinding implements Unbinder {
  private HBLengthInputMetricDialog target;

  public HBLengthInputMetricDialog_ViewBinding(HBLengthInputMetricDialog target, View source) {
    this.target = target;

    target.mNumberPickers = Utils.arrayFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.meters, "field 'mNumberPickers'", NumberPicker.class),
        Utils.findRequiredViewAsType(source, R.id.tens_cm, "field 'mNumberPickers'", NumberPicker.class),
        Utils.findRequiredViewAsType(source, R.id.units_cm, "field 'mNumberPickers'", NumberPicker.class)
    );
  }

  @Override
  public void unbind() {
    HBLengthInputMetricDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNumberPickers = null;
  }
}
