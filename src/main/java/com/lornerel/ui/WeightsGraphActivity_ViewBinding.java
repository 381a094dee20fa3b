/*
 * Binds WeightsGraphActivity's mChart to the required R.id.graph LineChart after the parent class
 * binds its own views, and clears it again on unbind.
 */
package com.lornerel.ui;

import android.view.View;

import butterknife.internal.Utils;

import com.github.mikephil.charting.charts.LineChart;
import com.lornerel.R;

public class WeightsGraphActivity_ViewBinding extends GraphActivity_ViewBinding {
    private WeightsGraphActivity target;

    public WeightsGraphActivity_ViewBinding(WeightsGraphActivity target) {
        // Without an explicit view, the window's decor view is searched.
        this(target, target.getWindow().getDecorView());
    }

    public WeightsGraphActivity_ViewBinding(WeightsGraphActivity target, View source) {
        super(target, source);

        this.target = target;

        target.mChart = Utils.findRequiredViewAsType(source, R.id.graph, "field 'mChart'", LineChart.class);
    }

    @Override
    public void unbind() {
        WeightsGraphActivity target = this.target;
        // target is nulled right after this check, so a second unbind throws instead of clearing
        // twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mChart = null;

        super.unbind();
    }
}
