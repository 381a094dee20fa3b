/*
 * Finds the toolbar in the activity's view tree and stores it in SCPListActivity.mToolbar; unbind
 * later clears that field.
 */
package com.lornerel.ui;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lornerel.R;

public class SCPListActivity_ViewBinding implements Unbinder {
  private SCPListActivity target;

  @UiThread
  public SCPListActivity_ViewBinding(SCPListActivity target) {
    // With no root view given, the whole window's decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SCPListActivity_ViewBinding(SCPListActivity target, View source) {
    this.target = target;

    // Fails if the layout has no view with the toolbar id.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SCPListActivity target = this.target;
    // A second unbind throws, since the target is dropped on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
  }
}
