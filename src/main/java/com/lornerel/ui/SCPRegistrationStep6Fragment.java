/*
 * Shows the final screen of a new registration. The tips button opens a getting-started web page
 * with ACTION_VIEW. Got It pops the registration entries when the host is SCPListActivity, and
 * finishes the host activity otherwise.
 */
package com.lornerel.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lornerel.R;

/**
 * A fragment for accepting successful registration.
 */
public class SCPRegistrationStep6Fragment extends Fragment {
  public static final String TAG = SCPRegistrationStep6Fragment.class.getName();

  public static SCPRegistrationStep6Fragment newInstance() {
    SCPRegistrationStep6Fragment fragment = new SCPRegistrationStep6Fragment();
    Bundle args = new Bundle();
    // The bundle is empty, and this fragment reads no arguments.
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_scp_regisration_step6, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The binding here only wires the two button handlers, since the fragment has no bound view
    // fields.
    ButterKnife.bind(this, view);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    getActivity().setTitle(R.string.add_scp);
  }

  @OnClick(R.id.hatch_tips_btn)
  void onHatchTipsClicked() {
    // startActivity throws ActivityNotFoundException if no installed app handles ACTION_VIEW for
    // this URI.
    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.nurseryco.example/pages/scp-getting-started?utm_source=app_android&utm_medium=scp_registration_tips")));
  }

  @OnClick(R.id.got_it_btn)
  void onGotItClicked() {
    // Inside SCPListActivity the flow was pushed onto a list screen, so popping through Step 1
    // returns there; in any other host the activity itself is closed.
    if (getActivity() instanceof SCPListActivity) {
      FragmentManager fragmentManager = getFragmentManager();
      fragmentManager.popBackStackImmediate(SCPRegistrationStep1Fragment.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    } else {
      getActivity().finish();
    }
  }
}
