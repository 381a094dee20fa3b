/*
 * Binds the bar chart view of a DiapersGraphActivity into mChart after the parent binding runs,
 * and unbind clears it before the parent's unbind.
 */
package com.lornerel.ui;

import android.view.View;

import butterknife.internal.Utils;

import com.github.mikephil.charting.charts.BarChart;
import com.lornerel.R;

public class DiapersGraphActivity_ViewBinding extends GraphActivity_ViewBinding{

    private DiapersGraphActivity target;

    public DiapersGraphActivity_ViewBinding(DiapersGraphActivity activity) {
        // The one-argument form searches the activity's whole window, starting at the decor view.
        this(activity, activity.getWindow().getDecorView());
    }

    public DiapersGraphActivity_ViewBinding(DiapersGraphActivity target, View source) {
        super(target, source);

        this.target = target;

        target.mChart = Utils.findRequiredViewAsType(source, R.id.graph, "field 'mChart'", BarChart.class);
    }

    @Override
    public void unbind() {
        DiapersGraphActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        // Clearing target first makes a repeated unbind throw the exception above.
        this.target = null;

        target.mChart = null;

        super.unbind();
    }
}
