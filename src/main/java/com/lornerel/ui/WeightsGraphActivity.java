/*
 * Shows a line chart of the current baby's recorded weights alongside 25th and 75th percentile
 * curves. onCreate reads the preferred unit and starts a loader. The nested loader queries stored
 * weights and the percentile table in the background. It packs the chart data, the day list and
 * the raw weights into a SparseArray keyed by the constants below. onLoadFinished then styles the
 * chart, hands the day list to the marker view and sets the data, while getFormattedValue turns y
 * values into axis labels in the preferred unit.
 */
package com.lornerel.ui;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;

import butterknife.BindView;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.utils.Utils;
import com.lornerel.HBPreferences;
import com.lornerel.R;
import com.lornerel.content.loader.HBAsyncTaskLoader;
import com.lornerel.dao.Baby;
import com.lornerel.dao.HBDataBase;
import com.lornerel.dao.PercentileDataBase;
import com.lornerel.dao.Weight;
import com.lornerel.dao.WeightDao;
import com.lornerel.event.HBEventBus;
import com.lornerel.event.system.LogOutEvent;
import com.lornerel.model.EntryType;
import com.lornerel.model.Gender;
import com.lornerel.model.UnitOfMeasure;
import com.lornerel.session.LogOutTask;
import com.lornerel.util.DateUtil;
import com.lornerel.util.HBAnalyticsUtil;
import com.lornerel.util.PercentileUtil;
import com.lornerel.util.UnitConversionUtil;
import com.squareup.otto.Subscribe;

