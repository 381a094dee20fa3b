/*
 * Connects ShareFragment's five buttons to their handlers. The constructor looks up each view by
 * id, keeps it in a field and installs a debouncing click listener that calls the matching method
 * on the target. unbind reverses this. The base class binding is set up first and released last,
 * in line with the super calls.
 */
package com.lornerel.ui;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lornerel.R;

public class ShareFragment_ViewBinding extends MainActivityFragment_ViewBinding {
  /**
   * Non-null while bound; unbind uses its null value to detect that the bindings were already
   * cleared.
   */
  private ShareFragment target;

  /**
   * Each view field is held only so unbind can detach that view's listener later.
   */
  private View view7f0900f4;

  private View view7f090255;

  private View view7f090215;

  private View view7f0901dc;

  private View view7f0900f9;

  public ShareFragment_ViewBinding(final ShareFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // findRequiredView throws, naming the method from the description string, if the layout lacks
    // the id, so every button id must exist in fragment_share.
    view = Utils.findRequiredView(source, R.id.export, "method 'onExportClicked'");
    view7f0900f4 = view;
    // DebouncingOnClickListener ignores further clicks until the main thread re-enables it, so a
    // rapid double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onExportClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.tell_a_friend, "method 'onTellFriendClicked'");
    view7f090255 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTellFriendClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.share_social, "method 'onShareSocialClicked'");
    view7f090215 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShareSocialClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.rate_us, "method 'onRateUsClicked'");
    view7f0901dc = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRateUsClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.feedback, "method 'onFeedbackClicked'");
    view7f0900f9 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFeedbackClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind throws, so each binding must be unbound exactly once.
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the listeners stops the views from holding the anonymous listeners, which in turn
    // hold the fragment.
    view7f0900f4.setOnClickListener(null);
    view7f0900f4 = null;
    view7f090255.setOnClickListener(null);
    view7f090255 = null;
    view7f090215.setOnClickListener(null);
    view7f090215 = null;
    view7f0901dc.setOnClickListener(null);
    view7f0901dc = null;
    view7f0900f9.setOnClickListener(null);
    view7f0900f9 = null;

    // super.unbind runs last, so the base class bindings outlive this class's bindings during
    // teardown.
    super.unbind();
  }
}
