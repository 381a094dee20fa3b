/*
 * Extends the base fragment binding by adding the list view, and layers its own lookup and cleanup
 * on top of the base ones.
 */
package com.lornerel.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

public class MoreFragment_ViewBinding extends MainActivityFragment_ViewBinding {
  private MoreFragment target;

  public MoreFragment_ViewBinding(MoreFragment target, View source) {
    // The base binding runs first, so mRefreshLayout is set before the list is looked up.
    super(target, source);

    this.target = target;

    // Required lookup using the platform list id.
    target.mListView = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'mListView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    MoreFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;

    // Clears this class's field first, then the base one; each class guards its own private
    // target.
    super.unbind();
  }
}
