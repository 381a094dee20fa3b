/*
 * Connects AdviceDialogFragment to its inflated layout by looking up the image, title and message
 * views and the three buttons, then routing each button's clicks to the matching fragment handler.
 * unbind reverses this, nulling the fragment's view fields and detaching the click listeners.
 */
package com.lornerel.ui.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lornerel.R;

public class AdviceDialogFragment_ViewBinding implements Unbinder {
  private AdviceDialogFragment target;

  private View viewCloseBtn;

  private View viewNegativeBtn;

  private View viewPositiveBtn;

  public AdviceDialogFragment_ViewBinding(final AdviceDialogFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view has the wrong type, naming the field or
    // method in the message.
    target.mAlertImgView = Utils.findRequiredViewAsType(source, R.id.alert_img, "field 'mAlertImgView'", ImageView.class);
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleView'", TextView.class);
    target.mMessageView = Utils.findRequiredViewAsType(source, R.id.message, "field 'mMessageView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.in_app_close_btn, "method 'onCloseBtnClicked'");
    viewCloseBtn = view;
    // Debounced listeners drop a click that arrives right after another, so a double tap does not
    // run a handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onCloseBtnClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.negative_btn, "method 'onLearnMoreClicked'");
    viewNegativeBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onLearnMoreClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.positive_btn, "method 'onGotItClicked'");
    viewPositiveBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onGotItClicked();
      }
    });
  }

  @Override
  public void unbind() {
    AdviceDialogFragment target = this.target;
    // Nulling target first makes a repeat unbind throw instead of touching views that are already
    // cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAlertImgView = null;
    target.mTitleView = null;
    target.mMessageView = null;

    viewCloseBtn.setOnClickListener(null);
    viewCloseBtn = null;
    viewNegativeBtn.setOnClickListener(null);
    viewNegativeBtn = null;
    viewPositiveBtn.setOnClickListener(null);
    viewPositiveBtn = null;
  }
}
