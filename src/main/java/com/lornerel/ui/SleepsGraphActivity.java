/*
 * Shows the current baby's non-deleted sleeps as a bar chart with one bar per calendar day. Each
 * bar is either total sleep time or number of sleeps, depending on the graph type passed in the
 * launch intent. onCreate reads that type, sets the title, logs an analytics event, starts
 * DataLoader and configures the chart through the parent's init. DataLoader queries the database
 * off the main thread, then groups the sorted sleeps by day in onPostExecute and hands the bars,
 * day labels and dates to the chart and marker view. While started, the activity listens on the
 * event bus for logout and runs LogOutTask.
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
import com.lornerel.dao.HBDataBase;
import com.lornerel.dao.Sleep;
import com.lornerel.dao.SleepDao;
import com.lornerel.event.HBEventBus;
import com.lornerel.event.system.LogOutEvent;
import com.lornerel.model.EntryType;
import com.lornerel.session.LogOutTask;
import com.lornerel.util.DateUtil;
import com.lornerel.util.HBAnalyticsUtil;
import com.squareup.otto.Subscribe;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The activity is its own left-axis label formatter, installed only for SLEEP_AMOUNT graphs.
 */
public class SleepsGraphActivity extends GraphActivity implements YAxisValueFormatter {
    /**
     * SLEEP_AMOUNT sums each day's sleep durations in seconds; NUM_SLEEP counts one per sleep, as
     * getAmount decides.
     */
    public enum SleepGraphType {
        SLEEP_AMOUNT, NUM_SLEEP
    }

    private static final String TAG = SleepsGraphActivity.class.getName();

    private static final String GRAPH_TYPE_EXTRA = TAG + ".graph_type";

    /**
     * Bind the view
     */
    @BindView(R.id.graph)
    BarChart mChart;

    /**
     * Encoding the specific graph type
     */
    private SleepGraphType mGraphType;

    /**
     * Creates the intent for launching this activity
     */
    public static final Intent makeIntent(Context context, long showingDate, SleepGraphType graphType) {
        Intent intent = new Intent(context, SleepsGraphActivity.class);
        // Read back in onPostExecute, which falls back to the current time when this extra is
        // absent.
        intent.putExtra("showing_date", showingDate);
        intent.putExtra(GRAPH_TYPE_EXTRA, graphType);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Grab the type
        Bundle extras = getIntent().getExtras();
        // The graph type must be present, since the switch below dereferences it; makeIntent
        // always supplies it.
        mGraphType = (SleepGraphType) extras.getSerializable(GRAPH_TYPE_EXTRA);

        Map.Entry source = new AbstractMap.SimpleEntry("Source", "Stats Page");
        List<Map.Entry<String, ?>> map = new LinkedList<>();
        map.add(source);
        switch (mGraphType) {
            case SLEEP_AMOUNT:
                this.setTitle(R.string.amount_sleep_chart);
                map.add(new AbstractMap.SimpleEntry<String, String>("Target", "Amount of Sleep"));
                break;
            case NUM_SLEEP:
                this.setTitle(R.string.num_sleep_chart);
                map.add(new AbstractMap.SimpleEntry<String, String>("Target", "Number of Sleeps"));
                break;
        }
        HBAnalyticsUtil.logEvent("Stats", map);

        // onPostExecute runs on the main thread only after onCreate returns, so init has
        // configured mChart before any data is set.
        new DataLoader().execute();

        init(mChart);
    }

    @Override
    public String getFormattedValue(float value, YAxis yAxis) {
        // Values are seconds; they become whole minutes, truncated, so 5430 seconds (90.5 minutes)
        // shows as 90.
        long minutes = TimeUnit.SECONDS.toMinutes(Float.valueOf(value).longValue());
        return String.valueOf(minutes);
    }

    /**
     * Start the event bus registration
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so logout events reach this activity only while it
        // is started.
        HBEventBus.getInstance().register(this);
    }

    /**
     * Listener for log out event
     */
    @Subscribe
    public void onLogout(LogOutEvent event) {
        (new LogOutTask(this, this.getFragmentManager())).execute();
    }

    /**
     * Stop the event bus registration
     */
    @Override
    protected void onStop() {
        super.onStop();
        HBEventBus.getInstance().unregister(this);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_bar_graph;
    }

    private class DataLoader extends AsyncTask<Void, Void, List<Sleep>> {

        @Override
        protected List<Sleep> doInBackground(Void... voids) {
            // Ascending start-time order matters: onPostExecute groups sleeps by day correctly
            // only when same-day records are adjacent.
            Baby currentBaby = HBPreferences.INSTANCE.getCurrentBaby();
            return HBDataBase.getInstance().getSession()
                    .getSleepDao()
                    .queryBuilder()
                    .where(SleepDao.Properties.Deleted.eq(false),
                            SleepDao.Properties.BabyId.eq(currentBaby.getId()))
                    .orderAsc(SleepDao.Properties.StartTime)
                    .list();
        }

