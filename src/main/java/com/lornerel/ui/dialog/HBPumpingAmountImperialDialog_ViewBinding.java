/*
 * Connects the three ounce pickers of HBPumpingAmountImperialDialog to its mNumberPickers array,
 * and disconnects them again on unbind.
 */
package com.lornerel.ui.dialog;

import android.view.View;
import android.widget.NumberPicker;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lornerel.R;

public class HBPumpingAmountImperialDialog_ViewBinding implements Unbinder {
  private HBPumpingAmountImperialDialog target;

  /**
   * Each required view is looked up by id and checked to be a NumberPicker. The array keeps the
   * order whole, tenths, hundredths, which the dialog reads by position.
   */
  public HBPumpingAmountImperialDialog_ViewBinding(HBPumpingAmountImperialDialog target,
      View source) {
    this.target = target;

    target.mNumberPickers = Utils.arrayFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.integer_oz, "field 'mNumberPickers'", NumberPicker.class), 
        Utils.findRequiredViewAsType(source, R.id.first_decimal_oz, "field 'mNumberPickers'", NumberPicker.class), 
        Utils.findRequiredViewAsType(source, R.id.second_decimal_oz, "field 'mNumberPickers'", NumberPicker.class));
  }

  @Override
  public void unbind() {
    HBPumpingAmountImperialDialog target = this.target;
    // A second unbind fails because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNumberPickers = null;
  }
}
