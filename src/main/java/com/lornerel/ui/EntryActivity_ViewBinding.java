/*
 * Binds the toolbar of an EntryActivity into mToolbar and clears it on unbind; unlike the other
 * bindings, it has no parent binding to chain to.
 */
package com.lornerel.ui;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lornerel.R;

public class EntryActivity_ViewBinding implements Unbinder {

    private EntryActivity target;

    public EntryActivity_ViewBinding(EntryActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public EntryActivity_ViewBinding(EntryActivity target, View source) {
        this.target = target;

        // Fails if the layout has no view with this id or that view is not a Toolbar.
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    }

    @Override
    public void unbind() {
        EntryActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        // Nulling target first means a second unbind throws the exception above.
        this.target = null;

        target.mToolbar = null;
    }
}