        @Override
        protected void onPostExecute(List<Sleep> sleeps) {
            super.onPostExecute(sleeps);
            // Walks the sleeps once, keeping the current day and its running sum; a bar is emitted
            // when the day changes or the last sleep is reached. For NUM_SLEEP with two Monday
            // sleeps and one Tuesday sleep, this yields labels [Mon, Tue] and bars of 2 at index 0
            // and 1 at index 1. Days with no sleeps get no label or bar, and an empty list leaves
            // both lists empty.
            Iterator<Sleep> sleepIterator = sleeps.iterator();
            ArrayList<Date> displayedDates = new ArrayList<>();
            List<String> xVals = new ArrayList<String>();
            List<BarEntry> yVals = new ArrayList<BarEntry>();
            Date day = null;
            long sum = 0;
            Date showingDate = new Date(getIntent().getLongExtra("showing_date", DateUtil.now().getTime()));
            while (sleepIterator.hasNext()) {
                Sleep sleep = sleepIterator.next();
                if (day == null) {
                    day = DateUtil.getDay(sleep.getStartTime());
                    xVals.add(sXLabelFormat.format(day));
                    displayedDates.add(day);
                }

                // Same day as the bar being built: add to its sum, and close the bar if this is
                // the final sleep.
                if (day.equals(DateUtil.getDay(sleep.getStartTime()))) {
                    sum += getAmount(sleep);
                    if (sleepIterator.hasNext() == false) {
                        Float sumItem = Double.valueOf(sum).floatValue();
                        // The x index is the position of the label just added for this day.
                        BarEntry barEntry = new BarEntry(sumItem, xVals.size() - 1);
                        if (day.before(showingDate)) {
                            int currentIdx = xVals.size() - 1;
                            float weight = sumItem;
                        }
                        yVals.add(barEntry); // add one entry to BarChart
                    }
                } else {
                    // The day changed, so the finished day's total is emitted before the new day's
                    // label and sum start.
                    Float sumItem = Double.valueOf(sum).floatValue();
                    BarEntry barEntry = new BarEntry(sumItem, xVals.size() - 1);
                    if (day.before(showingDate)) {
                        int currentIdx = xVals.size() - 1;
                        float weight = sumItem;
                    }
                    yVals.add(barEntry); // add one entry to BarChart
                    day = DateUtil.getDay(sleep.getStartTime());
                    xVals.add(sXLabelFormat.format(day));
                    displayedDates.add(day);

                    sum = 0;
                    sum += getAmount(sleep);

                    // A new day whose only sleep is the last one must be flushed here, or its bar
                    // would be lost.
                    if (sleepIterator.hasNext() == false) {
                        Float sumItem2 = Double.valueOf(sum).floatValue();
                        BarEntry barEntry2 = new BarEntry(sumItem2, xVals.size() - 1);
                        if (day.before(showingDate)) {
                            int currentIdx = xVals.size() - 1;
                            float weight = sumItem2;
                        }
                        yVals.add(barEntry2); // add one entry to BarChart
                    }
                }

            }

            String label = mGraphType == SleepGraphType.SLEEP_AMOUNT ? getString(R.string.minutes_title) : getString(R.string.count_title);
            BarDataSet dataSet = new BarDataSet(yVals, label);
            dataSet.setColor(getResources().getColor(R.color.heliotrope));
            dataSet.setBarSpacePercent(15f);
            dataSet.setDrawValues(false);
            BarData barData = new BarData(xVals, dataSet);
            // Count graphs keep the axis's default formatting; only amounts are shown as minutes.
            if (mGraphType == SleepGraphType.SLEEP_AMOUNT) {
                mChart.getAxisLeft().setValueFormatter(SleepsGraphActivity.this);
            }
            // displayedDates lines up index for index with xVals, so the marker can map a bar's x
            // index back to its day.
            mMarkerView.setup(EntryType.SLEEP, displayedDates, mGraphType);
            mProgressBar.setVisibility(View.GONE);
            mChart.setData(barData);

            Legend l = mChart.getLegend();
            l.setForm(Legend.LegendForm.SQUARE);
            l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART_INSIDE);
            Typeface custom = Typeface.createFromAsset(getAssets(), HBFont.GOTHAMRND_MEDIUM.getFileName());
            l.setTypeface(custom);

            mChart.setVisibility(View.VISIBLE);
            mChart.setScaleMinima(0f, 0f);
            mChart.animateXY(ANIMATION_DURATION, ANIMATION_DURATION);
        }

        /**
         * Returns this sleep's seconds, rounded by DateUtil, for SLEEP_AMOUNT, and 1 for any other
         * type, so that summing counts sleeps.
         */
        private double getAmount(Sleep sleep) {
            double amount = 1;
            switch (mGraphType) {
                case SLEEP_AMOUNT:
                    amount = DateUtil.roundSeconds(sleep.getDurationInSeconds());
                    break;
            }
            return amount;
        }
    }
}
