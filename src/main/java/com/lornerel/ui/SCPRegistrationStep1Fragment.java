/*
 * First step of both adding and reconnecting a scale: one class serves both, choosing layout,
 * title and next screen from a reconnecting flag in its arguments. It records when the flow
 * started, keeps that time across state restoration, and passes it to the step-2 fragment. On
 * newer Android versions Next first requires fine location permission. A granted result resumes
 * the same navigation; a denial may show an explanatory dialog.
 */
package com.lornerel.ui;

import android.Manifest;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lornerel.R;
import com.lornerel.ui.dialog.HBAlertDialogFragment;
import com.lornerel.util.DateUtil;
import com.lornerel.util.DeviceUtil;

import java.util.Date;

public class SCPRegistrationStep1Fragment extends Fragment
{
    /**
     * Matches this fragment's permission request in onRequestPermissionsResult.
     */
    private static final int ACCESS_FINE_LOCATION_REQUEST_CODE = 110;
    public static final String TAG = SCPRegistrationStep1Fragment.class.getName();

    /**
     * Bundle keys are prefixed with the class name. FLOW_STARTED_TIME is also the argument key
     * used by SCPReconnectionStep2Fragment.
     */
    private static final String ARG_IS_RECONNECTING = TAG + ".arg.is_reconnecting";
    public static final String FLOW_STARTED_TIME = TAG + ".flow_started_at";

    @BindView(R.id.scp_questions_text)
    TextView mSCPQuestionsLink;

    /**
     * Read from the arguments in onCreate; picks the layout, title and next screen.
     */
    private boolean mIsReconnecting;
    /**
     * Set in onActivityCreated and handed to whichever step-2 fragment follows.
     */
    private Date mFlowStartedAt;

    public static final SCPRegistrationStep1Fragment newInstance(final boolean isReconnecting)
    {
        final SCPRegistrationStep1Fragment fragment = new SCPRegistrationStep1Fragment();
        final Bundle args = new Bundle();

        args.putBoolean(ARG_IS_RECONNECTING, isReconnecting);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();
        // getBoolean gives false when the key is absent, which means registration mode.
        mIsReconnecting = args.getBoolean(ARG_IS_RECONNECTING);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState)
    {
        if (mIsReconnecting == true)
        {
            return inflater.inflate(R.layout.fragment_scp_reconnection_step1, container, false);
        }
        else
        {
            return inflater.inflate(R.layout.fragment_scp_regisration_step1, container, false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        ButterKnife.bind(this, view);

        mSCPQuestionsLink.setText(Html.fromHtml(getString(R.string.scp_questions_link)));
        mSCPQuestionsLink.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // A saved time is reused so a restored fragment keeps the original start; only a fresh
        // start takes the current time.
        if (savedInstanceState != null && savedInstanceState.containsKey(FLOW_STARTED_TIME))
        {
            mFlowStartedAt = new Date(savedInstanceState.getLong(FLOW_STARTED_TIME));
        }
        else
        {
            mFlowStartedAt = DateUtil.now();
        }

        if (mIsReconnecting == true)
        {
            getActivity().setTitle(R.string.reconnect_scp);
        }
        else
        {
            getActivity().setTitle(R.string.add_scp);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Null before onActivityCreated runs, so nothing is saved then and a later restore falls
        // back to the current time.
        if (mFlowStartedAt != null)
        {
            outState.putLong(FLOW_STARTED_TIME, mFlowStartedAt.getTime());
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first result is checked, since exactly one permission is requested.
        if (requestCode == ACCESS_FINE_LOCATION_REQUEST_CODE)
        {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                final FragmentTransaction transaction =
                    getFragmentManager().beginTransaction().setCustomAnimations(
                        R.animator.fragment_slide_in_left, R.animator.fragment_slide_out_left,
                        R.animator.fragment_slide_in_right, R.animator.fragment_slide_out_right);

                // Same navigation as onNextClicked, run here once the permission has been granted.
                if (mIsReconnecting == true)
                {
                    transaction.replace(R.id.fragment_container,
                        SCPReconnectionStep2Fragment.newInstance(mFlowStartedAt),
                        SCPReconnectionStep2Fragment.TAG)
                        .addToBackStack(SCPReconnectionStep2Fragment.TAG);
                }
                else
                {
                    transaction.replace(R.id.fragment_container,
                        SCPRegistrationStep2Fragment.newInstance(false, mFlowStartedAt),
                        SCPRegistrationStep2Fragment.TAG)
                        .addToBackStack(SCPRegistrationStep2Fragment.TAG);
                }

                transaction.commit();
            }
            else if (shouldShowRequestPermissionRationale(Manifest.permission
                                                              .ACCESS_FINE_LOCATION))
            {
                // Rationale is true when the user denied but can still be asked again, so an
                // explanation is shown and the user stays on this step. Otherwise nothing happens.
                HBAlertDialogFragment.build(R.string.scp_onboarding_location_dialog_title,
                    R.string.scp_onboarding_location_dialog_body)
                    .positiveBtnTextResId(android.R.string.ok)
                    .show(getFragmentManager(), HBAlertDialogFragment.TAG);
            }
        }
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.next_btn)
    void onNextClicked()
    {
        // Ask for location permission before moving on to the next step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1
            && DeviceUtil.hasLocationPermission(getContext()) == false)
        {
            // Below O_MR1 the check is skipped. Otherwise the request is made and this method
            // returns, and navigation resumes in onRequestPermissionsResult if permission is
            // granted.
            requestPermissions(new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                ACCESS_FINE_LOCATION_REQUEST_CODE);
            return;
        }

        // Registration goes straight to SCPRegistrationStep2Fragment in registration mode (false),
        // while reconnection goes to SCPReconnectionStep2Fragment first. Both pass the same start
        // time on.
        final FragmentTransaction transaction =
            getFragmentManager().beginTransaction().setCustomAnimations(
                R.animator.fragment_slide_in_left, R.animator.fragment_slide_out_left,
                R.animator.fragment_slide_in_right, R.animator.fragment_slide_out_right);

        if (mIsReconnecting == true)
        {
            transaction.replace(R.id.fragment_container,
                SCPReconnectionStep2Fragment.newInstance(mFlowStartedAt),
                SCPReconnectionStep2Fragment.TAG)
                .addToBackStack(SCPReconnectionStep2Fragment.TAG);
        }
        else
        {
            transaction.replace(R.id.fragment_container,
                SCPRegistrationStep2Fragment.newInstance(false, mFlowStartedAt),
                SCPRegistrationStep2Fragment.TAG)
                .addToBackStack(SCPRegistrationStep2Fragment.TAG);
        }

        transaction.commit();
    }
}
