/*
 * Connects InAppTipDialogFragment's annotated fields and its close-button handler to the views of
 * a given layout, and undoes this on unbind. The constructor looks up each required view by id and
 * assigns it to the target, while unbind clears those fields and the click listener and may run
 * only once.
 */
package com.lornerel.ui.dialog;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lornerel.R;

public class InAppTipDialogFragment_ViewBinding implements Unbinder {
  private InAppTipDialogFragment target;

  private View mCloseBtnView;

  public InAppTipDialogFragment_ViewBinding(final InAppTipDialogFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with the quoted field name in its message if the id is missing
    // or the view has a different type.
    target.mInAppImgView = Utils.findRequiredViewAsType(source, R.id.in_app_img, "field 'mInAppImgView'", ImageView.class);
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleView'", TextView.class);
    target.mMessageView = Utils.findRequiredViewAsType(source, R.id.message, "field 'mMessageView'", TextView.class);
    target.mCounter = Utils.findRequiredViewAsType(source, R.id.in_app_tip_counter, "field 'mCounter'", TextView.class);
    View view;
    // The close button is found once as a plain View, kept for unbind, then cast for the field and
    // given the click handler.
    view = Utils.findRequiredView(source, R.id.in_app_close_btn, "field 'mCloseBtn' and method 'onCloseBtnClicked'");
    target.mCloseBtn = Utils.castView(view, R.id.in_app_close_btn, "field 'mCloseBtn'", ImageButton.class);
    mCloseBtnView = view;
    // DebouncingOnClickListener drops extra clicks that arrive right after one is handled, so a
    // double tap closes the dialog once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onCloseBtnClicked();
      }
    });
  }

  @Override
  public void unbind() {
    InAppTipDialogFragment target = this.target;
    // Clearing target first makes a second unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mInAppImgView = null;
    target.mTitleView = null;
    target.mMessageView = null;
    target.mCounter = null;
    target.mCloseBtn = null;

    // Removing the listener drops the anonymous class's reference to the target fragment.
    mCloseBtnView.setOnClickListener(null);
    mCloseBtnView = null;
  }
}
