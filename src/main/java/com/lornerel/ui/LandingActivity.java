/*
 * Entry screen that either sends an already logged-in member straight on to the right screen, or
 * hosts the log-in and sign-up fragments in one container and finishes once the account is ready.
 * Fragments are swapped by tag, and each back-stack entry is named with that tag, so
 * onBackStackChanged can record the top screen in mCurrentFragment, which is kept across
 * recreation through the saved state. Sign-up starts in onDone, which builds Baby objects from the
 * baby forms and calls memberCreate. The @Subscribe handlers then take LogInEvent, SignUpEvent and
 * SharedBabiesReceived from the bus and either show alerts or request member data and pick the
 * next activity. The bus is registered only between onResume and onPause.
 */
package com.lornerel.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.TaskStackBuilder;

import com.amplitude.api.Amplitude;
import com.android.volley.NetworkError;
import com.lornerel.HBApplication;
import com.lornerel.HBPreferences;
import com.lornerel.R;
import com.lornerel.api.HBApi;
import com.lornerel.api.refresh.MemberDataResponse;
import com.lornerel.dao.Baby;
import com.lornerel.dao.Invitation;
import com.lornerel.dao.Member;
import com.lornerel.databinding.ActivityLandingBinding;
import com.lornerel.event.HBEventBus;
import com.lornerel.event.data.sharedBaby.SharedBabiesReceived;
import com.lornerel.event.system.LogInEvent;
import com.lornerel.event.system.SignUpEvent;
import com.lornerel.sync.HBDataSyncAdapter;
import com.lornerel.sync.HBPagedSyncAdapter;
import com.lornerel.sync.HBPhotoSyncAdapter;
import com.lornerel.sync.HBSyncAdapter;
import com.lornerel.ui.dialog.HBProgressDialogFragment;
import com.lornerel.util.HBAnalyticsUtil;
import com.lornerel.util.LogIt;
import com.lornerel.util.UIUtil;
import com.squareup.otto.Subscribe;
import com.urbanairship.UAirship;

import java.net.SocketTimeoutException;
import java.util.LinkedList;
import java.util.List;

