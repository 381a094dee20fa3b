/*
 * Binds SCPRegistrationStep1Fragment's questions text view and routes taps on the Next button to
 * onNextClicked. unbind clears both and throws if called a second time.
 */
package com.lornerel.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lornerel.R;

public class SCPRegistrationStep1Fragment_ViewBinding implements Unbinder {
  private SCPRegistrationStep1Fragment target;

  /**
   * Stored so unbind can detach the click listener.
   */
  private View nextButton;

  public SCPRegistrationStep1Fragment_ViewBinding(final SCPRegistrationStep1Fragment target,
      View source) {
    this.target = target;

    View view;
    target.mSCPQuestionsLink = Utils.findRequiredViewAsType(source, R.id.scp_questions_text, "field 'mSCPQuestionsLink'", TextView.class);
    view = Utils.findRequiredView(source, R.id.next_btn, "method 'onNextClicked'");
    nextButton = view;
    // Debounced so quick repeat taps do not request permission or push step 2 twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextClicked();
      }
    });
  }

  @Override
  public void unbind() {
    SCPRegistrationStep1Fragment target = this.target;
    // The target is cleared right after this check, so a second unbind fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSCPQuestionsLink = null;

    nextButton.setOnClickListener(null);
    nextButton = null;
  }
}
