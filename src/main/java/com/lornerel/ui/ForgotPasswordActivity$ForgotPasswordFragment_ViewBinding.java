/*
 * Attaches ForgotPasswordFragment's views: the email input goes into mEmail, and taps on the send
 * button are forwarded to the fragment's onClick. unbind reverses both steps, and it may run only
 * once.
 */
package com.lornerel.ui;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lornerel.R;

public class ForgotPasswordActivity$ForgotPasswordFragment_ViewBinding implements Unbinder {
  private ForgotPasswordActivity.ForgotPasswordFragment target;

  private View sendBtnView;

  public ForgotPasswordActivity$ForgotPasswordFragment_ViewBinding(final ForgotPasswordActivity.ForgotPasswordFragment target,
      View source) {
    this.target = target;

    View view;
    target.mEmail = Utils.findRequiredViewAsType(source, R.id.email_input, "field 'mEmail'", EditText.class);
    view = Utils.findRequiredView(source, R.id.send_btn, "method 'onClick'");
    sendBtnView = view;
    // DebouncingOnClickListener ignores clicks that arrive before the previous click's handling
    // has been posted through, which keeps a double tap from sending two reset requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    ForgotPasswordActivity.ForgotPasswordFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEmail = null;

    // The listener is removed, so the button no longer holds a reference to the fragment after
    // unbinding.
    sendBtnView.setOnClickListener(null);
    sendBtnView = null;
  }
}
