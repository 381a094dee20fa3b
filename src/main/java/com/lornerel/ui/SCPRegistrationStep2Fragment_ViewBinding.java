/*
 * Connects SCPRegistrationStep2Fragment to its inflated layout. The constructor finds each
 * required view, stores it in the fragment's fields and attaches debouncing click listeners that
 * call onNextBtnClicked and onPickWiFiClicked. unbind clears those fields and listeners, and it
 * may run only once.
 */
package com.lornerel.ui;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lornerel.R;
import com.lornerel.widget.HBButton;

public class SCPRegistrationStep2Fragment_ViewBinding implements Unbinder {
  private SCPRegistrationStep2Fragment target;

  private View mNextBtnView;
  private View mPickWifiBtnView;

  public SCPRegistrationStep2Fragment_ViewBinding(final SCPRegistrationStep2Fragment target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails when the id is absent or of another type, and the quoted
    // description goes into the error message.
    target.mSCPQuestionsLink = Utils.findRequiredViewAsType(source, R.id.scp_questions_text, "field 'mSCPQuestionsLink'", TextView.class);
    target.mStepTitle = Utils.findRequiredViewAsType(source, R.id.step_title, "field 'mStepTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.next_btn, "field 'mNextBtn' and method 'onNextBtnClicked'");
    target.mNextBtn = Utils.castView(view, R.id.next_btn, "field 'mNextBtn'", HBButton.class);
    // Keeps the button view so unbind can remove its listener after the fragment's field has been
    // cleared.
    mNextBtnView = view;
    // DebouncingOnClickListener ignores further clicks until it re-enables itself on the next
    // main-thread post, so a quick double tap does not commit the step-3 transaction twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onNextBtnClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.pick_wifi_btn, "field 'mPickWifiBtn' and method 'onPickWiFiClicked'");
    target.mPickWifiBtn = Utils.castView(view, R.id.pick_wifi_btn, "field 'mPickWifiBtn'", HBButton.class);
    mPickWifiBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onPickWiFiClicked();
      }
    });
    // Builds the array as check2 then check3, matching the indices the fragment uses.
    target.mRadioButtons = Utils.arrayFilteringNull(new RadioButton[] {Utils.findRequiredViewAsType(source, R.id.check2, "field 'mRadioButtons'", RadioButton.class), Utils.findRequiredViewAsType(source, R.id.check3, "field 'mRadioButtons'", RadioButton.class)});
  }

  @Override
  public void unbind() {
    SCPRegistrationStep2Fragment target = this.target;
    // A second unbind throws, because target was already set to null by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSCPQuestionsLink = null;
    target.mStepTitle = null;
    target.mNextBtn = null;
    target.mPickWifiBtn = null;
    target.mRadioButtons = null;

    // Removing the listeners stops the views from holding a reference to the fragment.
    mNextBtnView.setOnClickListener(null);
    mNextBtnView = null;
    mPickWifiBtnView.setOnClickListener(null);
    mPickWifiBtnView = null;
  }
}
