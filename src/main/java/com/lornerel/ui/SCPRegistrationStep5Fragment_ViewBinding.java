/*
 * Connects SCPRegistrationStep5Fragment's title, link and radio-button fields to its layout. It
 * also forwards clicks on the Try Again and It Worked buttons to the fragment's handlers. The
 * button views are kept so unbind can remove their listeners after clearing the fields, and a
 * second unbind call throws.
 */
package com.lornerel.ui;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lornerel.R;

public class SCPRegistrationStep5Fragment_ViewBinding implements Unbinder {
  private SCPRegistrationStep5Fragment target;

  private View tryAgainBtnView;
  private View workedBtnView;

  public SCPRegistrationStep5Fragment_ViewBinding(final SCPRegistrationStep5Fragment target, View source) {
    this.target = target;

    View view;
    target.mSCPQuestionsLink = Utils.findRequiredViewAsType(source, R.id.scp_questions_text, "field 'mSCPQuestionsLink'", TextView.class);
    target.mStepTitle = Utils.findRequiredViewAsType(source, R.id.step_title, "field 'mStepTitle'", TextView.class);
    // The button has no field of its own, so the error text names only the handler method.
    view = Utils.findRequiredView(source, R.id.try_again_btn, "method 'onTryAgainClicked'");
    tryAgainBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTryAgainClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.worked_btn, "method 'onItWorkedClicked'");
    workedBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItWorkedClicked();
      }
    });
    // The array order check5, check6 gives indices 0 and 1 for onActivityCreated.
    target.mRadioButtons = Utils.arrayFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.check5, "field 'mRadioButtons'", RadioButton.class),
        Utils.findRequiredViewAsType(source, R.id.check6, "field 'mRadioButtons'", RadioButton.class));
  }

  @Override
  public void unbind() {
    SCPRegistrationStep5Fragment target = this.target;
    // Guards against a repeated unbind; the fragment's onDestroyView nulls its Unbinder after the
    // first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSCPQuestionsLink = null;
    target.mStepTitle = null;
    target.mRadioButtons = null;

    tryAgainBtnView.setOnClickListener(null);
    tryAgainBtnView = null;
    workedBtnView.setOnClickListener(null);
    workedBtnView = null;
  }
}
