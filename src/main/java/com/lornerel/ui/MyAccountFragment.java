/*
 * One screen either creates an account or edits the signed-in member, depending on the boolean
 * argument set in newInstance. In create mode, a typed email is checked in the background. The
 * text watcher waits for a one-second pause, the runnable asks the API whether the address is
 * taken, and the Otto subscriber onEmailChecked records the result, any waiting invitations and
 * the fact that a check finished. The action button first passes checkRequiredFields. Create mode
 * then replaces the fragment container with a baby-info or baby screen, and edit mode sends a
 * member update, optionally with the device time zone. The chosen unit lives in mPreferredUnit,
 * survives recreation through the saved state, and goes to preferences only while nobody is signed
 * in.
 */
package com.lornerel.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lornerel.HBApplication;
import com.lornerel.HBPreferences;
import com.lornerel.R;
import com.lornerel.api.member.EmailTakenResponse;
import com.lornerel.dao.Invitation;
import com.lornerel.dao.Member;
import com.lornerel.databinding.FragmentMyAccountBinding;
import com.lornerel.event.data.EmailChecked;
import com.lornerel.model.UnitOfMeasure;
import com.lornerel.ui.dialog.HBAlertDialogFragment;
import com.lornerel.util.HBAnalyticsUtil;
import com.lornerel.util.UIUtil;
import com.squareup.otto.Subscribe;

