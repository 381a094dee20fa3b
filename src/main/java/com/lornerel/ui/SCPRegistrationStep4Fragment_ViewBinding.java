/*
 * Connects SCPRegistrationStep4Fragment's annotated fields and handlers to the inflated layout,
 * and undoes that in unbind. The constructor looks up each view by id, casts it to the field's
 * type, and adds listeners that forward to the fragment's methods. The views that receive
 * listeners are kept in fields so unbind can detach those listeners later. A second unbind call
 * throws.
 */
package com.lornerel.ui;

import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lornerel.R;
import com.lornerel.widget.HBButton;

public class SCPRegistrationStep4Fragment_ViewBinding implements Unbinder {
  private SCPRegistrationStep4Fragment target;

  private View passwordInputView;
  private View nextBtnView;
  private View togglePwdCharsView;

  public SCPRegistrationStep4Fragment_ViewBinding(final SCPRegistrationStep4Fragment target, View source) {
    this.target = target;

    View view;
    // Throws if the id is missing from the layout or the view has a different type; the quoted
    // text names the field in that error.
    target.mInputContainer = Utils.findRequiredViewAsType(source, R.id.input_container, "field 'mInputContainer'", LinearLayout.class);
    target.mProgressContainer = Utils.findRequiredViewAsType(source, R.id.progress_container, "field 'mProgressContainer'", LinearLayout.class);
    target.mSCPQuestionsLink = Utils.findRequiredViewAsType(source, R.id.scp_questions_text, "field 'mSCPQuestionsLink'", TextView.class);
    // This view backs both a field and a handler, so it is first found untyped and then cast.
    view = Utils.findRequiredView(source, R.id.password_input, "field 'mPasswordInput' and method 'onPwdInputEditorAction'");
    target.mPasswordInput = Utils.castView(view, R.id.password_input, "field 'mPasswordInput'", EditText.class);
    passwordInputView = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        return target.onPwdInputEditorAction(p1, p2);
      }
    });
    view = Utils.findRequiredView(source, R.id.next_btn, "field 'mNextBtn' and method 'onNextClicked'");
    target.mNextBtn = Utils.castView(view, R.id.next_btn, "field 'mNextBtn'", HBButton.class);
    nextBtnView = view;
    // The debouncing listener ignores a click that arrives before it has re-enabled itself, so
    // rapid taps on Next are less likely to call onNextClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.toggle_pwd_chars, "field 'mTogglePwdChars' and method 'onToggleCheckedChanged'");
    target.mTogglePwdChars = Utils.castView(view, R.id.toggle_pwd_chars, "field 'mTogglePwdChars'", CheckedTextView.class);
    togglePwdCharsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onToggleCheckedChanged();
      }
    });
    target.mStepTitle = Utils.findRequiredViewAsType(source, R.id.step_title, "field 'mStepTitle'", TextView.class);
    // Builds the array in the order check4, check5, which gives the indices 0 and 1 that
    // onActivityCreated uses.
    target.mRadioButtons = Utils.arrayFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.check4, "field 'mRadioButtons'", RadioButton.class),
        Utils.findRequiredViewAsType(source, R.id.check5, "field 'mRadioButtons'", RadioButton.class));
  }

  @Override
  public void unbind() {
    SCPRegistrationStep4Fragment target = this.target;
    // The target is cleared before the fields are, so a repeated call fails here instead of
    // nulling fields a second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mInputContainer = null;
    target.mProgressContainer = null;
    target.mSCPQuestionsLink = null;
    target.mPasswordInput = null;
    target.mNextBtn = null;
    target.mTogglePwdChars = null;
    target.mStepTitle = null;
    target.mRadioButtons = null;

    ((TextView) passwordInputView).setOnEditorActionListener(null);
    passwordInputView = null;
    nextBtnView.setOnClickListener(null);
    nextBtnView = null;
    togglePwdCharsView.setOnClickListener(null);
    togglePwdCharsView = null;
  }
}
