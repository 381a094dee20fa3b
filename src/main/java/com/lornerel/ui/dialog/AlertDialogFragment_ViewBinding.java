/*
 * Binds AlertDialogFragment's header image, title and message views from its inflated layout,
 * failing on a missing or mistyped view, and nulls those fields again on unbind.
 */
package com.lornerel.ui.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lornerel.R;

public class AlertDialogFragment_ViewBinding implements Unbinder {
  private AlertDialogFragment target;

  public AlertDialogFragment_ViewBinding(AlertDialogFragment target, View source) {
    this.target = target;

    target.mAlertImgView = Utils.findRequiredViewAsType(source, R.id.in_app_img, "field 'mAlertImgView'", ImageView.class);
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleView'", TextView.class);
    target.mMessageView = Utils.findRequiredViewAsType(source, R.id.message, "field 'mMessageView'", TextView.class);
  }

  @Override
  public void unbind() {
    AlertDialogFragment target = this.target;
    // Because target is cleared here, a second unbind throws rather than running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAlertImgView = null;
    target.mTitleView = null;
    target.mMessageView = null;
  }
}
