/*
 * Draws a per-day bar chart of the current baby's feedings, showing count, total duration or total
 * amount according to an enum passed in the launching intent. onCreate reads the type, sets the
 * title, logs an analytics event and starts an AsyncTask that queries non-deleted feedings oldest
 * first. onPostExecute buckets those feedings by calendar day, sums getAmount over each day into
 * one bar, then fills the chart and legend. The activity listens on the event bus between onStart
 * and onStop, so a logout event runs the logout task.
 */
package com.lornerel.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.lornerel.HBFont;
import com.lornerel.HBPreferences;
import com.lornerel.R;
import com.lornerel.dao.Baby;
import com.lornerel.dao.Feeding;
import com.lornerel.dao.FeedingDao;
import com.lornerel.dao.HBDataBase;
import com.lornerel.event.HBEventBus;
import com.lornerel.event.system.LogOutEvent;
import com.lornerel.model.EntryType;
import com.lornerel.model.UnitOfMeasure;
import com.lornerel.session.LogOutTask;
import com.lornerel.util.DateUtil;
import com.lornerel.util.HBAnalyticsUtil;
import com.lornerel.util.UnitConversionUtil;
import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class FeedingsGraphActivity extends GraphActivity {
  private static final String TAG = FeedingsGraphActivity.class.getName();
  private static final String GRAPH_TYPE_EXTRA = FeedingsGraphActivity.class.getName() + ".graph_type";

  private FeedingGraphType mGraphType;

  @BindView(R.id.graph)
  BarChart mChart;

  /**
   * Labels the left axis of the time chart: values are divided by 3600 and rounded half-even to
   * one decimal, so 5400 shows as "1.5".
   */
  private YAxisValueFormatter mLeftAxisTimeFormatter = new YAxisValueFormatter() {
    @Override
    public String getFormattedValue(float value, YAxis yAxis) {
      float scaledVal = value/3600; // convert to hours
      return new BigDecimal(scaledVal).setScale(1, RoundingMode.HALF_EVEN).toPlainString();
    }
  };

  public enum FeedingGraphType {NUM_FEEDING, FEEDING_TIME, FEEDING_AMOUNT}

  /**
   * The showing date travels as epoch milliseconds under "showing_date"; the enum is stored as a
   * Serializable and read back with getSerializable.
   */
  public static final Intent makeIntent(Context context, long showingDate, FeedingGraphType graphType) {
    Intent result = new Intent(context, FeedingsGraphActivity.class);
    result.putExtra("showing_date", showingDate);
    result.putExtra(GRAPH_TYPE_EXTRA, graphType);
    return result;
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    mGraphType = (FeedingGraphType) getIntent().getExtras().getSerializable(GRAPH_TYPE_EXTRA);
    List<AbstractMap.SimpleEntry<String, String>> allEvents = new LinkedList<>();
    allEvents.add(new AbstractMap.SimpleEntry<>("Source","Stats Page"));

    // Each type sets its own title and analytics Target value, added after the Source entry.
    switch (mGraphType) {
      case FEEDING_TIME:
        setTitle(R.string.feeding_time_chart);
        allEvents.add(new AbstractMap.SimpleEntry<>("Target","Time per Feeding"));
        break;
      case FEEDING_AMOUNT:
        setTitle(R.string.feeding_amount_chart);
        allEvents.add(new AbstractMap.SimpleEntry<>("Target","Amount per Feeding"));
        break;
      case NUM_FEEDING:
        setTitle(R.string.num_feeding_chart);
        allEvents.add(new AbstractMap.SimpleEntry<>("Target","Number of Feedings"));
        break;
    }

    HBAnalyticsUtil.logEvent("Stats",allEvents);
    // onPostExecute runs on the main thread only after onCreate returns, so init has configured
    // the chart before any data arrives.
    new DataLoader().execute();

    init(mChart);
  }

  private class DataLoader extends AsyncTask<Void, Void, List<Feeding>> {
    @Override
    protected List<Feeding> doInBackground(Void... params) {
      // The current baby is read from preferences at query time, not passed in the intent.
      final Baby baby = HBPreferences.INSTANCE.getCurrentBaby();

      final FeedingDao dao = HBDataBase.getInstance().getSession().getFeedingDao();
      // Oldest first, which the day bucketing depends on: each feeding from a new day closes the
      // previous day's bucket.
      return dao.queryBuilder()
          .where(FeedingDao.Properties.Deleted.eq(false),
              FeedingDao.Properties.BabyId.eq(baby.getId()))
          .orderAsc(FeedingDao.Properties.StartTime)
          .list();
    }

    private double getAmount(Feeding feeding) {
      UnitOfMeasure pref = HBPreferences.INSTANCE.getPreferredUnit();
      // NUM_FEEDING counts 1 per feeding, so daily sums become counts. Amounts are converted from
      // stored metric to the preferred unit, and time uses the rounded total duration. The final
      // return only satisfies the compiler, since every constant is handled.
      switch (mGraphType) {
        case NUM_FEEDING:
          return 1;
        case FEEDING_AMOUNT:
          return UnitConversionUtil.convertWeight(feeding.getAmount(), feeding.getManualEntry(), UnitOfMeasure.metric, pref);
        case FEEDING_TIME:
          return feeding.getRoundedTotalDuration();
      }
      return 1;
    }

    @Override
    protected void onPostExecute(final List<Feeding> feedings) {
      super.onPostExecute(feedings);

      final Iterator<Feeding> dataIterator = feedings.iterator();

      final ArrayList<Date> dates = new ArrayList<>();
      List<String> xVals = new ArrayList<>();
      List<BarEntry> yVals = new ArrayList<>();
      double amount = 0;
      Date day = null;
      final UnitOfMeasure unit = HBPreferences.INSTANCE.getPreferredUnit();
      Date showingDate = new Date(getIntent().getLongExtra("showing_date", DateUtil.now().getTime()));
      int showingIndex = -1;
      float showingValue = 0;
      // Example for counts: two feedings on day A, then one on day B, give bars of 2 at index 0
      // and 1 at index 1. Days without feedings get no bar and no label, so x indices count only
      // days that have data.
      while (dataIterator.hasNext()) {
        Feeding feeding = dataIterator.next();
        if (day == null) {
          day = DateUtil.getDay(feeding.getStartTime());
          xVals.add(sXLabelFormat.format(day));
          dates.add(day);
        }

        if (day.equals(DateUtil.getDay(feeding.getStartTime()))) {
          amount += getAmount(feeding);
          // The last feeding closes its own day here, because no later feeding will reach the else
          // branch to emit that day's bar.
          if (!dataIterator.hasNext()) {
            final int index = xVals.size() - 1;
            float val = Double.valueOf(amount).floatValue();
            yVals.add(new BarEntry(val, index));
            if (day.before(showingDate)) {
              showingIndex = index;
              showingValue = val;
            }
          }
        } else {
          // A new day starts: first the finished day's total is emitted at the last label index,
          // then the new day's label and total begin.
          final int index = xVals.size() - 1;
          float val = Double.valueOf(amount).floatValue();
          yVals.add(new BarEntry(val, index));
          if (day.before(showingDate)) {
            showingIndex = index;
            showingValue = val;
          }

          day = DateUtil.getDay(feeding.getStartTime());
          xVals.add(sXLabelFormat.format(day));
          dates.add(day);

          // The new day's total starts from this feeding alone; if it is also the last feeding,
          // that one-feeding bar is emitted at once.
          amount = 0 + getAmount(feeding);
          if (!dataIterator.hasNext()) {
            final int i = xVals.size() - 1;
            float val1 = Double.valueOf(amount).floatValue();
            yVals.add(new BarEntry(val1, i));
            if (day.before(showingDate)) {
              showingIndex = i;
              showingValue = val1;
            }
          }
        }
      }

      String legendText;
      // The legend unit follows the graph type; amounts show ounces for imperial and milliliters
      // otherwise.
      switch (mGraphType) {
        case FEEDING_AMOUNT:
          if (unit == UnitOfMeasure.imperial) {
            legendText = getString(R.string.ounces_title);
          } else {
            legendText = getString(R.string.milliliters_title);
          }
          break;
        case FEEDING_TIME:
          legendText = getString(R.string.hours_title);
          break;
        default:
          legendText = getString(R.string.count_title);
      }

      BarDataSet set1 = new BarDataSet(yVals, legendText);
      set1.setColor(getResources().getColor(R.color.pastel_green));
      set1.setBarSpacePercent(15f);
      set1.setDrawValues(false);

      BarData bd = new BarData(xVals, set1);

      // The progress bar is hidden and the chart shown even with no feedings. Data, formatter and
      // legend are applied only when there is at least one bar.
      mChart.setVisibility(View.VISIBLE);
      mProgressBar.setVisibility(View.GONE);
      mMarkerView.setup(EntryType.FEEDING, dates, mGraphType);
      if (!xVals.isEmpty() && !yVals.isEmpty()) {
        mChart.setData(bd);
        if (mGraphType == FeedingGraphType.FEEDING_TIME) {
          // Only the time chart gets the hours formatter; other types keep whatever axis formatter
          // they already have.
          mChart.getAxisLeft().setValueFormatter(mLeftAxisTimeFormatter);
        }
        Legend legend = mChart.getLegend();
        legend.setForm(Legend.LegendForm.SQUARE);
        legend.setPosition(Legend.LegendPosition.RIGHT_OF_CHART_INSIDE);

        legend.setTypeface(Typeface.createFromAsset(getAssets(), HBFont.GOTHAMRND_MEDIUM.getFileName()));

        mChart.setScaleMinima(0f, 0f);
        mChart.animateXY(ANIMATION_DURATION, ANIMATION_DURATION);
      }
    }
  }

  @Override
  protected int getContentView() {
    return R.layout.activity_bar_graph;
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Registered only while started, so a logout event is handled only while this screen is
    // visible.
    HBEventBus.getInstance().register(this);
  }

  @Subscribe
  public void onLogout(LogOutEvent logOutEvent) {
    new LogOutTask(this, getFragmentManager()).execute();
  }

  @Override
  protected void onStop() {
    super.onStop();
    HBEventBus.getInstance().unregister(this);
  }
}
