/*
 * Connects SleepTimerView to its inflated layout: it looks up the counter and label TextViews by
 * id and stores them in the view's fields. Clicks on the edit, left and right buttons are routed
 * to onEditTimerBtnClicked, onLeftBtnClicked and onRightBtnClicked. unbind clears the fields and
 * listeners so the view no longer holds them.
 */
package com.lornerel.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lornerel.R;

public class SleepTimerView_ViewBinding implements Unbinder {
  private SleepTimerView target;

  private View editTimerBtnView;

  private View leftBtnView;

  private View rightBtnView;

  /**
   * Uses the view itself as the search root, since its inflated children live under it.
   */
  public SleepTimerView_ViewBinding(SleepTimerView target) {
    this(target, target);
  }

  public SleepTimerView_ViewBinding(final SleepTimerView target, View source) {
    this.target = target;

    View view;
    // Throws when the id is missing or the view is not a TextView; the quoted text names the field
    // in that error.
    target.mCounterView = Utils.findRequiredViewAsType(source, R.id.counter, "field 'mCounterView'", TextView.class);
    target.mPrimaryLeftLb = Utils.findRequiredViewAsType(source, R.id.primary_left_label, "field 'mPrimaryLeftLb'", TextView.class);
    target.mPrimaryRightLb = Utils.findRequiredViewAsType(source, R.id.primary_right_label, "field 'mPrimaryRightLb'", TextView.class);
    // edit_timer_btn is both a field and a click target, so it is looked up once and kept for
    // unbind.
    view = Utils.findRequiredView(source, R.id.edit_timer_btn, "field 'mEditTimerBtn' and method 'onEditTimerBtnClicked'");
    target.mEditTimerBtn = Utils.castView(view, R.id.edit_timer_btn, "field 'mEditTimerBtn'", TextView.class);
    editTimerBtnView = view;
    // DebouncingOnClickListener drops rapid repeat clicks before calling the handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEditTimerBtnClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.left_btn, "method 'onLeftBtnClicked'");
    leftBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLeftBtnClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.right_btn, "method 'onRightBtnClicked'");
    rightBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRightBtnClicked();
      }
    });
  }

  @Override
  public void unbind() {
    SleepTimerView target = this.target;
    // A second unbind throws, since the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCounterView = null;
    target.mPrimaryLeftLb = null;
    target.mPrimaryRightLb = null;
    target.mEditTimerBtn = null;

    // Removing the listeners stops clicks from reaching the view after unbind.
    editTimerBtnView.setOnClickListener(null);
    editTimerBtnView = null;
    leftBtnView.setOnClickListener(null);
    leftBtnView = null;
    rightBtnView.setOnClickListener(null);
    rightBtnView = null;
  }
}
