/*
 * Fills SCPRegistrationStep3Fragment's view fields from its inflated layout, failing when a
 * required view is missing or of another type. No click listeners are attached, so unbind only
 * clears the fields, and it may run only once.
 */
package com.lornerel.ui;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lornerel.R;

public class SCPRegistrationStep3Fragment_ViewBinding implements Unbinder {
  private SCPRegistrationStep3Fragment target;

  public SCPRegistrationStep3Fragment_ViewBinding(SCPRegistrationStep3Fragment target, View source) {
    this.target = target;

    target.mSCPQuestionsLink = Utils.findRequiredViewAsType(source, R.id.scp_questions_text, "field 'mSCPQuestionsLink'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'mRecyclerView'", RecyclerView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgressBar'", ProgressBar.class);
    target.mStepTitle = Utils.findRequiredViewAsType(source, R.id.step_title, "field 'mStepTitle'", TextView.class);
    // Builds the array as check3 then check4, matching the indices the fragment uses.
    target.mRadioButtons = Utils.arrayFilteringNull(new RadioButton[] {Utils.findRequiredViewAsType(source, R.id.check3, "field 'mRadioButtons'", RadioButton.class), Utils.findRequiredViewAsType(source, R.id.check4, "field 'mRadioButtons'", RadioButton.class)});
  }

  @Override
  public void unbind() {
    SCPRegistrationStep3Fragment target = this.target;
    // A second unbind throws, because target was already cleared by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSCPQuestionsLink = null;
    target.mRecyclerView = null;
    target.mProgressBar = null;
    target.mStepTitle = null;
    target.mRadioButtons = null;
  }
}
