/*
 * Binds the container layout of HBRunningTimersDialog to its mContainer field, and clears it on
 * unbind.
 */
package com.lornerel.ui.dialog;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lornerel.R;

public class HBRunningTimersDialog_ViewBinding implements Unbinder {
  private HBRunningTimersDialog target;

  public HBRunningTimersDialog_ViewBinding(HBRunningTimersDialog target, View source) {
    this.target = target;

    // Fails if the layout has no LinearLayout with the id container.
    target.mContainer = Utils.findRequiredViewAsType(source, R.id.container, "field 'mContainer'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    HBRunningTimersDialog target = this.target;
    // A second unbind throws because target was cleared the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContainer = null;
  }
}
