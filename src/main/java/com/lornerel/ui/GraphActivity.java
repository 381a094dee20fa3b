/*
 * Base for chart screens showing data about the currently selected baby. It refuses to start when
 * no baby is selected: it logs an exception and finishes. Otherwise it installs the toolbar with
 * an Up button and the baby's name as subtitle, and Up behaves like Back. Subclasses call init on
 * their chart to apply the shared axis styling, fonts and touch settings, and to attach the marker
 * view kept in mMarkerView.
 */
package com.lornerel.ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.lornerel.HBFont;
import com.lornerel.HBPreferences;
import com.lornerel.R;
import com.lornerel.dao.Baby;
import com.lornerel.util.HBAnalyticsUtil;
import com.lornerel.widget.HBMarkerView;

import java.text.SimpleDateFormat;

abstract class GraphActivity extends HBDeprecatedActivity {
  /**
   * Kept in milliseconds, matching how the chart library takes animation times.
   */
  protected static final int ANIMATION_DURATION = 1000;
  protected static final String SHOWING_DATE_EXTRA = "showing_date";
  protected static final SimpleDateFormat sXLabelFormat = new SimpleDateFormat("MMM d");

  @BindView(R.id.toolbar) Toolbar mToolbar;
  @BindView(R.id.progress) ProgressBar mProgressBar;
  protected HBMarkerView mMarkerView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Baby currentBaby = HBPreferences.INSTANCE.getCurrentBaby();
    if (currentBaby == null) {
      HBAnalyticsUtil
          .logException(new RuntimeException("GraphActivity started with currentBaby NULL"));
      finish();
      // The return skips the toolbar setup, so nothing touches an activity that is already
      // finishing.
      return;
    }

    setSupportActionBar(mToolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setSubtitle(currentBaby.getName());
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        onBackPressed();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  /**
   * Subclasses call this after binding, passing their own bar or line chart; it overwrites the
   * chart's description, axis and marker settings.
   */
  protected void init(BarLineChartBase<?> chart) {
    // An empty description keeps the default description text from being drawn on the chart.
    chart.setDescription("");

    chart.setDragEnabled(true);
    chart.setTouchEnabled(true);

    chart.setDrawGridBackground(false);
    chart.setDoubleTapToZoomEnabled(true);

    XAxis xAxis = chart.getXAxis();
    xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
    // Each init call loads a fresh Typeface from assets, and the two axes use different weights.
    xAxis.setTypeface(Typeface.createFromAsset(getAssets(), HBFont.GOTHAMRND_LIGHT.getFileName()));

    YAxis leftAxis = chart.getAxisLeft();
    leftAxis.setDrawTopYLabelEntry(true);
    leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
    leftAxis.setTypeface(Typeface.createFromAsset(getAssets(), HBFont.GOTHAMRND_MEDIUM.getFileName()));

    YAxis rightAxis = chart.getAxisRight();
    // With the right axis disabled, values are labelled only on the left, outside the plotting
    // area.
    rightAxis.setEnabled(false);

    // The marker is stored as well as attached, so subclasses can reach the same instance later.
    mMarkerView = new HBMarkerView(this);
    chart.setMarkerView(mMarkerView);
  }
}
