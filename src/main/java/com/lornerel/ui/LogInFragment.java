/*
 * Log-in screen. It validates the typed email and password and, when both pass and a connection
 * check succeeds, shows a progress dialog and starts the login call through the application API.
 * The forgot-password button launches ForgotPasswordActivity for a result; on RESULT_OK this
 * fragment shows a password-updated alert and fills in the email returned by that screen. The
 * toolbar's up button hides the keyboard, then acts as back. Click listeners are attached in
 * onViewCreated, once the binding's views exist.
 */
package com.lornerel.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.lornerel.HBApplication;
import com.lornerel.HBExtras;
import com.lornerel.HBRequestCodes;
import com.lornerel.R;
import com.lornerel.databinding.FragmentLoginBinding;
import com.lornerel.ui.dialog.HBAlertDialogFragment;
import com.lornerel.util.LogIt;
import com.lornerel.util.UIUtil;

public class LogInFragment extends HBFragment<FragmentLoginBinding> implements HBExtras {
    public static final String TAG = LogInFragment.class.getName();

    public static LogInFragment newInstance() {
        return new LogInFragment();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag the fragment's onOptionsItemSelected is not called, so the up-button
        // handling below would never run.
        setHasOptionsMenu(true);
    }

    @Override
    protected Toolbar getToolbar() {
        return mBinding.toolbarLayout.toolbar;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mBinding.loginBtn.setOnClickListener(this::onLogInClicked);
        mBinding.forgotBtn.setOnClickListener(this::onForgotPwdClicked);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getActivity().setTitle(R.string.login);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // The keyboard is hidden first so it doesn't stay open after this screen is left.
            UIUtil.hideKeyboard(mBinding.emailInput);
            getActivity().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // FORGOT_PASSWORD_RC must match the request code used in onForgotPwdClicked.
        if (requestCode == HBRequestCodes.FORGOT_PASSWORD_RC && resultCode == Activity.RESULT_OK) {
            // we probably reset the password and are returning to this screen with a success result
            new HBAlertDialogFragment.Builder(R.string.pwd_updated, R.string.pwd_updated_body)
                    .neutralBtnTextResId(android.R.string.ok)
                    .show(getFragmentManager(), HBAlertDialogFragment.TAG);

            // The forgot-password screen returns the email under EXTRA_EMAIL. A RESULT_OK must
            // come with an intent, since data is dereferenced directly here.
            mBinding.emailInput.setText(data.getStringExtra(EXTRA_EMAIL));
        }
    }

    /* == Listeners == */

    private void onLogInClicked(View view) {
        LogIt.user(this, "Pressed login btn");

        // Both fields are trimmed, so a password made only of spaces counts as empty, and leading
        // or trailing spaces are never sent.
        String email = mBinding.emailInput.getText().toString().trim();
        String password = mBinding.passwordInput.getText().toString().trim();

        // Every check runs before deciding, so missing-email and missing-password errors appear
        // together rather than one per tap.
        boolean error = false;
        if (TextUtils.isEmpty(email)) {
            // no email address entered
            mBinding.emailInput.setError(getString(R.string.required));
            error = true;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            // invalid email address entered
            mBinding.emailInput.setError(getString(R.string.invalid));
            error = true;
        }

        if (TextUtils.isEmpty(password)) {
            // no password entered
            mBinding.passwordInput.setError(getString(R.string.required));
            error = true;
        }

        if (!error) {
            // A failed connection check ends the attempt with no further action in this method.
            if (UIUtil.checkConnection(getActivity(), getFragmentManager())) {
                // login
                UIUtil.showProgress(getFragmentManager(), R.string.logging_in, false);

                // This method starts the request and returns; it does not dismiss the progress
                // dialog itself.
                HBApplication.getAPI().login(email, password);
            }
        }
    }

    private void onForgotPwdClicked(View view) {
        LogIt.user(this, "Pressed forgot password btn");

        // The request code here is the one onActivityResult checks before showing the alert and
        // reading the returned email.
        startActivityForResult(ForgotPasswordActivity.makeIntent(getActivity()), HBRequestCodes.FORGOT_PASSWORD_RC);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_login;
    }

    @Override
    protected boolean shouldDisplayHomeAsUpEnabled() {
        return true;
    }
}
