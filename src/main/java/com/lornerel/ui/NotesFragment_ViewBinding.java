/*
 * Binds NotesFragment's views after the parent binding runs. The empty-state TextView and the
 * RecyclerView go into the fragment's fields, and a debounced click on the add action is forwarded
 * to onActionAddClicked. unbind reverses all of this and may be called only once, because a second
 * call finds the target cleared and throws.
 */
package com.lornerel.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lornerel.R;

public class NotesFragment_ViewBinding extends MainActivityFragment_ViewBinding {
  private NotesFragment target;

  /**
   * Kept only so that unbind can remove the click listener from the same view it was set on.
   */
  private View view7f0b00a5;

  public NotesFragment_ViewBinding(final NotesFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyView'", TextView.class);
    target.mListView = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'mListView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.action_add, "method 'onActionAddClicked'");
    view7f0b00a5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onActionAddClicked(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    NotesFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEmptyView = null;
    target.mListView = null;

    // The listener is cleared before the reference is dropped, so the view no longer calls back
    // into a fragment that has been unbound.
    view7f0b00a5.setOnClickListener(null);
    view7f0b00a5 = null;

    super.unbind();
  }
}
