/*
 * Binds SleepsFragment's five view fields and its two click handlers, toggle-timer and add-entry,
 * after the base class binding is set up. unbind clears the fields and listeners, then releases
 * the base binding.
 */
package com.lornerel.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lornerel.R;
import com.lornerel.widget.SleepTimerView;

public class SleepsFragment_ViewBinding extends MainActivityFragment_ViewBinding {
  private SleepsFragment target;

  private View view7f09027b;

  private View view7f090033;

  public SleepsFragment_ViewBinding(final SleepsFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // findRequiredViewAsType also casts the view, and throws with the field name if the id is
    // missing or has another type; the timer id must be a SleepTimerView.
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyView'", TextView.class);
    target.mListView = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'mListView'", RecyclerView.class);
    target.mTimerView = Utils.findRequiredViewAsType(source, R.id.timer, "field 'mTimerView'", SleepTimerView.class);
    target.mToggleTimerLb = Utils.findRequiredViewAsType(source, R.id.toggle_timer_lb, "field 'mToggleTimerLb'", TextView.class);
    target.mTimerContainer = Utils.findRequiredViewAsType(source, R.id.timer_container, "field 'mTimerContainer'", LinearLayout.class);
    // The click goes to toggle_timer_btn, not to the toggle_timer_lb label that
    // onToggleTimerClicked updates.
    view = Utils.findRequiredView(source, R.id.toggle_timer_btn, "method 'onToggleTimerClicked'");
    view7f09027b = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onToggleTimerClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.action_add, "method 'onAddManualClicked'");
    view7f090033 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddManualClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // A local copy lets the fragment's fields be nulled after this.target is cleared, so a
    // repeated call still throws.
    SleepsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fragment's view fields releases the views, and any code that reads them after
    // unbinding will see null.
    target.mEmptyView = null;
    target.mListView = null;
    target.mTimerView = null;
    target.mToggleTimerLb = null;
    target.mTimerContainer = null;

    // Detaching the listeners stops the views from referencing the fragment through the anonymous
    // listeners.
    view7f09027b.setOnClickListener(null);
    view7f09027b = null;
    view7f090033.setOnClickListener(null);
    view7f090033 = null;

    super.unbind();
  }
}
