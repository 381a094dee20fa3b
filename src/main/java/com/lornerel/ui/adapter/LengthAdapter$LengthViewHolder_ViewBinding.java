/*
 * Binds the percentile view of a length row holder by resource id on top of the base holder
 * binding, and on unbind clears it before handing off to the base unbind.
 */
package com.lornerel.ui.adapter;

import android.view.View;

import butterknife.internal.Utils;

import com.lornerel.R;
import com.lornerel.widget.PercentileView;

public class LengthAdapter$LengthViewHolder_ViewBinding extends EntryAdapter$BaseViewHolder_ViewBinding {
  private LengthAdapter.LengthViewHolder target;

  public LengthAdapter$LengthViewHolder_ViewBinding(LengthAdapter.LengthViewHolder target,
      View source) {
    super(target, source);

    this.target = target;

    target.mPercentileLbl = Utils.findRequiredViewAsType(source, R.id.percentile_lbl, "field 'mPercentileLbl'", PercentileView.class);
  }

  @Override public void unbind() {
    LengthAdapter.LengthViewHolder target = this.target;
    // A second unbind finds the target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPercentileLbl = null;

    super.unbind();
  }
}
