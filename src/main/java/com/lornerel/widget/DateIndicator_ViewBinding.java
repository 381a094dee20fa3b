/*
 * Wires a DateIndicator to its child views: the constructor finds the date label and the two arrow
 * buttons in source, stores them in the target's fields and attaches debounced click listeners
 * that call the matching handler. The clicked views are also kept here so that unbind can detach
 * their listeners. unbind undoes everything, and a second call throws.
 */
package com.lornerel.widget;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lornerel.R;

public class DateIndicator_ViewBinding implements Unbinder {
  private DateIndicator target;

  private View view2131296447;

  private View view2131296738;

  private View view2131296596;

  public DateIndicator_ViewBinding(DateIndicator target) {
    // With one argument the target is its own source, so the lookups search the target's own
    // children.
    this(target, target);
  }

  public DateIndicator_ViewBinding(final DateIndicator target, View source) {
    this.target = target;

    View view;
    // If the id is missing, or if castView below finds the wrong type, the lookup throws an error
    // that names the field and method given in the description.
    view = Utils.findRequiredView(source, R.id.date, "field 'mDateLbl' and method 'onDateClicked'");
    target.mDateLbl = Utils.castView(view, R.id.date, "field 'mDateLbl'", TextView.class);
    view2131296447 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDateClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.left_btn, "field 'mLeftBtn' and method 'onLeftBtnClicked'");
    target.mLeftBtn = Utils.castView(view, R.id.left_btn, "field 'mLeftBtn'", ImageButton.class);
    view2131296596 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLeftBtnClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.right_btn, "field 'mRightBtn' and method 'onRightBtnClicked'");
    target.mRightBtn = Utils.castView(view, R.id.right_btn, "field 'mRightBtn'", ImageButton.class);
    view2131296738 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRightBtnClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    DateIndicator target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first is what makes a second unbind fail the check above.
    this.target = null;

    target.mDateLbl = null;
    target.mLeftBtn = null;
    target.mRightBtn = null;

    // Listeners are removed through the stored views, because the target's fields were nulled just
    // above.
    view2131296447.setOnClickListener(null);
    view2131296447 = null;
    view2131296596.setOnClickListener(null);
    view2131296596 = null;
    view2131296738.setOnClickListener(null);
    view2131296738 = null;
  }
}
