/*
 * Binds the weight row's percentile view onto a WeightViewHolder after the base holder binding has
 * bound its shared views. It clears that field again on unbind before handing off to the base
 * unbind.
 */
package com.lornerel.ui.adapter;

import android.view.View;

import butterknife.internal.Utils;

import com.lornerel.R;
import com.lornerel.widget.PercentileView;

public class WeightAdapter$WeightViewHolder_ViewBinding extends EntryAdapter$BaseViewHolder_ViewBinding {
  private WeightAdapter.WeightViewHolder target;

  public WeightAdapter$WeightViewHolder_ViewBinding(WeightAdapter.WeightViewHolder target,
      View source) {
    super(target, source);

    this.target = target;

    target.mPercentileLbl = Utils.findRequiredViewAsType(source, R.id.percentile_lbl, "field 'mPercentileLbl'", PercentileView.class);
  }

  @Override
  public void unbind() {
    WeightAdapter.WeightViewHolder target = this.target;
    // Because target is nulled on the first call, a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPercentileLbl = null;

    super.unbind();
  }
}
