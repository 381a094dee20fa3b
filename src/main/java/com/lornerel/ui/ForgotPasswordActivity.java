/*
 * Hosts a password-reset form in an activity with a toolbar and an Up button. The nested fragment
 * checks the typed email, then asks the API for a reset while a progress dialog shows. The outcome
 * arrives later as a PasswordResetEvent on the app event bus. On success the activity finishes
 * with RESULT_OK and returns the email in EXTRA_EMAIL. On failure it shows either a
 * nonexistent-email alert or a generic error alert.
 */
package com.lornerel.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lornerel.HBApplication;
import com.lornerel.HBExtras;
import com.lornerel.R;
import com.lornerel.api.HBApi;
import com.lornerel.event.HBEventBus;
import com.lornerel.event.data.PasswordResetEvent;
import com.lornerel.ui.dialog.HBProgressDialogFragment;
import com.lornerel.util.LogIt;
import com.lornerel.util.UIUtil;
import com.squareup.otto.Subscribe;

public class ForgotPasswordActivity extends HBDeprecatedActivity implements HBExtras {
  @BindView(R.id.toolbar) Toolbar mToolbar;

  public static final Intent makeIntent(Context context) {
    return new Intent(context, ForgotPasswordActivity.class);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setSupportActionBar(mToolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    // After recreation the fragment manager restores the fragment itself, and adding another one
    // would stack a duplicate in the container.
    if (savedInstanceState != null) {
      return;
    }

    getFragmentManager()
        .beginTransaction()
        .add(R.id.fragment_container, ForgotPasswordFragment.newInstance(), ForgotPasswordFragment.TAG)
        .commit();
  }

  @Override
  protected int getContentView() {
    return R.layout.activity_empty_with_toolbar;
  }

  public static class ForgotPasswordFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = ForgotPasswordFragment.class.getName();

    @BindView(R.id.email_input) EditText mEmail;

    public static final ForgotPasswordFragment newInstance() {
      return new ForgotPasswordFragment();
    }

    @Override
    public void onAttach(Activity activity) {
      super.onAttach(activity);
      HBEventBus.getInstance().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      return inflater.inflate(R.layout.fragment_forgot_password, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      ButterKnife.bind(this, view);
    }

    @Override
    public void onDetach() {
      HBEventBus.getInstance().unregister(this);
      super.onDetach();
    }

    @OnClick(R.id.send_btn)
    @Override
    public void onClick(View view) {
      LogIt.user(this, "Pressed send password btn");

      boolean isValid = true;
      // Surrounding whitespace is trimmed, so an input of only spaces counts as empty and gets the
      // required error.
      String email = mEmail.getText().toString().trim();

      if (TextUtils.isEmpty(email)) {
        mEmail.setError(getString(R.string.required));
        isValid = false;
      } else if (! android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
        mEmail.setError(getString(R.string.invalid));
        isValid = false;
      }

      // No request is sent on invalid input, or when the connection check fails.
      if (isValid && UIUtil.checkConnection(getActivity(), getFragmentManager())) {
        UIUtil.showProgress(getFragmentManager(), R.string.loading, false);
        // The call returns before the result; the outcome comes back through onPasswordReset.
        HBApplication.getAPI().passwordReset(email);
      }
    }

    @Subscribe
    public void onPasswordReset(PasswordResetEvent event) {
      // The progress dialog is dismissed first on every outcome, so it never stays up over the
      // result or an error alert.
      UIUtil.dismissAnyPrev(getFragmentManager(), HBProgressDialogFragment.TAG);

      if (event.didSucceed()) {
        Intent intent = new Intent();
        // The email is read again from the field rather than from the request. It is trimmed the
        // same way, so it matches what was sent unless the field was edited while waiting.
        intent.putExtra(HBExtras.EXTRA_EMAIL, mEmail.getText().toString().trim());
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
      } else if (event.hasErrors()) {
        // Only EC_BAD_DATA gets the nonexistent-email alert. Every other error code gets the
        // generic unexpected-error alert.
        if (event.getResponse().getErrorCode() != HBApi.ErrorCodes.EC_BAD_DATA) {
          UIUtil.showAlert(getFragmentManager(), R.string.unexpected_error_title, R.string.unexpected_error_boby);
          return;
        }

        UIUtil.showAlert(getFragmentManager(), R.string.error_title, R.string.nonexistent_email_err_msg);
      } else {
        UIUtil.showAlert(getFragmentManager(), R.string.unexpected_error_title, R.string.unexpected_error_boby);
      }
    }
  }
}
