/*
 * Connects the child views of a DashboardEntryAdapter.EntryViewHolder row to the holder's fields,
 * and later releases them. The constructor looks up each id in the row view and stores whatever it
 * finds on the holder. It also wires a click on the header view to the holder's onHeaderClicked.
 * Every lookup is optional, so one binding serves both the toggle header row and every entry row
 * layout. unbind clears all of it again and may run only once per binding.
 */
package com.lornerel.ui.adapter;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lornerel.R;
import com.lornerel.widget.PercentileView;

public class DashboardEntryAdapter$EntryViewHolder_ViewBinding implements Unbinder {
  private DashboardEntryAdapter.EntryViewHolder target;

  /**
   * Keeps the header view that received the click listener so unbind can detach it; stays null
   * when the row has no header view.
   */
  private View view2131296550;

  public DashboardEntryAdapter$EntryViewHolder_ViewBinding(final DashboardEntryAdapter.EntryViewHolder target, View source) {
    this.target = target;

    View view;
    // Optional lookups return null instead of failing, so a field is null whenever its id is
    // absent from the inflated layout.
    target.mHeaderTxt = Utils.findOptionalViewAsType(source, R.id.header_text, "field 'mHeaderTxt'", TextView.class);
    target.mToggleBtn = Utils.findOptionalViewAsType(source, R.id.toggle_btn, "field 'mToggleBtn'", ImageButton.class);
    target.mImage = Utils.findOptionalViewAsType(source, R.id.image, "field 'mImage'", ImageView.class);
    target.mTypeLbl = Utils.findOptionalViewAsType(source, R.id.note_indicator, "field 'mTypeLbl'", TextView.class);
    target.mMainLbl = Utils.findOptionalViewAsType(source, R.id.main_lbl, "field 'mMainLbl'", TextView.class);
    target.mSideLbl = Utils.findOptionalViewAsType(source, R.id.side_lbl, "field 'mSideLbl'", TextView.class);
    target.mFeedingTypeLbl = Utils.findOptionalViewAsType(source, R.id.feeding_type_lbl, "field 'mFeedingTypeLbl'", TextView.class);
    target.mPercentileView = Utils.findOptionalViewAsType(source, R.id.percentile, "field 'mPercentileView'", PercentileView.class);
    target.mSplitDurationLbl = Utils.findOptionalViewAsType(source, R.id.split_duration_lbl, "field 'mSplitDurationLbl'", TextView.class);
    target.mTotalDurationLbl = Utils.findOptionalViewAsType(source, R.id.total_duration_lbl, "field 'mTotalDurationLbl'", TextView.class);
    target.mFeedingSideIndicator = Utils.findOptionalViewAsType(source, R.id.feeding_indicator, "field 'mFeedingSideIndicator'", TextView.class);
    target.mPumpingSideLbl = Utils.findOptionalViewAsType(source, R.id.pumping_side_lbl, "field 'mPumpingSideLbl'", TextView.class);
    target.mPencilIndicator = Utils.findOptionalViewAsType(source, R.id.pencil_indicator, "field 'mPencilIndicator'", ImageView.class);
    // The header is looked up directly and wired only when present, because entry rows without a
    // header share this binding.
    view = source.findViewById(R.id.header);
    if (view != null) {
      view2131296550 = view;
      // The debouncing listener suppresses clicks that arrive in quick succession before it passes
      // one on to onHeaderClicked.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onHeaderClicked();
        }
      });
    }
  }

  @Override
  public void unbind() {
    DashboardEntryAdapter.EntryViewHolder target = this.target;
    // Nulling target first makes a second unbind call fail here with IllegalStateException rather
    // than touching the holder again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mHeaderTxt = null;
    target.mToggleBtn = null;
    target.mImage = null;
    target.mTypeLbl = null;
    target.mMainLbl = null;
    target.mSideLbl = null;
    target.mFeedingTypeLbl = null;
    target.mPercentileView = null;
    target.mSplitDurationLbl = null;
    target.mTotalDurationLbl = null;
    target.mFeedingSideIndicator = null;
    target.mPumpingSideLbl = null;
    target.mPencilIndicator = null;

    // Detaching the listener also drops the anonymous listener's reference to the holder, along
    // with the stored view.
    if (view2131296550 != null) {
      view2131296550.setOnClickListener(null);
      view2131296550 = null;
    }
  }
}
