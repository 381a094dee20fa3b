/*
 * Binds the two feeding-specific text views of a feeding row holder by resource id once the base
 * binding has filled the shared views, and clears them again on unbind.
 */
package com.lornerel.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.lornerel.R;

public class FeedingAdapter$FeedingViewHolder_ViewBinding extends EntryAdapter$BaseViewHolder_ViewBinding {
  private FeedingAdapter.FeedingViewHolder target;

  public FeedingAdapter$FeedingViewHolder_ViewBinding(FeedingAdapter.FeedingViewHolder target, View source) {
    super(target, source);

    this.target = target;

    target.mFeedingTypeLbl = Utils.findRequiredViewAsType(source, R.id.feeding_type_lbl, "field 'mFeedingTypeLbl'", TextView.class);
    target.mSplitDurationLbl = Utils.findRequiredViewAsType(source, R.id.split_duration_lbl, "field 'mSplitDurationLbl'", TextView.class);
  }

  /**
   * The target is set to null before its fields are cleared, so a second unbind throws instead of
   * running twice; the base unbind runs last.
   */
  @Override
  public void unbind() {
    FeedingAdapter.FeedingViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFeedingTypeLbl = null;
    target.mSplitDurationLbl = null;

    super.unbind();
  }
}
