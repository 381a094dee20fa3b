/*
 * Charts how many diapers the current baby had each day as a bar graph. onCreate logs an analytics
 * event and starts DataLoader, which queries non-deleted diapers oldest first on a background
 * thread. Its onPostExecute runs on the main thread, after onCreate has already called init on the
 * chart. It groups the diapers into per-day counts and hands bars, labels and days to the chart
 * and its marker view. Logout events are handled only between onStart and onStop.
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
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.lornerel.HBFont;
import com.lornerel.HBPreferences;
import com.lornerel.R;
import com.lornerel.dao.Baby;
import com.lornerel.dao.Diaper;
import com.lornerel.dao.DiaperDao;
import com.lornerel.dao.HBDataBase;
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

public class DiapersGraphActivity extends GraphActivity {

    @BindView(R.id.graph) BarChart mChart;

    /**
     * The list screen passes the date it is showing here as epoch milliseconds; DataLoader reads
     * it back under the same key.
     */
    public static final Intent makeIntent(Context context, long showingDate) {
        Intent intent = new Intent(context, DiapersGraphActivity.class);
        intent.putExtra("showing_date", showingDate);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		List<Map.Entry<String, String>> params = new LinkedList<>();
		params.add(new AbstractMap.SimpleEntry<>("Target", "Diapers per Day"));
		params.add(new AbstractMap.SimpleEntry<>("Source", "Stats Page"));
		HBAnalyticsUtil.logEvent("Stats", params);
		// onPostExecute is posted to the main thread, so it cannot run before init below has
		// finished.
		new DataLoader().execute();
        init(mChart);
    }

    @Override
    protected void onStart() {
        super.onStart();
        HBEventBus.getInstance().register(this);
    }

    @Subscribe
    public void onLogout(LogOutEvent event) {
        // A logout event while this screen is visible runs the logout task with this activity and
        // its fragment manager.
        new LogOutTask(this, getFragmentManager()).execute();
    }

    @Override
    protected void onStop() {
        super.onStop();
        HBEventBus.getInstance().unregister(this);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_bar_graph;
    }

    private class DataLoader extends AsyncTask<Void, Void, List<Diaper>> {

        @Override
        protected List<Diaper> doInBackground(Void... params) {
            // Uses the baby stored in preferences, not one passed in the intent.
            Baby baby = HBPreferences.INSTANCE.getCurrentBaby();
            // Ascending date order is required: the grouping loop in onPostExecute treats every
            // change of day as the end of the previous day's count.
            return HBDataBase.getInstance().getSession().getDiaperDao().queryBuilder()
                    .where(DiaperDao.Properties.Deleted.eq(false), DiaperDao.Properties.BabyId.eq(baby.getId()))
                    .orderAsc(DiaperDao.Properties.DiaperDate).list();
        }

        @Override
        protected void onPostExecute(List<Diaper> list) {
            super.onPostExecute(list);
            Iterator<Diaper> iterator = list.iterator();
            Float sum = 0f;
            Date intermediateDay = null;
            ArrayList<String> xLabels = new ArrayList();
            ArrayList<BarEntry> barEntries = new ArrayList();
            ArrayList<Date> days = new ArrayList();
            // The date passed to makeIntent, or the current time when the extra is missing.
            Date date = new Date(getIntent().getLongExtra("showing_date", DateUtil.now().getTime()));
            // Count diapers per day; the list is sorted by date, so each day change closes a bar
            while (iterator.hasNext()) {
                Diaper diaper = iterator.next();
                // The first diaper opens the first day and its label; days and xLabels stay
                // parallel, one item per day.
                if (intermediateDay == null) {
                    intermediateDay = DateUtil.getDay(diaper.getDiaperDate());
                    xLabels.add(sXLabelFormat.format(intermediateDay));
                    days.add(intermediateDay);
                }
                if (intermediateDay.equals(DateUtil.getDay(diaper.getDiaperDate()))) {
                    sum += 1;
                    // No day change can follow the last diaper, so its running count becomes the
                    // current day's bar here.
                    if (!iterator.hasNext()) {
                        BarEntry averageBarEntry = new BarEntry(Double.valueOf(sum.doubleValue()).floatValue(), xLabels.size() - 1);
                        if (intermediateDay.before(date)) {

                        }

                        barEntries.add(averageBarEntry);
                    }

                } else {
                    // A new day closes the previous one at that day's label index. Example:
                    // diapers on days A, A, B count 1, then 2; the B diaper adds a bar of 2 at
                    // index 0, then label B at index 1.
                    BarEntry averageBarEntry = new BarEntry(Double.valueOf(sum.doubleValue()).floatValue(), xLabels.size() - 1);
                    if (intermediateDay.before(date)) {

                    }
                    barEntries.add(averageBarEntry);
                    intermediateDay = DateUtil.getDay(diaper.getDiaperDate());
                    xLabels.add(sXLabelFormat.format(intermediateDay));
                    days.add(intermediateDay);
                    if (!iterator.hasNext()) {
                        // If the new day's diaper is the last one, that day has exactly one
                        // diaper, giving the bar of 1 at index 1 in the example above.
                        BarEntry averageBarEntry2 = new BarEntry(Double.valueOf(1.0d).floatValue(), xLabels.size() - 1);
                        if (intermediateDay.before(date)) {

                        }

                        barEntries.add(averageBarEntry2);
                    }
                    // Starts the new day's count at 1 for the diaper that opened it.
                    sum = 1f;
                }
            }

            // An empty query leaves no bars and no labels, so the chart receives empty data.
            BarDataSet dataSet = new BarDataSet(barEntries, DiapersGraphActivity.this.getString(R.string.num_diapers));
            dataSet.setColor(getResources().getColor(R.color.cornflower_blue));
            dataSet.setBarSpacePercent(15f);
            dataSet.setDrawValues(false);

            // Bars refer to labels by index, and days holds the same dates in the same order for
            // the marker view.
            BarData barData = new BarData(xLabels, dataSet);

            mMarkerView.setup(EntryType.DIAPER, days);

            // The progress indicator is hidden and the chart shown only once the data has been
            // set.
            mProgressBar.setVisibility(View.GONE);
            mChart.setData(barData);
            Legend legend = mChart.getLegend();
            legend.setForm(Legend.LegendForm.SQUARE);
            legend.setPosition(Legend.LegendPosition.RIGHT_OF_CHART_INSIDE);
            legend.setTypeface(Typeface.createFromAsset(DiapersGraphActivity.this.getAssets(), HBFont.GOTHAMRND_MEDIUM.getFileName()));
            mChart.setVisibility(View.VISIBLE);
            mChart.setScaleMinima(0f, 0f);
            mChart.animateXY(ANIMATION_DURATION, ANIMATION_DURATION);
        }
    }
}
