/*
 * Binds SleepsGraphActivity's chart view on top of the bindings GraphActivity_ViewBinding sets up,
 * and clears it again in unbind.
 */
package com.lornerel.ui;

import android.view.View;

import butterknife.internal.Utils;

import com.github.mikephil.charting.charts.BarChart;
import com.lornerel.R;

public class SleepsGraphActivity_ViewBinding extends GraphActivity_ViewBinding {
    private SleepsGraphActivity target;

    public SleepsGraphActivity_ViewBinding(SleepsGraphActivity target) {
        // Without an explicit root, views are searched from the window's decor view.
        this(target, target.getWindow().getDecorView());
    }

    public SleepsGraphActivity_ViewBinding(SleepsGraphActivity target, View source) {
        super(target, source);

        this.target = target;

        target.mChart = Utils.findRequiredViewAsType(source, R.id.graph, "field 'mChart'", BarChart.class);
    }

    @Override
    public void unbind() {
        SleepsGraphActivity target = this.target;
        // unbind may run once; a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mChart = null;

        super.unbind();
    }
}
