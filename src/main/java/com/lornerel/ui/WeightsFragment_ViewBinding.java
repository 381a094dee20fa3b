/*
 * Connects WeightsFragment's empty view, list and add button to the fragment after the parent's
 * bindings, and undoes all of it in unbind.
 */
package com.lornerel.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lornerel.R;

public class WeightsFragment_ViewBinding extends MainActivityFragment_ViewBinding {
  private WeightsFragment target;

  private View actionAddView;

  public WeightsFragment_ViewBinding(final WeightsFragment target, View source) {
    super(target, source);

    this.target = target;

    // Required lookups throw if a view is missing or has the wrong type, and the message names the
    // field.
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyView'", TextView.class);
    target.mListView = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'mListView'", RecyclerView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.action_add, "method 'onActionAddClicked'");
    actionAddView = view;
    // The debouncing listener drops clicks that arrive while a previous click is still being
    // handled, so a quick double tap calls onActionAddClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onActionAddClicked(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    WeightsFragment target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEmptyView = null;
    target.mListView = null;

    // Removing the listener stops the view from calling back into the fragment, and the parent's
    // bindings are cleared last.
    actionAddView.setOnClickListener(null);
    actionAddView = null;

    super.unbind();
  }
}
