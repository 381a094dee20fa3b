/*
 * Wires the six SettingsFragment buttons to its @OnClick methods by view id, keeping a reference
 * to each view so unbind can remove its listener. The base binding handles MainActivityFragment's
 * own fields first, and unbind clears this class's state before delegating back to it.
 */
package com.lornerel.ui;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lornerel.R;

public class SettingsFragment_ViewBinding extends MainActivityFragment_ViewBinding {
  private SettingsFragment target;

  private View viewLogout;
  private View viewAbout;
  private View viewAccountInfo;
  private View viewTerms;
  private View viewPolicy;
  private View viewNotifications;

  public SettingsFragment_ViewBinding(final SettingsFragment target, View source) {
    // Lets the base class bind its own fields before the six buttons are looked up.
    super(target, source);

    this.target = target;

    View view;
    // Throws if the id is not in the layout, naming the method that needed it.
    view = Utils.findRequiredView(source, R.id.logout, "method 'onLogoutClicked'");
    viewLogout = view;
    // The debouncing listener drops further clicks until the main thread has handled the current
    // one, so a double tap opens one screen rather than two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLogoutClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.about, "method 'onAboutClicked'");
    viewAbout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAboutClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.account_info, "method 'onAccountInfoClicked'");
    viewAccountInfo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAccountInfoClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.terms, "method 'onTermsClicked'");
    viewTerms = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTermsClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.policy, "method 'onPolicyClicked'");
    viewPolicy = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPolicyClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.notifications, "method 'onNotificationsClicked'");
    viewNotifications = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNotificationsClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind throws, because the target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Removes each listener so the views no longer point back at the fragment through the click
    // handlers.
    viewLogout.setOnClickListener(null);
    viewLogout = null;
    viewAbout.setOnClickListener(null);
    viewAbout = null;
    viewAccountInfo.setOnClickListener(null);
    viewAccountInfo = null;
    viewTerms.setOnClickListener(null);
    viewTerms = null;
    viewPolicy.setOnClickListener(null);
    viewPolicy = null;
    viewNotifications.setOnClickListener(null);
    viewNotifications = null;

    // The base unbind runs last, after this class has released its own views.
    super.unbind();
  }
}
