/*
 * Connects a StatsFragment to its inflated layout. The constructor looks up each annotated view by
 * id, stores it in the fragment's fields, and attaches click listeners that forward to the
 * fragment's chart handlers. The box views that get listeners are also kept here so they can be
 * detached later. unbind reverses this work, clearing the fragment's view fields and the
 * listeners, then lets the parent binding clear its own part, and it may run only once per
 * binding.
 */
package com.lornerel.ui;

import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lornerel.R;
import com.lornerel.widget.PercentileView;

public class StatsFragment_ViewBinding extends MainActivityFragment_ViewBinding {
  /**
   * Set to null by unbind, which is how a second unbind call is detected.
   */
  private StatsFragment target;

  /**
   * Kept only so unbind can remove their click listeners; the fragment holds no field for these
   * boxes.
   */
  private View diapersPerDayBoxView;
  private View amountPerFeedingBoxView;
  private View timePerFeedingBoxView;
  private View feedingsPerDayBoxView;
  private View amountOfSleepBoxView;
  private View numSleepsBoxView;
  private View weightBoxView;
  private View lengthBoxView;

  public StatsFragment_ViewBinding(final StatsFragment target, View source) {
    // The parent binding runs first and handles whatever it binds before this class binds its own
    // fields.
    super(target, source);

    this.target = target;

    View view;
    // findRequiredViewAsType fails with an IllegalStateException naming the field when the id is
    // missing from the layout or the view has another type, so a layout mismatch shows up at bind
    // time.
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.stats, "field 'mScrollView'", ScrollView.class);
    target.mLatestWeight = Utils.findRequiredViewAsType(source, R.id.weight, "field 'mLatestWeight'", TextView.class);
    target.mLatestWeightPercentile = Utils.findRequiredViewAsType(
        source, R.id.weight_percentile, "field 'mLatestWeightPercentile'", PercentileView.class);
    target.mLatestLength = Utils.findRequiredViewAsType(source, R.id.length, "field 'mLatestLength'", TextView.class);
    target.mLatestLengthPercentile = Utils.findRequiredViewAsType(
        source, R.id.length_percentile, "field 'mLatestLengthPercentile'", PercentileView.class);
    target.mAverageNumberOfFeedings = Utils.findRequiredViewAsType(
        source, R.id.f_count_per_day, "field 'mAverageNumberOfFeedings'", TextView.class);
    target.mAverageAmountPerFeeding = Utils.findRequiredViewAsType(
        source, R.id.f_sum_amount, "field 'mAverageAmountPerFeeding'", TextView.class);
    target.mAverageTimePerFeedings = Utils.findRequiredViewAsType(source, R.id.time_per_f, "field 'mAverageTimePerFeedings'", TextView.class);
    target.mAverageNumberOfSleep = Utils.findRequiredViewAsType(source, R.id.num_sleeps, "field 'mAverageNumberOfSleep'", TextView.class);
    target.mAverageAmountOfSleep = Utils.findRequiredViewAsType(source, R.id.sleep_amount, "field 'mAverageAmountOfSleep'", TextView.class);
    target.mAverageNumberOfDiapers = Utils.findRequiredViewAsType(source, R.id.num_diapers, "field 'mAverageNumberOfDiapers'", TextView.class);

    // The description string is used only in the error raised if the box is missing, naming the
    // handler the click would reach.
    view = Utils.findRequiredView(source, R.id.diapers_per_day_box, "method 'onDiapersChartClicked'");
    diapersPerDayBoxView = view;
    // DebouncingOnClickListener ignores further clicks on any debounced view until a re-enable
    // posted to the main thread runs, so a quick double tap opens only one graph screen.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDiapersChartClicked();
      }
    });

    view = Utils.findRequiredView(source, R.id.amount_per_feeding_box, "method 'onAverageAmountPerFeedingChartClicked'");
    amountPerFeedingBoxView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAverageAmountPerFeedingChartClicked();
      }
    });

    view = Utils.findRequiredView(source, R.id.time_per_feeding_box, "method 'onAverageTimePerFeedingChartClicked'");
    timePerFeedingBoxView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAverageTimePerFeedingChartClicked();
      }
    });

    view = Utils.findRequiredView(source, R.id.feedings_per_day_box, "method 'onAverageNumFeedingPerDayChartClicked'");
    feedingsPerDayBoxView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAverageNumFeedingPerDayChartClicked();
      }
    });

    view = Utils.findRequiredView(source, R.id.amount_of_sleep_box, "method 'onAverageTimeOfSleepChartClicked'");
    amountOfSleepBoxView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAverageTimeOfSleepChartClicked();
      }
    });

    view = Utils.findRequiredView(source, R.id.num_sleeps_box, "method 'onAverageNumOfSleepChartClicked'");
    numSleepsBoxView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAverageNumOfSleepChartClicked();
      }
    });

    view = Utils.findRequiredView(source, R.id.weight_box, "method 'onWeightChartClicked'");
    weightBoxView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onWeightChartClicked();
      }
    });

    view = Utils.findRequiredView(source, R.id.length_box, "method 'onLengthChartClicked'");
    lengthBoxView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLengthChartClicked();
      }
    });
  }

  @Override
  public void unbind() {
    StatsFragment target = this.target;
    // A second unbind finds target already null and throws, so each binding can be unbound once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the fragment's references to the old view hierarchy, so that
    // hierarchy is not kept alive while the fragment outlives its view.
    target.mScrollView = null;
    target.mLatestWeight = null;
    target.mLatestWeightPercentile = null;
    target.mLatestLength = null;
    target.mLatestLengthPercentile = null;
    target.mAverageNumberOfFeedings = null;
    target.mAverageAmountPerFeeding = null;
    target.mAverageTimePerFeedings = null;
    target.mAverageNumberOfSleep = null;
    target.mAverageAmountOfSleep = null;
    target.mAverageNumberOfDiapers = null;

    // Each anonymous listener holds target, so removing them stops the views from keeping the
    // fragment reachable.
    diapersPerDayBoxView.setOnClickListener(null);
    diapersPerDayBoxView = null;
    amountPerFeedingBoxView.setOnClickListener(null);
    amountPerFeedingBoxView = null;
    timePerFeedingBoxView.setOnClickListener(null);
    timePerFeedingBoxView = null;
    feedingsPerDayBoxView.setOnClickListener(null);
    feedingsPerDayBoxView = null;
    amountOfSleepBoxView.setOnClickListener(null);
    amountOfSleepBoxView = null;
    numSleepsBoxView.setOnClickListener(null);
    numSleepsBoxView = null;
    weightBoxView.setOnClickListener(null);
    weightBoxView = null;
    lengthBoxView.setOnClickListener(null);
    lengthBoxView = null;

    // The parent binding is cleared last, after this class has released its own fields and
    // listeners.
    super.unbind();
  }
}
