/*
 * Connects PumpingTimerView's fields and click handlers to views found under a source view. The
 * counter, the two labels and the edit button are looked up by id and cast to TextView. The edit,
 * left and right buttons get debouncing listeners that call the view's handlers. unbind reverses
 * this by clearing the fields and listeners, and it may run only once.
 */
package com.lornerel.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lornerel.R;

public class PumpingTimerView_ViewBinding implements Unbinder {
  private PumpingTimerView target;

  private View editTimerBtnView;

  private View leftBtnView;

  private View rightBtnView;

  public PumpingTimerView_ViewBinding(PumpingTimerView target) {
    // Uses the target itself as the view to search.
    this(target, target);
  }

  public PumpingTimerView_ViewBinding(final PumpingTimerView target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is missing or the view has the wrong type; the
    // description string names the field in that error.
    target.mCounterView = Utils.findRequiredViewAsType(source, R.id.counter, "field 'mCounterView'", TextView.class);
    target.mPrimaryLeftLb = Utils.findRequiredViewAsType(source, R.id.primary_left_label, "field 'mPrimaryLeftLb'", TextView.class);
    target.mPrimaryRightLb = Utils.findRequiredViewAsType(source, R.id.primary_right_label, "field 'mPrimaryRightLb'", TextView.class);
    view = Utils.findRequiredView(source, R.id.edit_timer_btn, "field 'mEditTimerBtn' and method 'onEditTimerBtnClicked'");
    target.mEditTimerBtn = Utils.castView(view, R.id.edit_timer_btn, "field 'mEditTimerBtn'", TextView.class);
    editTimerBtnView = view;
    // ButterKnife's debouncing listener filters rapid repeat clicks before calling the handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditTimerBtnClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.left_btn, "method 'onLeftBtnClicked'");
    leftBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLeftBtnClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.right_btn, "method 'onRightBtnClicked'");
    rightBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRightBtnClicked();
      }
    });
  }

  @Override
  public void unbind() {
    PumpingTimerView target = this.target;
    // A second unbind throws, because the target was nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCounterView = null;
    target.mPrimaryLeftLb = null;
    target.mPrimaryRightLb = null;
    target.mEditTimerBtn = null;

    // Removing the listeners stops the views from calling back into the released target.
    editTimerBtnView.setOnClickListener(null);
    editTimerBtnView = null;
    leftBtnView.setOnClickListener(null);
    leftBtnView = null;
    rightBtnView.setOnClickListener(null);
    rightBtnView = null;
  }
}
