/*
 * Binds FeedingsFragment's view fields and click handlers to a given root view, and releases them
 * on unbind. The constructor lets the base binding run first, then looks up each view by ID and
 * wires the toggle and add buttons to the fragment's methods through debouncing listeners. unbind
 * clears these fields and listeners before calling the base unbind.
 */
package com.lornerel.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lornerel.R;
import com.lornerel.widget.FeedingTimerView;

public class FeedingsFragment_ViewBinding extends MainActivityFragment_ViewBinding {
	private FeedingsFragment target;

	private View toggleTimerBtnView;
	private View addManualView;

  public FeedingsFragment_ViewBinding(final FeedingsFragment target, View source) {
    super(target, source);

    this.target = target;

    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyView'", TextView.class);
    target.mListView = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'mListView'", RecyclerView.class);
    target.mTimerView = Utils.findRequiredViewAsType(source, R.id.timer, "field 'mTimerView'", FeedingTimerView.class);
    target.mToggleTimerLb = Utils.findRequiredViewAsType(source, R.id.toggle_timer_lb, "field 'mToggleTimerLb'", TextView.class);
    target.mTimerContainer = Utils.findRequiredViewAsType(source, R.id.timer_container, "field 'mTimerContainer'", LinearLayout.class);
    toggleTimerBtnView = Utils.findRequiredView(source, R.id.toggle_timer_btn, "method 'onToggleTimerClicked'");
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so rapid taps do not
    // flip the timer twice.
    toggleTimerBtnView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onToggleTimerClicked();
      }
    });
    addManualView = Utils.findRequiredView(source, R.id.action_add, "method 'onAddManualClicked'");
    addManualView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddManualClicked();
      }
    });
  }

	@Override
	public void unbind() {
    FeedingsFragment target = this.target;
    // target is nulled on the first call, so a second unbind throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEmptyView = null;
    target.mListView = null;
    target.mTimerView = null;
    target.mToggleTimerLb = null;
    target.mTimerContainer = null;

    // Removing the listeners stops the views from calling into the fragment after unbinding.
    toggleTimerBtnView.setOnClickListener(null);
    toggleTimerBtnView = null;
    addManualView.setOnClickListener(null);
    addManualView = null;

    super.unbind();
  }
}
