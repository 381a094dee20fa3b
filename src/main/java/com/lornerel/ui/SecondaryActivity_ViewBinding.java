/*
 * Links SecondaryActivity's toolbar and fragment container fields to views by id when constructed,
 * and sets both fields back to null on unbind.
 */
package com.lornerel.ui;

import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lornerel.R;

public class SecondaryActivity_ViewBinding implements Unbinder {
  private SecondaryActivity target;

  public SecondaryActivity_ViewBinding(SecondaryActivity target) {
    // Uses the window's decor view as the root to search for the two ids.
    this(target, target.getWindow().getDecorView());
  }

  public SecondaryActivity_ViewBinding(SecondaryActivity target, View source) {
    this.target = target;

    // Throws if the id is absent or the view is not of the given type, naming the field in the
    // message.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mFrameLayout = Utils.findRequiredViewAsType(source, R.id.fragment_container, "field 'mFrameLayout'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    SecondaryActivity target = this.target;
    // A second unbind is rejected because the target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mFrameLayout = null;
  }
}
