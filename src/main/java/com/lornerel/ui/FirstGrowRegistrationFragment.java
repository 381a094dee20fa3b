/*
 * Shows the first-time Grow registration screen inside a FirstGrowRegistrationActivity. It puts
 * the fragment's toolbar in the host's action bar with a close icon, and renders the
 * HTML-formatted title and body strings. It then offers two exits: starting Grow onboarding, or
 * opening a shop page in a browser. Either choice finishes the host activity, so Back does not
 * return here.
 */
package com.lornerel.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;

import com.lornerel.R;
import com.lornerel.databinding.FragmentFirstGrowRegistrationBinding;

import timber.log.Timber;

public class FirstGrowRegistrationFragment extends HBFragment<FragmentFirstGrowRegistrationBinding> {
  public static final String TAG = FirstGrowRegistrationFragment.class.getName();

  private FirstGrowRegistrationActivity mActivity;

  public static FirstGrowRegistrationFragment newInstance() {
    FirstGrowRegistrationFragment instance = new FirstGrowRegistrationFragment();
    // An empty argument bundle is attached even though nothing is read from it.
    instance.setArguments(new Bundle());
    return instance;
  }

  @Override
  protected void onAttachSafe(Context context) {
    super.onAttachSafe(context);
    // The host must be a FirstGrowRegistrationActivity; any other context makes this cast throw
    // ClassCastException.
    mActivity = (FirstGrowRegistrationActivity) context;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // The toolbar has to be installed as the support action bar first, or getSupportActionBar on
    // the next lines returns no bar to configure.
    mActivity.setSupportActionBar(mBinding.toolbar);
    mActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    mActivity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_dialog);
    mBinding.title.setText(Html.fromHtml(getString(R.string.grow_empty_title)));
    mBinding.growEmptyBody.setText(Html.fromHtml(getString(R.string.grow_empty_body_reg)));
    // Without LinkMovementMethod, links produced by Html.fromHtml in the body would show but not
    // respond to taps.
    mBinding.growEmptyBody.setMovementMethod(LinkMovementMethod.getInstance());

    mBinding.setupBtn.setOnClickListener(this::onConnectClicked);
    mBinding.wantGrowBtn.setOnClickListener(this::onWantGrowBtnClicked);
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // The activity reference is dropped on detach, so mActivity is only usable between attach and
    // detach.
    mActivity = null;
  }

  private void onWantGrowBtnClicked(View view) {
    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.shop.example/pages/grow")));
    Timber.i("Want Grow Btn btn clicked");
    // The browser is started before the host finishes, so the user lands on the page and the
    // registration screen is gone from the back stack.
    getActivity().finish();
  }

  private void onConnectClicked(View view) {
    Timber.i("Connect Grow btn clicked");
    startActivity(GrowOnboardingActivity.makeIntent(getActivity()));
    getActivity().finish();
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.fragment_first_grow_registration;
  }
}
