/*
 * Binds the RecyclerView found under the platform list id into a DashboardFragment's mEntryList
 * and clears it on unbind. The lookup fails if that view is missing, and calling unbind a second
 * time throws IllegalStateException.
 */
package com.lornerel.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class DashboardFragment_ViewBinding implements Unbinder {
  private DashboardFragment target;

  public DashboardFragment_ViewBinding(DashboardFragment target, View source) {
    this.target = target;

    target.mEntryList = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'mEntryList'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    DashboardFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEntryList = null;
  }
}
