/*
 * Connects a DiapersFragment to its inflated views. It fills the empty-text and list fields and
 * wires the add button to onActionAddClicked. unbind later clears all of these before handing over
 * to the parent binding.
 */
package com.lornerel.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lornerel.R;

public class DiapersFragment_ViewBinding extends MainActivityFragment_ViewBinding {

    private DiapersFragment target;

    private View actionAddView;

    public DiapersFragment_ViewBinding(DiapersFragment target, View source) {
        super(target, source);

        this.target = target;

        // findRequiredViewAsType fails when the id is absent or the view has another type, so the
        // layout must contain both views.
        target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyView'", TextView.class);
        target.mListView = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'mListView'", RecyclerView.class);

        View view = Utils.findRequiredView(source, R.id.action_add, "method 'onActionAddClicked'");
        actionAddView = view;
        // The debouncing listener drops clicks that arrive in quick succession, so a single tap
        // launches a single entry screen.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onActionAddClicked(clickedView);
            }
        });
    }

    @Override
    public void unbind() {
        DiapersFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        // Clearing target first makes a second unbind call hit the exception above.
        this.target = null;

        target.mEmptyView = null;
        target.mListView = null;

        actionAddView.setOnClickListener(null);
        actionAddView = null;

        super.unbind();
    }
}