import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class MyAccountFragment extends HBFragment<FragmentMyAccountBinding>
      implements DialogInterface.OnClickListener {
   public static final String TAG = MyAccountFragment.class.getCanonicalName();
   private static final String PREFERRED_UNIT = "preferred_unit";
   /**
    * One second of quiet typing must pass before the availability request is sent.
    */
   private static final long EMAIL_CHANGE_DELAY = TimeUnit.SECONDS.toMillis(1);
   private static final String EXTRA_LOAD_CURRENT_USER = "load_current_user";

   /**
    * checkRequiredFields treats null as a missing unit, and getSelectedUnit passes this value to
    * the update call.
    */
   private UnitOfMeasure mPreferredUnit;
   /**
    * Filled only by a successful email check and reset by each qualifying edit or failed check; a
    * non-empty list sends create mode to BabyInfoFragment.
    */
   private List<Invitation> mWaitingInvitations;
   /**
    * Becomes true only when an EmailChecked event arrives; checkRequiredFields demands it whenever
    * its password branch runs.
    */
   private boolean mIsEmailChecked;
   /**
    * True only while onUpdateTimeZoneClicked's synchronous call to onActionBtnClicked runs, which
    * tells that call to send the time zone.
    */
   private boolean mIncludeTimeZone;

   private TextWatcher mEmailTextWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
         // Clears the progress icon and any previous error so each edit starts from a neutral
         // field.
         mBinding.emailInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
         mBinding.emailInput.setError(null);
         String val = s.toString();
         // The signed-in member's address, so retyping one's own email (case ignored) schedules no
         // check.
         String email =
               HBPreferences.INSTANCE.getCurrentUser() != null ? HBPreferences.INSTANCE.getCurrentUser().getEmail() : null;
         // Only a non-empty, changed and well-formed address schedules a check.
         if (!TextUtils.isEmpty(val) && !val.equalsIgnoreCase(email) && Patterns.EMAIL_ADDRESS.matcher(val).matches()) {
            mBinding.emailInput.removeCallbacks(mEmailInputChecker);
            mIsEmailChecked = false;
            mWaitingInvitations = null;
            mBinding.emailInput.postDelayed(mEmailInputChecker, EMAIL_CHANGE_DELAY);
         }
      }
   };

   private Runnable mEmailInputChecker = new Runnable() {
      @Override
      public void run() {
         // The refresh icon marks a request in flight until onEmailChecked clears it.
         mBinding.emailInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_autorenew_grey600_18dp, 0);
         String email = mBinding.emailInput.getText().toString();
         // The answer comes back later as an EmailChecked event on the bus.
         HBApplication.getAPI().isEmailTaken(email);
         mIsEmailChecked = false;
      }
   };

   public MyAccountFragment() {
   }

   @Override
   protected int getLayoutResId() {
      return R.layout.fragment_my_account;
   }

   /**
    * true gives edit mode and false gives create mode; onActivityCreated, onActionBtnClicked and
    * checkRequiredFields all read the flag.
    */
   public static MyAccountFragment newInstance(boolean preloadCurrentUserData) {
      MyAccountFragment fragment = new MyAccountFragment();
      Bundle args = new Bundle();
      args.putBoolean(EXTRA_LOAD_CURRENT_USER, preloadCurrentUserData);
      fragment.setArguments(args);
      return fragment;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setHasOptionsMenu(true);
   }

   @Override
   protected Toolbar getToolbar() {
      // Only under LandingActivity does the layout's own toolbar act as the action bar; there it
      // also shows the Up arrow.
      if (mActivity instanceof LandingActivity) {
         return mBinding.toolbar;
      }
      return super.getToolbar();
   }

   @Override
   protected boolean shouldDisplayHomeAsUpEnabled() {
      if (mActivity instanceof LandingActivity) {
         return true;
      }
      return super.shouldDisplayHomeAsUpEnabled();
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      // Html renders the agreement markup, and LinkMovementMethod makes its links respond to taps.
      mBinding.agreementsText.setText(Html.fromHtml(getString(R.string.agreements_text)));
      mBinding.agreementsText.setMovementMethod(LinkMovementMethod.getInstance());

      mBinding.emailInput.addTextChangedListener(mEmailTextWatcher);

      mBinding.actionBtn.setOnClickListener(this::onActionBtnClicked);
      mBinding.changePwdBtn.setOnClickListener(this::onChangePwdClicked);
      mBinding.desiredUnit.setOnClickListener(this::onDesiredUnitClicked);
      mBinding.updateTimezoneBtn.setOnClickListener(this::onUpdateTimeZoneClicked);
      mBinding.passwordInput.setOnEditorActionListener(this::onPwdInputEditorAction);
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      // A fresh start defaults to imperial and, when nobody is signed in, stores it as the
      // preference. A restore reuses the saved unit. In edit mode loadCurrentUserData then replaces
      // either value with the member's unit.
      if (savedInstanceState != null) {
         mPreferredUnit = (UnitOfMeasure) savedInstanceState.getSerializable(PREFERRED_UNIT);
      } else {
         mPreferredUnit = UnitOfMeasure.imperial;
         if (HBPreferences.INSTANCE.getCurrentUser() == null) {
            HBPreferences.Editor.edit().setPreferredUnitSystem(mPreferredUnit).apply();
         }
      }
      // Edit mode hides the password field and agreements, and offers a separate change-password
      // button instead.
      if (getArguments().getBoolean(EXTRA_LOAD_CURRENT_USER, false)) {
         // Current user signed in
         mBinding.bkgdImg.setImageResource(R.color.white_smoke);
         mBinding.changePwdBtn.setVisibility(View.VISIBLE);
         mBinding.agreementsBox.setVisibility(View.GONE);
         mBinding.passwordInput.setVisibility(View.GONE);
         mBinding.headerText.setVisibility(View.GONE);
         mBinding.actionBtn.setText(R.string.update);
         getActivity().setTitle(R.string.my_account);
         // Set current values
         loadCurrentUserData();
      } else {
         // No user signed in
         mBinding.actionBtn.setText(R.string.next);
         getActivity().setTitle(R.string.create_account);
         mBinding.agreementsBox.setVisibility(View.VISIBLE);
         if (mPreferredUnit != null) {
            mBinding.desiredUnit.setText(mPreferredUnit.getLabel());
         }
      }
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      int itemId = item.getItemId();
      switch (itemId) {
         case android.R.id.home:
            // Closes the keyboard before leaving so it does not linger over the previous screen.
            UIUtil.hideKeyboard(mBinding.firstNameInput);
            getActivity().onBackPressed();
            return true;
      }
      return super.onOptionsItemSelected(item);
   }

   @Override
   public void onSaveInstanceState(Bundle outState) {
      // Only a non-null unit is stored, so a restore without the key yields null from
      // getSerializable.
      if (mPreferredUnit != null) {
         outState.putSerializable(PREFERRED_UNIT, mPreferredUnit);
      }
      super.onSaveInstanceState(outState);
   }

   @Override
   public void onDestroyView() {
      mBinding.emailInput.removeTextChangedListener(mEmailTextWatcher);
      super.onDestroyView();
   }

   @Override
   public void onDestroy() {
      // Drops any pending email check so the runnable cannot touch the binding after the fragment
      // is gone.
      mBinding.emailInput.removeCallbacks(mEmailInputChecker);
      super.onDestroy();
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      switch (which) {
         case 0:
            mPreferredUnit = UnitOfMeasure.metric;
            if (HBPreferences.INSTANCE.getCurrentUser() == null) {
               HBPreferences.Editor.edit().setPreferredUnitSystem(UnitOfMeasure.metric).apply();
            }
            mBinding.desiredUnit.setText(mPreferredUnit.getLabel());
            break;
         case 1:
            mPreferredUnit = UnitOfMeasure.imperial;
            if (HBPreferences.INSTANCE.getCurrentUser() == null) {
               HBPreferences.Editor.edit().setPreferredUnitSystem(UnitOfMeasure.imperial).apply();
            }
            mBinding.desiredUnit.setText(mPreferredUnit.getLabel());
            break;
      }
   }

   private void onDesiredUnitClicked(View v) {
      // Imperial preselects row 1; metric or null preselects row 0.
      int selected = mPreferredUnit == UnitOfMeasure.imperial ? 1 : 0;
      // setListener(this) routes the chosen row back to onClick.
      new HBAlertDialogFragment.Builder(R.string.unit).itemsResId(R.array.units)
            .checkedItem(selected)
            .show(getFragmentManager(), HBAlertDialogFragment.TAG)
            .setListener(this);
   }

   private void onUpdateTimeZoneClicked(View v) {
      // The flag wraps a synchronous call and is reset afterwards, so ordinary update presses omit
      // the time zone.
      mIncludeTimeZone = true;
      onActionBtnClicked(v);
      mIncludeTimeZone = false;
   }

   private void onChangePwdClicked(View v) {
      startActivity(ChangePasswordActivity.makeIntent(getActivity()));
   }

   private void onActionBtnClicked(View v) {
      // Nothing happens unless validation passes; in create mode, success only navigates, with no
      // request sent from here.
      if (checkRequiredFields()) {
         if (getArguments().getBoolean(EXTRA_LOAD_CURRENT_USER, false)) {
            // Update member data
            Member member = HBPreferences.INSTANCE.getCurrentUser();
            String password = getPassword();
            String email = getEmail();
            if (member.getEmail().equalsIgnoreCase(email)) {
               email = null; // Not need to send email if not changed
            }
            // The update is sent only when checkConnection returns true.
            if (UIUtil.checkConnection(getActivity(), getFragmentManager())) {
               UIUtil.showProgress(getFragmentManager(), R.string.updating, true);
               if (mIncludeTimeZone) {
                  // The device's default zone ID, in the same form that loadCurrentUserData
                  // compares against the member's stored zone.
                  String timezone = TimeZone.getDefault().getID();
                  HBApplication.getAPI()
                        .memberUpdate(getFirstName(), email, password, getSelectedUnit().toString(), timezone);
               } else {
                  HBApplication.getAPI().memberUpdate(getFirstName(), email, password, getSelectedUnit().toString());
               }
            }
         } else {
            // If the email has waiting invitations
            if (mWaitingInvitations != null && !mWaitingInvitations.isEmpty()) {
               // Show the baby info fragment
               getFragmentManager().beginTransaction()
                     .setCustomAnimations(R.animator.fragment_slide_in_left,
                           R.animator.fragment_slide_out_left,
                           R.animator.fragment_slide_in_right,
                           R.animator.fragment_slide_out_right)
                     .replace(R.id.fragment_container, BabyInfoFragment.newInstance(mWaitingInvitations),
                           BabyInfoFragment.TAG)
                     .addToBackStack(BabyInfoFragment.TAG)
                     .commit();
            } else {
               // Show the myBaby fragment
               getFragmentManager().beginTransaction()
                     .setCustomAnimations(R.animator.fragment_slide_in_left,
                           R.animator.fragment_slide_out_left,
                           R.animator.fragment_slide_in_right,
                           R.animator.fragment_slide_out_right)
                     .replace(R.id.fragment_container, MyBabyFragment.newInstance(), "baby_fragment")
                     .addToBackStack("baby_fragment")
                     .commit();
            }
         }
      }
   }

   private boolean onPwdInputEditorAction(TextView v, int actionId, KeyEvent event) {
      // Next on the password field closes the keyboard and consumes the action; other actions keep
      // their default handling.
      if (actionId == EditorInfo.IME_ACTION_NEXT) {
         UIUtil.hideKeyboard(v);
         return true;
      }
      return false;
   }

   @Subscribe
   public void onEmailChecked(EmailChecked event) {
      // Set even on failure, so a failed request still counts as a completed check for validation.
      mIsEmailChecked = true;
      mBinding.emailInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
      if (event.didSucceed()) {
         EmailTakenResponse payload = event.getResponse().getPayload();
         if (payload.isEmailTaken()) {
            // The server's message becomes the field error, and checkRequiredFields then rejects
            // the form because the error is non-null.
            mBinding.emailInput.setError(event.getResponse().getMessage());
         } else {
            mBinding.emailInput.setError(null);
         }
         mWaitingInvitations = payload.getWaitingInvitations();
      } else {
         mWaitingInvitations = null;
      }
   }

   private void loadCurrentUserData() {
      Member member = HBPreferences.INSTANCE.getCurrentUser();
      // A missing member is reported, and the screen closes only when hosted by MyAccountActivity.
      if (member == null) {
         // Log that some stuff is going wrong.
         HBAnalyticsUtil.logException(new RuntimeException("NULL user loading MyAccount"));
         // Close the screen
         if (getActivity() instanceof MyAccountActivity) {
            getActivity().finish();
         }
      } else {
         if (!TextUtils.isEmpty(member.getFirstName())) {
            mBinding.firstNameInput.setText(member.getFirstName());
         }
         // Enum valueOf maps the stored unit name to its constant, replacing the default chosen in
         // onActivityCreated.
         mPreferredUnit = UnitOfMeasure.valueOf(member.getDefaultUnitOfMeasure());
         if (mPreferredUnit != null) {
            mBinding.desiredUnit.setText(mPreferredUnit.getLabel());
         }
         mBinding.emailInput.setText(member.getEmail());
         // Verify if timezone is the same as device
         String memberTimezone = member.getTimezone();
         String timezone = TimeZone.getDefault().getID().toString();
         // The zone box appears only when the member has a zone that differs, ignoring case, from
         // the device's; the button offers the device zone.
         if (!TextUtils.isEmpty(memberTimezone) && !memberTimezone.equalsIgnoreCase(timezone)) {
            mBinding.updateTimezoneBtn.setAllCaps(false);
            mBinding.timezoneBox.setVisibility(View.VISIBLE);
            mBinding.accountTimezone.setText(memberTimezone);
            mBinding.updateTimezoneBtn.setText(getString(R.string.update_timezone, timezone));
         } else {
            mBinding.timezoneBox.setVisibility(View.GONE);
         }
      }
   }

   /**
    * Email rules are checked in order: empty gives "required", malformed gives "invalid", and an
    * existing error such as "taken" fails without a new message. The password branch runs in
    * create mode or when an edit-mode password was typed. It requires a password, a unit and a
    * completed email check. Example: create mode, valid email, password "x", imperial, no check
    * yet, returns false with no visible error.
    */
   public boolean checkRequiredFields() {
      String email = mBinding.emailInput.getText().toString().trim();
      String password = mBinding.passwordInput.getText().toString().trim();

      boolean valid = true;
      if (TextUtils.isEmpty(email)) {
         mBinding.emailInput.setError(getString(R.string.required));
         valid = false;
      } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
         mBinding.emailInput.setError(getString(R.string.invalid));
         valid = false;
      } else if (mBinding.emailInput.getError() != null) {
         valid = false;
      }

      // In edit mode with a blank password, only the email result at the else branch decides.
      if (!getArguments().getBoolean(EXTRA_LOAD_CURRENT_USER) || !TextUtils.isEmpty(password)) {
         if (TextUtils.isEmpty(password)) {
            mBinding.passwordInput.setError(getString(R.string.required));
            valid = false;
         }
         if (mPreferredUnit == null) {
            mBinding.desiredUnit.setError(getString(R.string.required));
            valid = false;
         }
         // Field errors may all be absent yet still fail here while the email check is
         // outstanding.
         if (mIsEmailChecked && valid) {
            return true;
         }
      } else {
         return valid;
      }
      return false;
   }

   public String getFirstName() {
      return mBinding.firstNameInput.getText().toString().trim();
   }

   public String getPassword() {
      return mBinding.passwordInput.getText().toString().trim();
   }

   public String getEmail() {
      return mBinding.emailInput.getText().toString().trim();
   }

   public UnitOfMeasure getSelectedUnit() {
      return mPreferredUnit;
   }
}
