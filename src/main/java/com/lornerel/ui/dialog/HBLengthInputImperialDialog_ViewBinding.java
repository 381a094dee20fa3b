/*
 * Binds the three number pickers of HBLengthInputImperialDialog from its inflated view and clears
 * them again on unbind. The constructor looks the pickers up in tens, units, first-decimal order,
 * which fixes the indices the dialog uses. Each lookup requires a NumberPicker with that id.
 * unbind drops the target reference and throws on a second call.
 */
package com.lornerel.ui.dialog;

import android.view.View;
import android.widget.NumberPicker;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lornerel.R;

public class HBLengthInputImperialDialog_ViewBinding implements Unbinder {
  private HBLengthInputImperialDialog target;

  public HBLengthInputImperialDialog_ViewBinding(HBLengthInputImperialDialog target, View source) {
    this.target = target;

    target.mNumberPickers = Utils.arrayFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.tens_in, "field 'mNumberPickers'", NumberPicker.class),
        Utils.findRequiredViewAsType(source, R.id.units_in, "field 'mNumberPickers'", NumberPicker.class),
        Utils.findRequiredViewAsType(source, R.id.first_decimal_in, "field 'mNumberPickers'", NumberPicker.class)
    );
  }

  @Override
  public void unbind() {
    HBLengthInputImperialDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNumberPickers = null;
  }
}
