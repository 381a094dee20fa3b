/*
 * Fills and clears the four label and indicator fields of EntryAdapter.BaseViewHolder from a row
 * view, by resource id. The constructor does the lookups, and unbind resets the fields to null.
 */
package com.lornerel.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lornerel.R;

public class EntryAdapter$BaseViewHolder_ViewBinding implements Unbinder {
  private EntryAdapter.BaseViewHolder target;

  public EntryAdapter$BaseViewHolder_ViewBinding(EntryAdapter.BaseViewHolder target, View source) {
    this.target = target;

    // Optional lookups give null instead of throwing when a layout lacks the id, so a row layout
    // may omit any of these views.
    target.mNoteIndicator = Utils.findOptionalViewAsType(source, R.id.note_indicator, "field 'mNoteIndicator'", ImageView.class);
    target.mSideLbl = Utils.findOptionalViewAsType(source, R.id.side_lbl, "field 'mSideLbl'", TextView.class);
    target.mMainLbl = Utils.findOptionalViewAsType(source, R.id.main_lbl, "field 'mMainLbl'", TextView.class);
    target.mSecondaryLbl = Utils.findOptionalViewAsType(source, R.id.secondary_lbl, "field 'mSecondaryLbl'", TextView.class);
  }

  @Override
  public void unbind() {
    EntryAdapter.BaseViewHolder target = this.target;
    // Clearing twice is rejected, because the first unbind sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNoteIndicator = null;
    target.mSideLbl = null;
    target.mMainLbl = null;
    target.mSecondaryLbl = null;
  }
}
