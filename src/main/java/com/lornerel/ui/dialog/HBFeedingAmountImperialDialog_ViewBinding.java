/*
 * Fills the dialog's picker array from an inflated view and clears it again on unbind.
 * ButterKnife.bind in onCreateDialog is what triggers the constructor.
 */
package com.lornerel.ui.dialog;

import android.view.View;
import android.widget.NumberPicker;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lornerel.R;

public class HBFeedingAmountImperialDialog_ViewBinding implements Unbinder {
  private HBFeedingAmountImperialDialog target;

  public HBFeedingAmountImperialDialog_ViewBinding(HBFeedingAmountImperialDialog target,
      View source) {
    this.target = target;

    // Each lookup is required, so a layout missing any of the three ids fails here. The array
    // keeps the order integer, tenths, hundredths, which is the order onActivityCreated and
    // onClick index by.
    target.mNumberPickers = Utils.arrayFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.integer_oz, "field 'mNumberPickers'", NumberPicker.class), 
        Utils.findRequiredViewAsType(source, R.id.first_decimal_oz, "field 'mNumberPickers'", NumberPicker.class), 
        Utils.findRequiredViewAsType(source, R.id.second_decimal_oz, "field 'mNumberPickers'", NumberPicker.class));
  }

  @Override
  public void unbind() {
    HBFeedingAmountImperialDialog target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNumberPickers = null;
  }
}
