/*
 * Binds a LengthsFragment's empty view and list and sends clicks on the add button to
 * onActionAddClicked through a debouncing listener; unbind reverses this before the base class
 * clears its own bindings.
 */
package com.lornerel.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lornerel.R;

public class LengthsFragment_ViewBinding extends MainActivityFragment_ViewBinding {
    private LengthsFragment target;

    private View actionAddView;

    public LengthsFragment_ViewBinding(LengthsFragment target, View source) {
        super(target, source);

        this.target = target;

        target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyView'",
                TextView.class);
        target.mListView = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'mListView'",
                RecyclerView.class);
        // The required-view lookups throw, naming the field or method, when the view is missing.
        actionAddView = Utils.findRequiredView(source, R.id.action_add, "method 'onActionAddClicked'");
        actionAddView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onActionAddClicked(clickedView);
            }
        });
    }

    @Override
    public void unbind() {
        LengthsFragment target = this.target;
        // Clearing target on the first unbind makes any second call throw.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.mEmptyView = null;
        target.mListView = null;

        actionAddView.setOnClickListener(null);
        actionAddView = null;

        super.unbind();
    }
}
