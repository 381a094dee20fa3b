/*
 * Lets the user change the account password: the three fields are checked locally, then an update
 * request goes out through the API, and the answer comes back as a PasswordUpdateEvent on the
 * event bus. The activity is registered on the bus only between onStart and onStop. While it is
 * stopped, a small stand-by subscriber takes its place and keeps the latest update event, which
 * onStart then hands to onPasswordUpdated. The flag mListeningWhileStopped keeps the two
 * registrations from overlapping and makes sure the stand-by one is removed on destroy.
 */
package com.lornerel.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.OnClick;

import com.lornerel.HBApplication;
import com.lornerel.HBPreferences;
import com.lornerel.R;
import com.lornerel.dao.Baby;
import com.lornerel.event.HBEventBus;
import com.lornerel.event.data.PasswordUpdateEvent;
import com.lornerel.event.system.LogOutEvent;
import com.lornerel.session.LogOutTask;
import com.lornerel.ui.dialog.HBAlertDialogFragment;
import com.lornerel.ui.dialog.HBProgressDialogFragment;
import com.lornerel.util.HBAnalyticsUtil;
import com.lornerel.util.UIUtil;
import com.squareup.otto.Subscribe;

public class ChangePasswordActivity extends HBDeprecatedActivity {
    /**
     * Supplies the toolbar subtitle; when it is null the screen closes right away.
     */
    private Baby mCurrentBaby;

    /**
     * Only the last event received while stopped is kept; a later one replaces an earlier one.
     */
    private PasswordUpdateEvent mMissedUpdate;

    /**
     * True only while mStoppedListener is registered, so unregister is never called on a
     * subscriber that isn't registered.
     */
    private boolean mListeningWhileStopped;

    // Keeps a PasswordUpdateEvent posted while the screen is stopped until onStart handles it.
    private final Object mStoppedListener = new Object() {
        @Subscribe public void onPasswordUpdated(PasswordUpdateEvent event) {
            mMissedUpdate = event;
        }
    };

    @BindView(R.id.current_pwd) EditText mCurrentPassword;

    @BindView(R.id.new_pwd) EditText mNewPassword;

    @BindView(R.id.confirm_pwd) EditText mConfirmPassword;

    @BindView(R.id.toolbar) Toolbar mToolbar;

    public static Intent makeIntent(Context context) {
        return new Intent(context, ChangePasswordActivity.class);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mCurrentBaby = HBPreferences.INSTANCE.getCurrentBaby();

        // With no current baby the screen logs the problem and finishes before any toolbar setup.
        if (mCurrentBaby == null) {
            HBAnalyticsUtil.logException(new RuntimeException("NULL Baby changing pwd..."));
            finish();
        } else {
            setSupportActionBar(mToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setSubtitle(mCurrentBaby.getName());
        }
    }

    @Override protected void onStart() {
        super.onStart();
        // Registered in onStart and unregistered in onStop. A PasswordUpdateEvent posted while
        // the screen is stopped is kept and handled here.
        if (mListeningWhileStopped) {
            // The stand-by subscriber is removed before this activity registers, so the same event
            // never reaches both.
            HBEventBus.getInstance().unregister(mStoppedListener);
            mListeningWhileStopped = false;
        }
        HBEventBus.getInstance().register(this);
        if (mMissedUpdate != null) {
            // The field is cleared before the handler runs, so a held event is handled only once
            // even if the handler finishes the screen.
            PasswordUpdateEvent missed = mMissedUpdate;
            mMissedUpdate = null;
            onPasswordUpdated(missed);
        }
    }

    @OnClick(R.id.update_account) public void onUpdateClicked() {
        if (!UIUtil.checkConnection(this, getFragmentManager())) {
            return;
        }

        // All three values are trimmed, so spaces at either end never count as part of a password.
        String newPwd = mNewPassword.getText().toString().trim();
        String currentPwd = mCurrentPassword.getText().toString().trim();
        String confirmPwd = mConfirmPassword.getText().toString().trim();

        // Checks run in order: any empty field, then a new password equal to the current one, then
        // a confirmation mismatch. For example, new "abc" with confirmation "abd" shows the
        // mismatch alert.
        if (newPwd.isEmpty() || currentPwd.isEmpty() || confirmPwd.isEmpty()) {
            UIUtil.showAlert(getFragmentManager(), R.string.please_try_again, R.string.all_required);
        } else if (currentPwd.equals(newPwd)) {
            UIUtil.showAlert(getFragmentManager(), R.string.please_try_again, R.string.use_diff_pwd);
        } else if (!newPwd.equals(confirmPwd)) {
            UIUtil.showAlert(getFragmentManager(), R.string.please_try_again, R.string.warn_pwd_title);
        } else {
            UIUtil.showProgress(getFragmentManager(), R.string.updating, false);
            // No result is returned here; the outcome arrives later as a PasswordUpdateEvent.
            HBApplication.getAPI().passwordUpdate(currentPwd, newPwd);
        }
    }

    //
    // Events
    //

    @Subscribe public void onLogout(LogOutEvent event) {
        // Logging out is handed to a LogOutTask, which runs with this screen's fragment manager.
        new LogOutTask(this, getFragmentManager()).execute();
    }

    @Subscribe public void onPasswordUpdated(PasswordUpdateEvent event) {
        // The progress dialog from onUpdateClicked is dismissed first, whatever the outcome.
        UIUtil.dismissAnyPrev(getFragmentManager(), HBProgressDialogFragment.TAG);

        if (event.didSucceed()) {
            Toast.makeText(ChangePasswordActivity.this, R.string.pwd_updated, Toast.LENGTH_LONG).show();
            finish();
        } else if (event.hasErrors()) {
            // On a server-side error, the message from the server response is shown.
            new HBAlertDialogFragment.Builder(getString(R.string.please_try_again), event.getResponse().getMessage())
                    .show(getFragmentManager(), HBAlertDialogFragment.TAG);
        } else {
            new HBAlertDialogFragment.Builder(R.string.unexpected_error_title, R.string.unexpected_error_boby)
                    .show(getFragmentManager(), HBAlertDialogFragment.TAG);
        }
    }

    @Override protected void onStop() {
        super.onStop();
        // Unregistered after super.onStop, and the stand-by subscriber takes over so update events
        // are not lost while the screen is hidden.
        HBEventBus.getInstance().unregister(this);
        HBEventBus.getInstance().register(mStoppedListener);
        mListeningWhileStopped = true;
    }

    @Override protected void onDestroy() {
        // onStop leaves the stand-by subscriber registered, so it is removed here before the
        // activity goes away.
        if (mListeningWhileStopped) {
            HBEventBus.getInstance().unregister(mStoppedListener);
            mListeningWhileStopped = false;
        }
        super.onDestroy();
    }

    @Override protected int getContentView() {
        // The base activity takes the layout from here.
        return R.layout.activity_change_password;
    }
}