public class LandingActivity extends HBActivity<ActivityLandingBinding> implements MyBabyFragment.OnDoneClickListener,
        FragmentManager.OnBackStackChangedListener {

    /**
     * Tags of the first and second baby forms; onDone finds both forms by these tags, and update
     * matches them against back-stack entry names.
     */
    public static final String BABY_FRAGMENT = "baby_fragment";
    public static final String ADDITIONAL_FRAGMENT = "additional_fragment";
    /**
     * Key under which mCurrentFragment is written in onSaveInstanceState and read back in
     * onCreate.
     */
    public static final String CURRENT_FRAGMENT = "current_fragment";

    private String mCurrentFragment;
    /**
     * Invitation answers passed in through onDone(List); when non-null, a successful sign-up sends
     * an update for each of them instead of reading the BabyInfoFragment arguments.
     */
    private List<Invitation> mInvitations;
    /**
     * Set by a successful sign-up and cleared by a successful log-in; onSharedBabiesReceived
     * treats a non-null value as a freshly created account when it chooses the next screen.
     */
    private SignUpEvent mSignUpEvent;

    public static Intent makeIntent(Context from) {
        return new Intent(from, LandingActivity.class);
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_landing;
    }

    @Override
    protected Toolbar getToolbar() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String ampKey = getString(R.string.amplitude_api_key);
        // Analytics is initialized only when the key resource is non-empty.
        if (!TextUtils.isEmpty(ampKey)) {
            Amplitude.getInstance().initialize(this, ampKey).enableForegroundTracking(getApplication());
        }

        // A stored current user means the member is already logged in, so the landing UI is
        // skipped entirely.
        Member member = HBPreferences.INSTANCE.getCurrentUser();
        if (member != null) {
            HBAnalyticsUtil.setUserInformation(this, member);
            Baby currentBaby = HBPreferences.INSTANCE.getCurrentBaby();
            // Start MainActivity of current user and baby
            if (currentBaby == null && member.getBabies().isEmpty()) {
                // User is signed up, but no baby
                LogIt.i(LandingActivity.this, "User already logged, but no babies available");
                startActivity(AddBabyActivity.makeIntent(this));
            } else {
                // Save current baby as the first one in the list and go to MainActivity
                if (currentBaby == null) {
                    // This branch is reached with a null current baby only when the member's baby
                    // list is non-empty, so get(0) always has an element to store.
                    HBPreferences.Editor.edit().setCurrentBaby(member.getBabies().get(0)).commit();
                }
                // Update Urban Airship
                UAirship.shared().getNamedUser().setId(member.getId().toString());
                UAirship.shared().getPushManager().setUserNotificationsEnabled(true);

                LogIt.i(LandingActivity.this, "User already logged, starting dashboard");
                // The returning-member path starts a data sync before it opens the dashboard.
                HBDataSyncAdapter.triggerRefresh();
                startActivity(MainActivity.makeIntent(this));
            }
            // Both branches finish and return, so the landing fragment below is never added for a
            // logged-in member.
            finish();
            return;
        }

        // On recreation the fragment manager restores the fragments itself, so only the tag is
        // read back; adding LandingFragment again here would put a second copy in the container.
        if (savedInstanceState != null) {
            mCurrentFragment = savedInstanceState.getString(CURRENT_FRAGMENT);
        } else {
            mCurrentFragment = LandingFragment.TAG;
            getFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment_container, LandingFragment.newInstance(), LandingFragment.TAG)
                    .commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the removals in onPause, so bus events and back-stack callbacks reach this
        // activity only while it is resumed.
        HBEventBus.getInstance().register(this);
        getFragmentManager().addOnBackStackChangedListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(CURRENT_FRAGMENT, mCurrentFragment);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        getFragmentManager().removeOnBackStackChangedListener(this);
        HBEventBus.getInstance().unregister(this);
        super.onPause();
    }

    @Override
    public void onBackStackChanged() {
        FragmentManager manager = getFragmentManager();
        String tag = null;
        // The top entry is at the last index; an empty stack leaves tag null, which update maps to
        // LandingFragment.TAG.
        int idx = manager.getBackStackEntryCount() - 1;
        if (idx >= 0) {
            FragmentManager.BackStackEntry backEntry = manager.getBackStackEntryAt(idx);
            tag = backEntry.getName();
        }

        update(tag);
    }

    @Override
    public void onBackPressed() {
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            // Pops one fragment at once; the default handling, which closes the activity, runs
            // only when the stack is empty.
            getFragmentManager().popBackStackImmediate();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Maps a back-stack entry name to one of the known tags and falls back to LandingFragment.TAG
     * for null or any other name; for example, after the sign-up button pushes the entry named
     * MyAccountFragment.TAG, mCurrentFragment becomes that tag.
     */
    private void update(String fragmentTag) {
        String f;
        if (MyAccountFragment.TAG.equals(fragmentTag)) {
            f = MyAccountFragment.TAG;
        } else if (BABY_FRAGMENT.equals(fragmentTag)) {
            f = BABY_FRAGMENT;
        } else if (ADDITIONAL_FRAGMENT.equals(fragmentTag)) {
            f = ADDITIONAL_FRAGMENT;
        } else if (LogInFragment.TAG.equals(fragmentTag)) {
            f = LogInFragment.TAG;
        } else if (FirstGrowRegistrationFragment.TAG.equals(fragmentTag)) {
            f = FirstGrowRegistrationFragment.TAG;
        } else if (BabyInfoFragment.TAG.equals(fragmentTag)) {
            f = BabyInfoFragment.TAG;
        } else {
            f = LandingFragment.TAG;
        }
        mCurrentFragment = f;
    }

    /**
     * Stores the invitations to update after sign up, then signs up.
     *
     * @param invitations
     */
    public void onDone(List<Invitation> invitations) {
        mInvitations = invitations;
        onDone();
    }

    /**
     * Collects account and baby information and sends the sign up request.
     */
    @Override
    public void onDone() {
        List<Baby> babies = new LinkedList<>();

        FragmentManager manager = getFragmentManager();
        // Get two baby fragments
        MyBabyFragment babyFragment = (MyBabyFragment) manager.findFragmentByTag(BABY_FRAGMENT);
        MyBabyFragment additionalFragment = (MyBabyFragment) manager.findFragmentByTag(ADDITIONAL_FRAGMENT);
        // Get account fragment
        MyAccountFragment account = (MyAccountFragment) manager.findFragmentByTag(MyAccountFragment.TAG);
        // Get baby information
        try {
            // The first form is read before the additional one, so babies keeps that order, and a
            // form that is not found is skipped, which gives zero, one or two babies.
            if (babyFragment != null) {
                babies.add(newBaby(babyFragment));
            }
            if (additionalFragment != null) {
                babies.add(newBaby(additionalFragment));
            }

            // Send sign up request
            if (UIUtil.checkConnection(this, getFragmentManager())) {
                UIUtil.showProgress(getFragmentManager(), R.string.signing_up, false);
                // Account fields come from the MyAccountFragment found by its tag; the result
                // comes back as a SignUpEvent, and its failure branches dismiss this progress
                // dialog.
                HBApplication.getAPI().memberCreate(account.getFirstName(), account.getEmail(),
                        account.getPassword(), babies);
            }
        } catch (Exception e) {
            // Any exception while the babies are built or the request is sent is logged for
            // analytics and otherwise swallowed, so no alert is shown for it.
            HBAnalyticsUtil.logException(e);
        }
    }

    /**
     * Copies the name, due date, birth date, birth weight and the string form of the gender from
     * one baby form into a new Baby.
     */
    private Baby newBaby(MyBabyFragment babyFragment) {
        Baby baby = new Baby();
        baby.setName(babyFragment.getName());
        baby.setDueDate(babyFragment.getDueDate());
        baby.setBirthDate(babyFragment.getBirthDate());
        baby.setBirthWeight(babyFragment.getBirthWeight());
        baby.setGender(babyFragment.getGender().toString());
        return baby;
    }

    @Subscribe
    public void onLogIn(LogInEvent event) {
        // Success clears mSignUpEvent so that the later routing treats this as an existing
        // account, then requests the member's data.
        if (event.didSucceed()) {
            HBAnalyticsUtil.logLogin(true);
            mSignUpEvent = null;
            HBApplication.getAPI().fetchMemberData();
        } else if (event.hasErrors()) {
            HBAnalyticsUtil.logLogin(false);
            // prev event has errors
            UIUtil.dismissAnyPrev(getFragmentManager(), HBProgressDialogFragment.TAG);
            // EC_BAD_DATA shows the authentication alert, and every other code shows the generic
            // error alert.
            switch (event.getResponse().getErrorCode()) {
                case HBApi.ErrorCodes.EC_BAD_DATA:
                    UIUtil.showAlert(getFragmentManager(), R.string.auth_error_title,
                            R.string.auth_error_message);
                    break;
                default:
                    UIUtil.showAlert(getFragmentManager(), R.string.unexpected_error_title,
                            R.string.unexpected_error_boby);
                    break;
            }
        } else if (event.getException() instanceof SocketTimeoutException ||
                event.getException() instanceof NetworkError) {
            // Timeouts and network errors show a connectivity alert. This branch records no failed
            // login.
            UIUtil.dismissAnyPrev(getFragmentManager(), HBProgressDialogFragment.TAG);
            UIUtil.showAlert(getFragmentManager(), R.string.oops_something_bad_happened, R.string.no_network_connection);
        } else {
            // Any other failure counts as a failed login and shows the generic error alert.
            HBAnalyticsUtil.logLogin(false);
            // unexpected exception occurred
            UIUtil.dismissAnyPrev(getFragmentManager(), HBProgressDialogFragment.TAG);
            UIUtil.showAlert(getFragmentManager(), R.string.unexpected_error_title,
                    R.string.unexpected_error_boby);
        }
    }

    @Subscribe
    public void onSharedBabiesReceived(SharedBabiesReceived event) {
        // Without a stored current user the event is ignored, and the activity stays open.
        Member currentUser = HBPreferences.INSTANCE.getCurrentUser();
        if (currentUser == null)
            return;

        HBAnalyticsUtil.setUserInformation(this, currentUser);
        HBApplication.getInstance().configureAppRater();
        // Records the login time and then links push notifications to the member's id before
        // choosing the next screen.
        HBPreferences.Editor.edit().setLoginTimeToNow().apply();

        UAirship.shared().getNamedUser().setId(currentUser.getId().toString());
        UAirship.shared().getPushManager().setUserNotificationsEnabled(true);

        // A just-created account whose stored products lack "grow" goes to
        // FirstGrowRegistrationActivity, launched through TaskStackBuilder so that the activity's
        // declared parents sit beneath it in the task.
        if (mSignUpEvent != null && !HBPreferences.INSTANCE.getProducts().contains("grow")) {
            createSyncAdapters();
            TaskStackBuilder builder = TaskStackBuilder.create(this);
            builder.addNextIntentWithParentStack(FirstGrowRegistrationActivity.makeIntent(this));
            startActivities(builder.getIntents());
        } else {
            // A member with no babies of their own and none received goes to AddBabyActivity when
            // the payload has no received invitations, or else to BabyInfoActivity with those
            // invitations; neither of these paths creates sync accounts.
            if (currentUser.getBabies().isEmpty() && event.getReceived().isEmpty()) {
                MemberDataResponse memberDataResponse = event.getResponse().getPayload();
                if (memberDataResponse.getReceivedInvitations().isEmpty()) {
                    // user has no babies nor invitations and has not received their first shared set
                    startActivity(AddBabyActivity.makeIntent(this));
                } else {
                    startActivity(BabyInfoActivity.makeIntent(this, memberDataResponse.getReceivedInvitations()));
                }
            } else {
                createSyncAdapters();
                startActivity(MainActivity.makeIntent(this));
            }
        }
        // Every path that passes the null-user check ends here, so the landing screen is not left
        // in the task.
        finish();
    }

    @Subscribe
    public void onSignUp(SignUpEvent event) {
        if (event.didSucceed()) {
            HBAnalyticsUtil.logSignUp(true);
            // Keeping the event marks the account as new for onSharedBabiesReceived.
            mSignUpEvent = event;
            HBAnalyticsUtil.logEvent("Account Sign Up_Parent Info");

            // mInvitations is set only through onDone(List); a null value means the plain onDone
            // path sent the request.
            if (mInvitations != null) {
                for (Invitation invitation : mInvitations) {
                    // Update each received invitation
                    HBApplication.getAPI().updateInvitation(invitation.getId(), invitation.getStatus());
                }
            } else {
                HBAnalyticsUtil.logEvent("Account Sign Up_Baby Info");
                // Invitations all declined before the baby form are answered now, as accepted ones
                // are above.
                BabyInfoFragment declined = (BabyInfoFragment) getFragmentManager().findFragmentByTag(BabyInfoFragment.TAG);
                if (declined != null) {
                    // Sends each invitation stored in the fragment's arguments with the status it
                    // holds.
                    for (Invitation invitation : declined.getArguments().<Invitation>getParcelableArrayList(BabyInfoFragment.ARG_INVITATIONS)) {
                        HBApplication.getAPI().updateInvitation(invitation.getId(), invitation.getStatus());
                    }
                }
            }
            // Member data is requested only after every invitation update has been sent.
            HBApplication.getAPI().fetchMemberData();
        } else if (event.hasErrors()) {
            HBAnalyticsUtil.logSignUp(false);
            // prev event has errors
            UIUtil.dismissAnyPrev(getFragmentManager(), HBProgressDialogFragment.TAG);
            int errorCode = event.getResponse().getErrorCode();
            // EC_BAD_DATA shows the authentication alert, EC_DUPLICATE_EMAIL the duplicate-email
            // alert, and any other code the generic error.
            switch (errorCode) {
                case HBApi.ErrorCodes.EC_BAD_DATA:
                    UIUtil.showAlert(getFragmentManager(), R.string.auth_error_title,
                            R.string.auth_error_message);
                    break;
                case HBApi.ErrorCodes.EC_DUPLICATE_EMAIL:
                    UIUtil.showAlert(getFragmentManager(), R.string.duplicate_email_title,
                            R.string.duplicate_email_title);
                    break;

                default:
                    UIUtil.showAlert(getFragmentManager(), R.string.unexpected_error_title,
                            R.string.unexpected_error_boby);
            }
        } else if (event.getException() instanceof SocketTimeoutException ||
                event.getException() instanceof NetworkError) {
            // As in onLogIn, timeouts and network errors record no failed sign-up and show the
            // connectivity alert.
            UIUtil.dismissAnyPrev(getFragmentManager(), HBProgressDialogFragment.TAG);
            UIUtil.showAlert(getFragmentManager(), R.string.oops_something_bad_happened, R.string.no_network_connection);
        } else {
            HBAnalyticsUtil.logSignUp(false);
            // unexpected exception occurred
            UIUtil.dismissAnyPrev(getFragmentManager(), HBProgressDialogFragment.TAG);
            UIUtil.showAlert(getFragmentManager(), R.string.unexpected_error_title,
                    R.string.unexpected_error_boby);
        }
    }

    /**
     * When no sync account exists yet, creates the data, paged and photo sync accounts; otherwise
     * it only triggers a data refresh. The existence check goes through HBSyncAdapter alone.
     */
    private void createSyncAdapters() {
        if (!HBSyncAdapter.doesAccountExist(this)) {
            // Create sync account
            HBDataSyncAdapter.createSyncAccount(this);
            HBPagedSyncAdapter.createSyncAccount(this);
            HBPhotoSyncAdapter.createSyncAccount(this);
        } else {
            // Trigger data refresh
            HBDataSyncAdapter.triggerRefresh();
        }
    }

    /**
     * First fragment of the flow, with log-in and sign-up buttons. Each button replaces this
     * fragment in the shared container and pushes a back-stack entry named with the new fragment's
     * tag, which is the name onBackStackChanged reads.
     */
    public static final class LandingFragment extends Fragment implements View.OnClickListener {
        public static final String TAG = LandingFragment.class.getName();

        public static LandingFragment newInstance() {
            return new LandingFragment();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View root = inflater.inflate(R.layout.fragment_landing, container, false);
            root.findViewById(R.id.login_btn).setOnClickListener(this);
            root.findViewById(R.id.signup_btn).setOnClickListener(this);
            return root;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Clears the activity title while this fragment is shown.
            getActivity().setTitle("");
        }

        @Override
        public void onClick(View v) {
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            switch (v.getId()) {
                case R.id.signup_btn:
                    fragmentTransaction
                            .replace(R.id.fragment_container, MyAccountFragment.newInstance(false), MyAccountFragment.TAG)
                            .addToBackStack(MyAccountFragment.TAG);
                    break;
                case R.id.login_btn:
                    fragmentTransaction
                            .replace(R.id.fragment_container, LogInFragment.newInstance(), LogInFragment.TAG)
                            .addToBackStack(LogInFragment.TAG);
                    break;
                default:
                    break;
            }

            // A click with any other id commits an empty transaction.
            fragmentTransaction.commit();
        }
    }
}
