/*
 * Shows the settings screen and turns its six button taps into actions: each tap is logged, and
 * most open another screen or a web page. The sign-out button does not log out itself; it posts
 * LogOutEvent on the event bus, and a registered subscriber such as SecondaryActivity runs the
 * logout task. Click wiring comes from ButterKnife's binding of the @OnClick methods in
 * onViewCreated.
 */
package com.lornerel.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lornerel.R;
import com.lornerel.event.HBEventBus;
import com.lornerel.event.system.LogOutEvent;
import com.lornerel.util.HBAnalyticsUtil;
import com.lornerel.util.LogIt;

public class SettingsFragment extends MainActivityFragment {

  public static final String TAG = SettingsFragment.class.getName();

  public static SettingsFragment newInstance() {
    return new SettingsFragment();
  }

  @Override public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_settings, container, false);
  }

  @Override public void onViewCreated(final View view, final Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Binding needs the inflated view, so it happens here rather than in onCreateView; it attaches
    // the @OnClick handlers below.
    ButterKnife.bind(this, view);
  }

  @Override public void onActivityCreated(final Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    HBAnalyticsUtil.logContentView("Settings");
  }

  /**
   * Returning null means this screen has no jump-date dialog.
   */
  @Override protected String getJumpDateDialogTag() {
    return null;
  }

  @OnClick(R.id.logout) public void onLogoutClicked() {
    HBAnalyticsUtil.logContentView("Sign Out");
    LogIt.user(SettingsFragment.class, "Pressed sign out button");
    // Has an effect only if some subscriber is registered on the bus when the event is posted.
    HBEventBus.getInstance().post(new LogOutEvent());
  }

  @OnClick(R.id.about) public void onAboutClicked() {
    LogIt.user(SettingsFragment.class, "Pressed about btn");
    startActivity(AboutActivity.makeIntent(getActivity()));
  }

  @OnClick(R.id.account_info) public void onAccountInfoClicked() {
    LogIt.user(SettingsFragment.class, "Pressed account info btn");
    startActivity(MyAccountActivity.makeIntent(getActivity()));
  }

  @OnClick(R.id.terms) public void onTermsClicked() {
    HBAnalyticsUtil.logContentView("Terms or Service");
    LogIt.user(SettingsFragment.class, "Pressed terms of service btn");
    // Opens the terms page with an ACTION_VIEW intent, so the system picks a handler such as a
    // browser.
    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.company.example/pages/terms?utm_source=app_android&utm_medium=terms_of_service")));
  }

  @OnClick(R.id.policy) public void onPolicyClicked() {
    HBAnalyticsUtil.logContentView("Privacy Policy");
    LogIt.user(SettingsFragment.class, "Pressed privacy policy btn");
    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.company.example/pages/privacy-policy?utm_source=app_android&utm_medium=privacy_policy")));
  }

  @OnClick(R.id.notifications) public void onNotificationsClicked() {
    LogIt.user(SettingsFragment.class, "Pressed notifications btn");
    startActivity(NotificationsActivity.makeIntent(getActivity()));
  }

}
