/*
 * Wires SCPRegistrationStep6Fragment's two buttons to its click handlers through debouncing
 * listeners. The button views are kept so unbind can detach those listeners, and a second unbind
 * call throws.
 */
package com.lornerel.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lornerel.R;

public class SCPRegistrationStep6Fragment_ViewBinding implements Unbinder {
  private SCPRegistrationStep6Fragment target;

  private View hatchTipsBtnView;
  private View gotItBtnView;

  public SCPRegistrationStep6Fragment_ViewBinding(final SCPRegistrationStep6Fragment target, View source) {
    this.target = target;

    View view;
    // The view is required, so a layout without this id fails here rather than on a later click.
    view = Utils.findRequiredView(source, R.id.hatch_tips_btn, "method 'onHatchTipsClicked'");
    hatchTipsBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHatchTipsClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.got_it_btn, "method 'onGotItClicked'");
    gotItBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGotItClicked();
      }
    });
  }

  @Override
  public void unbind() {
    SCPRegistrationStep6Fragment target = this.target;
    // Once the target is cleared, any further call fails here instead of dereferencing the views
    // that were already nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    hatchTipsBtnView.setOnClickListener(null);
    hatchTipsBtnView = null;
    gotItBtnView.setOnClickListener(null);
    gotItBtnView = null;
  }
}
