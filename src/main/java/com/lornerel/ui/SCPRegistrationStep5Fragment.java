/*
 * Asks the user whether pad registration worked after the profile POST, and routes the flow from
 * there. Arguments carry the reconnecting flag and the flow start time, which are read in
 * onCreate. "Try Again" pops the back stack back through the Step 1 entry. "It Worked" logs
 * analytics, including the elapsed flow time, and then either ends the reconnect flow by popping
 * the same entries or pushes Step 6. The Unbinder is kept so the bindings are released in
 * onDestroyView.
 */
package com.lornerel.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.lornerel.R;
import com.lornerel.util.DateUtil;
import com.lornerel.util.HBAnalyticsUtil;

import java.util.AbstractMap;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * A fragment for accepting successful registration.
 */
public class SCPRegistrationStep5Fragment extends Fragment {
  public static final String TAG = SCPRegistrationStep5Fragment.class.getName();
  private static final String ARG_IS_RECONNECTING = TAG + ".arg.is_reconnecting";

  @BindView(R.id.scp_questions_text) TextView mSCPQuestionsLink;
  @BindView(R.id.step_title) TextView mStepTitle;
  /**
   * Index 0 is check5 and index 1 is check6; in the reconnect flow the step numbers shift by one.
   */
  @BindViews({R.id.check5, R.id.check6}) RadioButton[] mRadioButtons;

  private Date mFlowStartedAt;
  private boolean mIsReconnecting;
  private Unbinder mUnbinder;

  public static SCPRegistrationStep5Fragment newInstance(boolean isReconnecting,
                                                         Date flowStartedAt) {
    SCPRegistrationStep5Fragment fragment = new SCPRegistrationStep5Fragment();
    Bundle args = new Bundle();
    // Uses the same Step 1 key that Step 4 used, so the start time carries through unchanged.
    args.putLong(SCPRegistrationStep1Fragment.FLOW_STARTED_TIME, flowStartedAt.getTime());
    args.putBoolean(ARG_IS_RECONNECTING, isReconnecting);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Bundle args = getArguments();
    mIsReconnecting = args.getBoolean(ARG_IS_RECONNECTING);
    mFlowStartedAt = new Date(args.getLong(SCPRegistrationStep1Fragment.FLOW_STARTED_TIME));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_scp_regisration_step5, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The Unbinder is stored so onDestroyView can clear the view fields and listeners.
    mUnbinder = ButterKnife.bind(this, view);
    mSCPQuestionsLink.setText(Html.fromHtml(getString(R.string.scp_questions_link)));
    mSCPQuestionsLink.setMovementMethod(LinkMovementMethod.getInstance());
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // The null check and reset keep a second onDestroyView from calling unbind twice, which would
    // throw.
    if (mUnbinder != null) {
      mUnbinder.unbind();
      mUnbinder = null;
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // The reconnect flow labels this page step 6 with check6 selected; otherwise it is step 5 with
    // check5 selected.
    if (mIsReconnecting) {
      mStepTitle.setText(R.string.step6);
      mRadioButtons[1].setChecked(true);
      getActivity().setTitle(R.string.reconnect_scp);
    } else {
      mStepTitle.setText(R.string.step5);
      mRadioButtons[0].setChecked(true);
      getActivity().setTitle(R.string.add_scp);
    }
  }

  @OnClick(R.id.try_again_btn)
  void onTryAgainClicked() {
    //Logging Event
    HBAnalyticsUtil.logEvent("SCP - Try Again");

    // The inclusive flag pops every entry down to and including the one tagged with Step 1's TAG,
    // which returns to the screen shown before the registration flow.
    getFragmentManager().popBackStackImmediate(SCPRegistrationStep1Fragment.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
  }

  @OnClick(R.id.worked_btn)
  void onItWorkedClicked() {
    // The properties are sent in insertion order: the reconnecting flag first, then the duration
    // when it is present.
    List<Map.Entry<String, Object>> properties = new LinkedList<>();
    properties.add(new AbstractMap.SimpleEntry<String, Object>("Reconnecting", mIsReconnecting));

    if (mFlowStartedAt != null) {
      long now = DateUtil.now().getTime();
      // Milliseconds since the flow began; for example, 95,500 ms becomes 95 after toSeconds
      // truncates it.
      long duration = now - mFlowStartedAt.getTime();
      properties.add(new AbstractMap.SimpleEntry<String, Object>("Duration", TimeUnit.MILLISECONDS.toSeconds(duration)));
    }

    // The host activity decides the event name: SCPListActivity counts as after onboarding, and
    // any other host counts as during onboarding.
    if (getActivity() instanceof SCPListActivity) {
      HBAnalyticsUtil.logEvent("SCP Registration - post onboarding", properties);
    } else {
      HBAnalyticsUtil.logEvent("SCP Registration - during onboarding", properties);
    }

    //Logging Event
    HBAnalyticsUtil.logEvent("SCP - It Worked");

    // Reconnecting ends here by popping through Step 1; a new registration continues to Step 6,
    // which is added to the back stack.
    if (mIsReconnecting) {
      FragmentManager fragmentManager = getFragmentManager();
      fragmentManager.popBackStackImmediate(SCPRegistrationStep1Fragment.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    } else {
      //Move onto Step 6:
      getFragmentManager().beginTransaction()
                          .setCustomAnimations(R.animator.fragment_slide_in_left, R.animator.fragment_slide_out_left,
                                               R.animator.fragment_slide_in_right, R.animator.fragment_slide_out_right)
                          .replace(R.id.fragment_container, SCPRegistrationStep6Fragment.newInstance(),
                                   SCPRegistrationStep6Fragment.TAG)
                          .addToBackStack(SCPRegistrationStep6Fragment.TAG)
                          .commit();
    }
  }
}
