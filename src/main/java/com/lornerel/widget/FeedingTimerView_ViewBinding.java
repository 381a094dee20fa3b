/*
 * Wires a FeedingTimerView to its child views: the constructor finds a counter text, five
 * clickable views (left, right, middle, aux and edit-timer) and six primary and secondary labels
 * in source and writes them into the target's fields. Each clickable view gets a debounced
 * listener that calls a no-argument handler on the target, and those five views are also kept here
 * so that unbind can remove their listeners. unbind clears all twelve target fields and the five
 * listeners, and may be called only once.
 */
package com.lornerel.widget;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lornerel.R;

public class FeedingTimerView_ViewBinding implements Unbinder {
  private FeedingTimerView target;

  private View view2131296596;

  private View view2131296738;

  private View view2131296624;

  private View view2131296369;

  private View view2131296486;

  public FeedingTimerView_ViewBinding(FeedingTimerView target) {
    // With one argument the target is its own source, so the lookups search the target's own
    // children.
    this(target, target);
  }

  public FeedingTimerView_ViewBinding(final FeedingTimerView target, View source) {
    this.target = target;

    View view;
    // Views without a handler use findRequiredViewAsType, which finds and type-checks them in one
    // call; views with handlers are found first so that the same View can be kept for unbind.
    target.mCounterView = Utils.findRequiredViewAsType(source, R.id.counter, "field 'mCounterView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.left_btn, "field 'mLeftButton' and method 'onLeftBtnClicked'");
    // The left, right, middle and aux controls are cast to LinearLayout, so this throws if the
    // layout uses another view type for these ids.
    target.mLeftButton = Utils.castView(view, R.id.left_btn, "field 'mLeftButton'", LinearLayout.class);
    view2131296596 = view;
    // DebouncingOnClickListener drops clicks that arrive before the main thread has finished
    // handling the current one, so a fast double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Unlike DateIndicator's handlers, these take no View argument, so the clicked view is not
        // passed on.
        target.onLeftBtnClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.right_btn, "field 'mRightButton' and method 'onRightBtnClicked'");
    target.mRightButton = Utils.castView(view, R.id.right_btn, "field 'mRightButton'", LinearLayout.class);
    view2131296738 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRightBtnClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.middle_btn, "field 'mMiddleBtn' and method 'onMiddleBtnClicked'");
    target.mMiddleBtn = Utils.castView(view, R.id.middle_btn, "field 'mMiddleBtn'", LinearLayout.class);
    view2131296624 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMiddleBtnClicked();
      }
    });
    // The six labels are only displayed and get no listeners, so unbind just nulls them.
    target.mPrimaryLeftLb = Utils.findRequiredViewAsType(source, R.id.primary_left_label, "field 'mPrimaryLeftLb'", TextView.class);
    target.mSecondaryLeftLb = Utils.findRequiredViewAsType(source, R.id.secondary_left_label, "field 'mSecondaryLeftLb'", TextView.class);
    target.mPrimaryRightLb = Utils.findRequiredViewAsType(source, R.id.primary_right_label, "field 'mPrimaryRightLb'", TextView.class);
    target.mSecondaryRightLb = Utils.findRequiredViewAsType(source, R.id.secondary_right_label, "field 'mSecondaryRightLb'", TextView.class);
    target.mPrimaryMiddleLb = Utils.findRequiredViewAsType(source, R.id.primary_middle_label, "field 'mPrimaryMiddleLb'", TextView.class);
    target.mSecondaryMiddleLb = Utils.findRequiredViewAsType(source, R.id.secondary_middle_label, "field 'mSecondaryMiddleLb'", TextView.class);
    view = Utils.findRequiredView(source, R.id.aux_btn, "field 'mAuxBtn' and method 'onAuxBtnClicked'");
    target.mAuxBtn = Utils.castView(view, R.id.aux_btn, "field 'mAuxBtn'", LinearLayout.class);
    view2131296369 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAuxBtnClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.edit_timer_btn, "field 'mEditTimerBtn' and method 'onEditTimerBtnClicked'");
    // The edit-timer control is cast to TextView, unlike the LinearLayout controls above.
    target.mEditTimerBtn = Utils.castView(view, R.id.edit_timer_btn, "field 'mEditTimerBtn'", TextView.class);
    view2131296486 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditTimerBtnClicked();
      }
    });
  }

  @Override
  public void unbind() {
    FeedingTimerView target = this.target;
    // A second call throws, because target was set to null by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCounterView = null;
    target.mLeftButton = null;
    target.mRightButton = null;
    target.mMiddleBtn = null;
    target.mPrimaryLeftLb = null;
    target.mSecondaryLeftLb = null;
    target.mPrimaryRightLb = null;
    target.mSecondaryRightLb = null;
    target.mPrimaryMiddleLb = null;
    target.mSecondaryMiddleLb = null;
    target.mAuxBtn = null;
    target.mEditTimerBtn = null;

    // Listeners are removed through the stored views, because the target's fields were already
    // cleared above.
    view2131296596.setOnClickListener(null);
    view2131296596 = null;
    view2131296738.setOnClickListener(null);
    view2131296738 = null;
    view2131296624.setOnClickListener(null);
    view2131296624 = null;
    view2131296369.setOnClickListener(null);
    view2131296369 = null;
    view2131296486.setOnClickListener(null);
    view2131296486 = null;
  }
}
