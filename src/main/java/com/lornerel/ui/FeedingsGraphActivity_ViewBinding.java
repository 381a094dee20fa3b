/*
 * Binds the bar chart view with id graph into a FeedingsGraphActivity's mChart field, on top of
 * the toolbar and progress bar that the parent binding attaches, and clears that field again on
 * unbind.
 */
package com.lornerel.ui;

import android.view.View;

import butterknife.internal.Utils;

import com.github.mikephil.charting.charts.BarChart;
import com.lornerel.R;

public class FeedingsGraphActivity_ViewBinding extends GraphActivity_ViewBinding {
  private FeedingsGraphActivity target;

  public FeedingsGraphActivity_ViewBinding(FeedingsGraphActivity target) {
    // With no explicit root, the window's decor view is searched, so the activity's layout must
    // already be set.
    this(target, target.getWindow().getDecorView());
  }

  public FeedingsGraphActivity_ViewBinding(FeedingsGraphActivity target, View source) {
    super(target, source);

    this.target = target;

    target.mChart = Utils.findRequiredViewAsType(source, R.id.graph, "field 'mChart'", BarChart.class);
  }

  @Override
  public void unbind() {
    FeedingsGraphActivity target = this.target;
    // A second unbind call fails here, because target was nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mChart = null;

    // The subclass field is cleared before the parent clears its own fields and its target.
    super.unbind();
  }
}
