/*
 * Adds the week view to the parent fragment's binding. The constructor lets the parent bind its
 * own views first, then looks up the required WeekView. unbind clears this field before the parent
 * clears its own fields, and a second call throws.
 */
package com.lornerel.ui;

import android.view.View;

import butterknife.internal.Utils;

import com.alamkanak.weekview.WeekView;
import com.lornerel.R;

public class DailyScheduleFragment_ViewBinding extends MainActivityFragment_ViewBinding {
  private DailyScheduleFragment target;

  public DailyScheduleFragment_ViewBinding(DailyScheduleFragment target, View source) {
    super(target, source);

    this.target = target;

    target.mWeekView = Utils.findRequiredViewAsType(source, R.id.week_view, "field 'mWeekView'", WeekView.class);
  }

  @Override
  public void unbind() {
    DailyScheduleFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWeekView = null;

    super.unbind();
  }
}
