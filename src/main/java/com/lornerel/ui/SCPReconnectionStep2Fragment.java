/*
 * Second screen of the reconnection flow: it shows a help link and, on Next, opens
 * SCPRegistrationStep2Fragment in reconnecting mode. The flow's start time arrives in the
 * arguments as epoch milliseconds, is rebuilt into a Date in onCreate and passed on unchanged, so
 * each step of the flow gets the same start time.
 */
package com.lornerel.ui;

import android.app.Fragment;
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

import java.util.Date;

public class SCPReconnectionStep2Fragment extends Fragment
{
    public static final String TAG = SCPReconnectionStep2Fragment.class.getName();

    @BindView(R.id.scp_questions_text)
    TextView mSCPQuestionsLink;

    /**
     * Rebuilt from the arguments in onCreate; null before that.
     */
    private Date mFlowStartedAt;

    /**
     * flowStartedAt must be non-null because getTime is called on it. The key comes from
     * SCPRegistrationStep1Fragment, so both steps use the same bundle key.
     */
    public static final SCPReconnectionStep2Fragment newInstance(final Date flowStartedAt)
    {
        final SCPReconnectionStep2Fragment fragment = new SCPReconnectionStep2Fragment();
        final Bundle args = new Bundle();

        args.putLong(SCPRegistrationStep1Fragment.FLOW_STARTED_TIME, flowStartedAt.getTime());
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        // Relies on newInstance having stored the start time under this key.
        mFlowStartedAt = new Date(args.getLong(SCPRegistrationStep1Fragment.FLOW_STARTED_TIME));
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_scp_reconnection_step2, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        ButterKnife.bind(this, view);

        // The string is HTML; the movement method makes its links respond to taps.
        mSCPQuestionsLink.setText(Html.fromHtml(getString(R.string.scp_questions_link)));
        mSCPQuestionsLink.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        getActivity().setTitle(R.string.reconnect_scp);
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.next_btn)
    void onNextClicked()
    {
        // The true argument puts step 2 in reconnecting mode. The back stack entry lets Back
        // return to this screen.
        getFragmentManager().beginTransaction()
            .setCustomAnimations(R.animator.fragment_slide_in_left,
                R.animator.fragment_slide_out_left, R.animator.fragment_slide_in_right,
                R.animator.fragment_slide_out_right)
            .replace(R.id.fragment_container,
                SCPRegistrationStep2Fragment.newInstance(true, mFlowStartedAt),
                SCPRegistrationStep2Fragment.TAG)
            .addToBackStack(SCPRegistrationStep2Fragment.TAG)
            .commit();
    }
}
