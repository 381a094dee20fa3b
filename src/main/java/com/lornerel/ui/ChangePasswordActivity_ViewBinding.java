/*
 * Connects a ChangePasswordActivity to its layout. The constructor finds three text fields and a
 * toolbar under the source view and stores them in the activity's fields. It also makes taps on
 * the update control call onUpdateClicked. unbind clears all of these, and it can run only once
 * per binding.
 */
package com.lornerel.ui;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lornerel.R;

public class ChangePasswordActivity_ViewBinding implements Unbinder {
  private ChangePasswordActivity target;

  private View updateAccountView;

  /**
   * Uses the window's decor view as the lookup root, so the activity's content view must already
   * be set when this runs.
   */
  public ChangePasswordActivity_ViewBinding(ChangePasswordActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ChangePasswordActivity_ViewBinding(final ChangePasswordActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails if the id is missing or has the wrong type, and the quoted field
    // name appears in that error.
    target.mCurrentPassword = Utils.findRequiredViewAsType(source, R.id.current_pwd, "field 'mCurrentPassword'", EditText.class);
    target.mNewPassword = Utils.findRequiredViewAsType(source, R.id.new_pwd, "field 'mNewPassword'", EditText.class);
    target.mConfirmPassword = Utils.findRequiredViewAsType(source, R.id.confirm_pwd, "field 'mConfirmPassword'", EditText.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.update_account, "method 'onUpdateClicked'");
    updateAccountView = view;
    // The debouncing listener filters repeat taps that arrive in quick succession, so a double tap
    // does not call onUpdateClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onUpdateClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ChangePasswordActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCurrentPassword = null;
    target.mNewPassword = null;
    target.mConfirmPassword = null;
    target.mToolbar = null;

    updateAccountView.setOnClickListener(null);
    updateAccountView = null;
  }
}
