/*
 * Binds the chart view for LengthsGraphActivity. The superclass binds the shared GraphActivity
 * views first, then the view with id graph is looked up as a LineChart and assigned to mChart; the
 * lookup fails if that view is missing.
 */
package com.lornerel.ui;

import android.view.View;

import butterknife.internal.Utils;

import com.github.mikephil.charting.charts.LineChart;
import com.lornerel.R;

public class LengthsGraphActivity_ViewBinding extends GraphActivity_ViewBinding {
    private LengthsGraphActivity target;

    public LengthsGraphActivity_ViewBinding(LengthsGraphActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public LengthsGraphActivity_ViewBinding(LengthsGraphActivity target, View source) {
        super(target, source);

        this.target = target;

        target.mChart = Utils.findRequiredViewAsType(source, R.id.graph, "field 'mChart'", LineChart.class);
    }

    @Override
    public void unbind() {
        LengthsGraphActivity target = this.target;
        // A second unbind throws because target is cleared on the first call; mChart is nulled
        // before the superclass unbinds its own fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mChart = null;

        super.unbind();
    }
}
