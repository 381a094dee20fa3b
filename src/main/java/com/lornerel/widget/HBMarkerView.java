/*
 * Shows a chart marker for the highlighted point with its formatted value, its date and, for
 * weight or length, a percentile. Callers first give setup the entry type and the dates indexed by
 * chart x position, plus the feeding or sleep graph type for those charts. refreshContent then
 * fills the labels and measures the view, and draw places it centred above the point and kept
 * inside the canvas.
 */
package com.lornerel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.lornerel.HBPreferences;
import com.lornerel.R;
import com.lornerel.dao.Baby;
import com.lornerel.model.EntryType;
import com.lornerel.model.UnitOfMeasure;
import com.lornerel.ui.FeedingsGraphActivity;
import com.lornerel.ui.SleepsGraphActivity;
import com.lornerel.util.DateUtil;
import com.lornerel.util.UnitConversionUtil;

import java.util.ArrayList;
import java.util.Date;

public class HBMarkerView extends MarkerView {

  @BindView(R.id.percentile)
  PercentileView mPercentileView;

  @BindView(R.id.x_val)
  TextView mXlabel;

  @BindView(R.id.y_val)
  TextView mYlabel;

  private FeedingsGraphActivity.FeedingGraphType mFeedingGraphType;

  private SleepsGraphActivity.SleepGraphType mSleepGraphType;

  private EntryType mEntryType;

  /**
   * Indexed by chart x index: refreshContent reads mDates.get(e.getXIndex()), so there must be a
   * date for every x index the chart can highlight.
   */
  private ArrayList<Date> mDates;

  /**
   * Pixel gap between the marker and the point, and between the marker and a canvas edge when
   * clamped.
   */
  private int mSinglePadding;

  public HBMarkerView(Context context) {
    super(context, R.layout.view_marker);
    ButterKnife.bind(this);
    mSinglePadding = getResources().getDimensionPixelSize(R.dimen.single_spacing);
  }

  /**
   * FEEDING entries need this overload, because refreshContent switches on mFeedingGraphType.
   */
  public void setup(
      EntryType entryType,
      ArrayList<Date> dates,
      FeedingsGraphActivity.FeedingGraphType feedingGraphType) {
    mFeedingGraphType = feedingGraphType;
    setup(entryType, dates);
  }

  /**
   * SLEEP entries need this overload, because refreshContent switches on mSleepGraphType.
   */
  public void setup(
      EntryType entryType,
      ArrayList<Date> dates,
      SleepsGraphActivity.SleepGraphType sleepGraphType) {
    mSleepGraphType = sleepGraphType;
    setup(entryType, dates);
  }

  public void setup(EntryType entryType, ArrayList<Date> dates) {
    mEntryType = entryType;
    mDates = dates;
  }

  @Override
  public void refreshContent(Entry e, Highlight highlight) {
    Double value = new Double(e.getVal());
    Date date = mDates.get(e.getXIndex());

    Baby baby = HBPreferences.INSTANCE.getCurrentBaby();
    UnitOfMeasure uom = HBPreferences.INSTANCE.getPreferredUnit();

    switch (mEntryType) {
      case WEIGHT:
        // The label is built from the raw chart value; the percentile gets the value after
        // convertWeight from the preferred unit to metric.
        double parsedWeight = value.doubleValue();
        if (uom == UnitOfMeasure.metric) {
          mXlabel.setText(UnitConversionUtil.formatMetricWeight(parsedWeight));
        } else {
          mXlabel.setText(UnitConversionUtil.extractLbOz(parsedWeight));
        }
        parsedWeight = UnitConversionUtil.convertWeight(value, true /* kilograms */, uom, UnitOfMeasure.metric);
        mPercentileView.setPercentile(mEntryType, baby, date, parsedWeight);
        break;

      case LENGTH:
        // Converted to metric first; both the label and the percentile use the metric value.
        double parsedLength = UnitConversionUtil.convertLength(value, uom, UnitOfMeasure.metric);
        mXlabel.setText(UnitConversionUtil.displayLengthAsPreferred(parsedLength));
        mPercentileView.setPercentile(mEntryType, baby, date, parsedLength);
        break;

      case DIAPER:
        mXlabel.setText(value.intValue() + " " + getContext().getString(R.string.diaper));
        // Only weight and length have percentiles, so other types hide the view; setPercentile
        // makes it visible again for a later weight or length point.
        mPercentileView.setVisibility(View.INVISIBLE);
        break;

      case FEEDING:
        switch (mFeedingGraphType) {
          case NUM_FEEDING:
            mXlabel.setText(value.longValue() + " Feedings");
            break;

          case FEEDING_AMOUNT:
            double parsedAmount = value.doubleValue();
            if (uom == UnitOfMeasure.metric) {
              mXlabel.setText(UnitConversionUtil.formatMetricFeeding(parsedAmount));
            } else {
              mXlabel.setText(UnitConversionUtil.extractOz(parsedAmount));
            }
            break;

          case FEEDING_TIME:
            long timeSeconds = value.longValue();
            mXlabel.setText(DateUtil.formatElapsedSeconds(timeSeconds, DateUtil.DEFAULT));
            break;
        }
        mPercentileView.setVisibility(View.INVISIBLE);
        break;

      case SLEEP:
        switch (mSleepGraphType) {
          case SLEEP_AMOUNT:
            mXlabel.setText(DateUtil.formatElapsedSeconds(value.longValue(), DateUtil.DEFAULT));
            break;
          default:
            mXlabel.setText(value.longValue() + " Sleeps");
            break;
        }
        mPercentileView.setVisibility(View.INVISIBLE);
       break;

      default:
        throw new IllegalStateException("Unsupported entry type, " + mEntryType);
    }

    mYlabel.setText(DateUtil.readableDateFormat(date));
    // Measuring with unspecified size updates getMeasuredWidth and getMeasuredHeight for the new
    // text before draw computes offsets.
    measure(0, 0);
  }

  @Override
  public int getXOffset(float xpos) {
    // This will center the marker-view horizontally.
    return -(getMeasuredWidth() / 2);
  }

  @Override
  public int getYOffset(float ypos) {
    // Positioning the markerview on top of the highlighted point.
    return -getMeasuredHeight() - mSinglePadding;
  }

  @Override
  public void draw(Canvas canvas, float posX, float posY) {
    // take offsets added to the passed in position
    float actXpos = posX + getXOffset(posX);
    // Example: point (10, 20), marker 100 by 80, padding 8: x = 10 - 50 = -40 and y = 20 - 80 - 8
    // = -68, so both clamp to 8 below.
    float actYpos = posY + getYOffset(posY);

    // Check if drawable area is exceeded - left coordinate.
    if(actXpos < 0) {
      actXpos = 0 + mSinglePadding;
    }

    // Check if drawable area is exceeded - right coordinate.
    if(actXpos + getMeasuredWidth() > canvas.getWidth()) {
      // Runs after the left check, so a marker wider than the canvas ends up aligned by its right
      // side.
      actXpos = canvas.getWidth() - getMeasuredWidth() - mSinglePadding;
    }

    // Check if drawable area is exceeded - top coordinate.
    if(actYpos < 0) {
      actYpos = 0 + mSinglePadding;
    }

    canvas.translate(actXpos, actYpos);
    draw(canvas);
    // Undoes the translation so later chart drawing on the same canvas keeps its original origin.
    canvas.translate(-actXpos, -actYpos);
  }
}