import io.github.inflationx.calligraphy3.TypefaceUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class WeightsGraphActivity extends GraphActivity implements YAxisValueFormatter,
        LoaderManager.LoaderCallbacks<SparseArray<Object>> {

    /**
     * Keys of the SparseArray that the loader returns: WEIGHTS holds the raw Weight list, DATES
     * the sorted day list and DATA the assembled LineData.
     */
    private static final int WEIGHTS = 0;
    private static final int DATES = 1;
    private static final int DATA = 2;

    /**
     * The date travels as epoch milliseconds under "showing_date", the same key onCreate reads
     * back, falling back to the current time when the extra is absent.
     */
    public static Intent makeIntent(Context context, long showingDate) {
        Intent intent = new Intent(context, WeightsGraphActivity.class);
        intent.putExtra("showing_date", showingDate);
        return intent;
    }

    @BindView(R.id.graph)
    LineChart mChart;

    private UnitOfMeasure mPreferredUnit;
    private Date mShowingDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        List <AbstractMap.SimpleEntry <String, String>> analyticDetails = new LinkedList <>();
        analyticDetails.add(new AbstractMap.SimpleEntry <>("Source", "Stats Page"));
        analyticDetails.add(new AbstractMap.SimpleEntry <>("Target", "Weight"));
        HBAnalyticsUtil.logEvent("Stats", analyticDetails);

        init(mChart);

        // The unit is read once here and passed to the loader in onCreateLoader, so the loader
        // converts values into the same unit that getFormattedValue later labels.
        mPreferredUnit = HBPreferences.INSTANCE.getPreferredUnit();
        mShowingDate = new Date(getIntent().getLongExtra("showing_date", DateUtil.now()
                .getTime()));

        // The activity's hashCode serves as the loader id; initLoader calls onCreateLoader for it
        // and delivers the result to onLoadFinished on the main thread.
        getLoaderManager().initLoader(hashCode(), null, this);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_line_graph;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration is paired with the unregister in onPause, so onLogout only receives events
        // while the activity is resumed.
        HBEventBus.getInstance().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        HBEventBus.getInstance().unregister(this);
    }

    @Override
    public String getFormattedValue(float value, YAxis yAxis) {
        switch (mPreferredUnit) {
            case metric: {
                // Divides by 1000 and keeps one decimal with HALF_EVEN: 3250 gives 3.25, which
                // rounds to 3.2.
                return String.valueOf(new BigDecimal(value / 1000).setScale(1, RoundingMode
                        .HALF_EVEN).floatValue());
            }
            case imperial: {
                // Divides by 16 and truncates to one decimal with FLOOR: 125 gives 7.8125 and
                // prints 7.8, and toPlainString avoids exponent notation.
                return new BigDecimal(value / 16).setScale(1, RoundingMode.FLOOR).toPlainString();
            }
            default: {
                // Any other unit prints the raw value unchanged.
                return String.valueOf(value);
            }
        }
    }

    @Override
    public Loader<SparseArray<Object>> onCreateLoader(int id, Bundle args) {
        // The loader converts every value itself, so it gets the unit captured in onCreate.
        return new WeightLoader(this, mPreferredUnit);
    }

    @Override
    public void onLoadFinished(Loader<SparseArray<Object>> loader,
            SparseArray<Object> data) {
        // These casts match what loadInBackground stores: DATES is copied into an ArrayList there,
        // and DATA is always a LineData, even when it holds no data sets.
        ArrayList<Date> days = (ArrayList<Date>) data.get(DATES);
        LineData weightData = (LineData) data.get(DATA);
        Paint paint = new Paint(Paint.LINEAR_TEXT_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(Utils.convertDpToPixel(16f));
        paint.setColor(getResources().getColor(R.color.btn_gray));
        paint.setTypeface(TypefaceUtils.load(getAssets(), getString(R.string.gotham_rnd_book)));
        // The info paint styles the chart's no-data text, which is blank here while the
        // description carries the empty_weights string.
        mChart.setPaint(paint, Chart.PAINT_INFO);
        mChart.setNoDataText("");
        mChart.setNoDataTextDescription(getString(R.string.empty_weights));
        mChart.getAxisLeft().setValueFormatter(this);
        // The marker view gets the same sorted day list whose index i labels x position i.
        mMarkerView.setup(EntryType.WEIGHT, days);
        // The progress bar gives way to the chart only once loaded data has arrived.
        mProgressBar.setVisibility(View.GONE);
        mChart.setVisibility(View.VISIBLE);
        mChart.setData(weightData);
        Legend legend = mChart.getLegend();
        legend.setForm(Legend.LegendForm.SQUARE);
        legend.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
        legend.setTypeface(TypefaceUtils.load(getAssets(), getString(R.string.gotham_rnd_medium)));
        mChart.setScaleMinima(0, 0);
        mChart.animateXY(ANIMATION_DURATION, ANIMATION_DURATION);
    }

    @Override
    public void onLoaderReset(Loader<SparseArray<Object>> loader) {
    }

    @Subscribe
    public void onLogout(LogOutEvent event) {
        // Each LogOutEvent received starts a new LogOutTask with this activity's fragment manager.
        new LogOutTask(this, getFragmentManager()).execute();
    }

    /**
     * Declared static, so it holds no implicit reference to the activity; it reaches resources
     * only through getContext().
     */
    private static class WeightLoader extends HBAsyncTaskLoader<SparseArray<Object>> {

        private UnitOfMeasure mPreferredUnit;

        public WeightLoader(Context context, UnitOfMeasure preferredUnit) {
            super(context);
            mPreferredUnit = preferredUnit;
        }

        @Override
        public SparseArray<Object> loadInBackground() {
            ArrayList<String> values = new ArrayList<>();
            List<Date> days = new LinkedList<>();
            List<Entry> percentile25 = new ArrayList<>();
            List<Entry> percentile75 = new ArrayList<>();
            List<Integer> offsets = new LinkedList<>();
            SparseArray<Object> results = new SparseArray<>();
            SparseArray<Double> percentiles25 = new SparseArray<>();
            SparseArray<Double> percentiles75 = new SparseArray<>();
            SparseArray<Double> weights = new SparseArray<>();
            List dataSets = new ArrayList<>();
            Baby baby = HBPreferences.INSTANCE.getCurrentBaby();
            WeightDao weightDao = HBDataBase.getInstance().getSession().getWeightDao();
            SQLiteDatabase percentileDb = PercentileDataBase.getInstance().getReadableDatabase();

            // Oldest first: this makes the first and last elements the ends of the percentile
            // range below, and lets a later weighing on the same day overwrite an earlier one in
            // weights.
            List<Weight> weightsList = weightDao.queryBuilder()
                    .where(WeightDao.Properties.Deleted.eq(false),
                            WeightDao.Properties.BabyId.eq(baby.getId()))
                    .orderAsc(WeightDao.Properties.MeasurementTime)
                    .list();

            try {
                List<Entry> data = new ArrayList<>();
                for (Weight weight : weightsList) {
                    Date day = DateUtil.getDay(weight.getMeasurementTime());
                    int key = DateUtil.countDays(baby.getBirthDate(), day);
                    // A day with two weighings is added once to both days and offsets, and
                    // weights keeps one value for that day.
                    if (!days.contains(day)) {
                        days.add(day);
                    }
                    if (!offsets.contains(key)) {
                        offsets.add(key);
                    }
                    weights.put(key, UnitConversionUtil.convertWeight(weight.getWeight(),
                            weight.getManualEntry(), UnitOfMeasure.metric, mPreferredUnit));
                }

                // An empty history gives -1 for both ends, which skips the percentile query;
                // otherwise the query spans the offsets of the first through the last weighing.
                int start = weightsList.isEmpty() ? -1 : DateUtil.countDays(baby.getBirthDate(),
                        weightsList.get(0).getMeasurementTime());
                int end = weightsList.isEmpty() ? -1 : DateUtil.countDays(baby.getBirthDate(),
                        weightsList.get(weightsList.size() - 1).getMeasurementTime());
                if (start >= 0 || end >= 0) {
                    Cursor cursor = null;
                    try {
                        String whereClause = "day >= ? AND day <= ?";
                        String[] args = {String.valueOf(start), String.valueOf(end)};
                        // Any gender string other than MALE selects the girl table.
                        PercentileUtil.PercentileType type = baby.getGender().equals(Gender.MALE.toString())
                                ? PercentileUtil.PercentileType.WEIGHT_BOY
                                : PercentileUtil.PercentileType.WEIGHT_GIRL;
                        cursor = percentileDb.query(type.mTableName, new String[]{"day",
                                "p25", "p75"}, whereClause, args, null, null, "day");
                        Calendar date = Calendar.getInstance();
                        while (cursor.moveToNext()) {
                            int dayCount = cursor.getInt(0);
                            // percentile table values are in kilograms
                            Double p25 = cursor.getDouble(1) * 1000;
                            Double p75 = cursor.getDouble(2) * 1000;
                            date.setTime(baby.getBirthDate());
                            date.add(Calendar.DAY_OF_YEAR, dayCount);
                            Date calendarDate = DateUtil.getDay(date.getTime());
                            // Percentile days that have no weighing are added to both offsets and
                            // days, so the curves get x positions of their own.
                            if (!offsets.contains(dayCount)) {
                                offsets.add(dayCount);
                            }
                            if (!days.contains(calendarDate)) {
                                days.add(calendarDate);
                            }
                            // Percentiles are converted with the manual flag set to true, while
                            // weighings pass their own stored flag.
                            percentiles25.put(dayCount, UnitConversionUtil.convertWeight(p25,
                                    true, UnitOfMeasure.metric, mPreferredUnit));
                            percentiles75.put(dayCount, UnitConversionUtil.convertWeight(p75,
                                    true, UnitOfMeasure.metric, mPreferredUnit));
                        }
                    } catch (Exception e) {
                        HBAnalyticsUtil.logException(e);
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }

                // Both lists are sorted ascending so that the i-th offset and the i-th day name
                // the same date, with later days at higher x indexes.
                Collections.sort(offsets, new Comparator<Integer>() {
                    @Override
                    public int compare(Integer object1, Integer object2) {
                        return object1.compareTo(object2);
                    }
                });

                Collections.sort(days, new Comparator<Date>() {
                    @Override
                    public int compare(Date object1, Date object2) {
                        return object1.compareTo(object2);
                    }
                });
                // With weighings on offsets 3 and 10 and percentile rows for 3 through 10, offsets
                // hold 3 to 10 and x runs 0 to 7: the percentile entries fill every index and the
                // weight entries sit at 0 and 7. A series gets an entry only where its map has a
                // value, so it may skip indexes.
                for (int i = 0; i < offsets.size(); i++) {
                    Integer offset = offsets.get(i);
                    if (i < days.size()) {
                        Date currentDate = days.get(i);
                        values.add(sXLabelFormat.format(currentDate));

                        Double p25 = percentiles25.get(offset);
                        if (p25 != null) {
                            percentile25.add(new Entry(p25.floatValue(), i));
                        }

                        Double weight = weights.get(offset);
                        if (weight != null) {
                            data.add(new Entry(weight.floatValue(), i));
                        }

                        Double p75 = percentiles75.get(offset);
                        if (p75 != null) {
                            percentile75.add(new Entry(p75.floatValue(), i));
                        }
                    } else {
                        HBAnalyticsUtil.logException(new RuntimeException("Unable to load all " +
                                "days"));
                    }
                }

                // Data sets are added in the order 75th, weights, 25th, each only when it has
                // entries; percentile lines have no circles and no highlighting, so only weight
                // points react to selection.
                if (!percentile75.isEmpty()) {
                    LineDataSet dataSet = new LineDataSet(percentile75, "75th");
                    dataSet.setCircleSize(0f);
                    dataSet.setDrawValues(false);
                    dataSet.setHighlightEnabled(false);
                    dataSet.setColor(getContext().getResources().getColor(R.color.light_green));
                    dataSet.setLineWidth(getContext().getResources().getDimension(R.dimen.stroke));
                    dataSet.setFillColor(getContext().getResources().getColor(R.color
                            .light_green));
                    dataSet.setCircleColor(getContext().getResources().getColor(R.color
                            .light_green));
                    dataSets.add(dataSet);
                }

                if (!data.isEmpty()) {
                    // The weight series title follows the unit: pounds for imperial, kilograms for
                    // anything else.
                    String title = mPreferredUnit == UnitOfMeasure.imperial ? getContext()
                            .getString(R.string.pounds_title) : getContext().getString(R.string
                            .kilograms_title);
                    LineDataSet dataSet = new LineDataSet(data, title);
                    dataSet.setDrawValues(false);
                    dataSet.setLineWidth(getContext().getResources().getDimension(R.dimen.stroke));
                    dataSet.setColor(getContext().getResources().getColor(R.color
                            .medium_turquoise));
                    dataSet.setCircleSize(getContext().getResources().getDimension(R.dimen
                            .dp_radius));
                    dataSet.setFillColor(getContext().getResources().getColor(R.color
                            .medium_turquoise));
                    dataSet.setCircleColor(getContext().getResources().getColor(R.color
                            .medium_turquoise));
                    dataSets.add(dataSet);
                }

                if (!percentile25.isEmpty()) {
                    LineDataSet dataSet = new LineDataSet(percentile25, "25th");
                    dataSet.setCircleSize(0f);
                    dataSet.setDrawValues(false);
                    dataSet.setHighlightEnabled(false);
                    dataSet.setColor(getContext().getResources().getColor(R.color.heliotrope));
                    dataSet.setLineWidth(getContext().getResources().getDimension(R.dimen.stroke));
                    dataSet.setFillColor(getContext().getResources().getColor(R.color.heliotrope));
                    dataSet.setCircleColor(getContext().getResources().getColor(R.color.heliotrope));
                    dataSets.add(dataSet);
                }
            } catch (Exception e) {
                HBAnalyticsUtil.logException(e);
            }

            // values holds one sXLabelFormat label per x index, matching the entries' x positions.
            results.put(DATA, new LineData(values, dataSets));
            // Copied into an ArrayList because onLoadFinished casts DATES to that type.
            results.put(DATES, new ArrayList<>(days));
            results.put(WEIGHTS, weightsList);
            return results;
        }
    }
}
