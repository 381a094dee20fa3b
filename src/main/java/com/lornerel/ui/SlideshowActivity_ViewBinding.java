/*
 * Assigns SlideshowActivity's toolbar and slideshow image view from the layout, failing if either
 * is missing or of the wrong type, and nulls both in unbind.
 */
package com.lornerel.ui;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lornerel.R;

public class SlideshowActivity_ViewBinding implements Unbinder {
    private SlideshowActivity target;

    public SlideshowActivity_ViewBinding(SlideshowActivity target) {
        // Looks views up from the window's decor view when no root is given.
        this(target, target.getWindow().getDecorView());
    }

    public SlideshowActivity_ViewBinding(SlideshowActivity target, View source) {
        this.target = target;

        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mSlideShowView = Utils.findRequiredViewAsType(source, R.id.slideshow_view, "field 'mSlideShowView'", ImageView.class);
    }

    @Override
    public void unbind() {
        SlideshowActivity target = this.target;
        // Clearing target first makes any further unbind throw.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mToolbar = null;
        target.mSlideShowView = null;
    }
}
