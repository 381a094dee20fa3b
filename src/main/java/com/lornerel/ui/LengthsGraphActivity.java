/*
 * Shows a line chart of the current baby's recorded lengths, drawn over 25th and 75th percentile
 * curves for the measured age range. onCreate logs an analytics event, prepares the chart,
 * captures the preferred unit and starts a loader. LengthLoader queries the lengths and percentile
 * tables off the main thread and returns a SparseArray holding the chart data, the shared date
 * list and the raw lengths; onLoadFinished styles the chart and hands it that data. The date list
 * is the x axis: each entry's x index is a position in it. Log-out events are received only
 * between onResume and onPause.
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
import com.github.mikephil.charting.data.BarEntry;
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
import com.lornerel.dao.Length;
import com.lornerel.dao.LengthDao;
import com.lornerel.dao.PercentileDataBase;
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
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class LengthsGraphActivity extends GraphActivity implements YAxisValueFormatter, LoaderManager
        .LoaderCallbacks<SparseArray<Object>> {
    // data indexes
    private static final int LENGTHS = 0;
    /**
     * Keys into the SparseArray that LengthLoader fills and onLoadFinished reads back.
     */
    private static final int DATES = 1;
    private static final int DATA = 2;

    /**
     * The date travels as epoch milliseconds under "showing_date"; onCreate falls back to the
     * current time when the extra is absent.
     */
    public static Intent makeIntent(Context context, long date) {
        Intent intent = new Intent(context, LengthsGraphActivity.class);
        intent.putExtra("showing_date", date);
        return intent;
    }

    @BindView(R.id.graph) LineChart mChart;

    private Date mShowingDate;
    private UnitOfMeasure mPreferredUnit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String source = "Stats Page";
        String target = "Length";

        List<Map.Entry<String, String>> params = new LinkedList<>();
        params.add(new AbstractMap.SimpleEntry<>("Source", source));
        params.add(new AbstractMap.SimpleEntry<>("Target", target));
        HBAnalyticsUtil.logEvent("Stats", params);

        init(mChart);

        // The unit is read once and handed to the loader, which keeps the value it was constructed
        // with.
        mPreferredUnit = HBPreferences.INSTANCE.getPreferredUnit();

        mShowingDate = new Date(getIntent().getLongExtra("showing_date", DateUtil.now().getTime()));

        // The activity's hashCode serves as the loader id; initLoader reuses a loader already
        // registered under that id rather than creating a new one.
        getLoaderManager().initLoader(hashCode(), null, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Otto delivers @Subscribe events only to registered objects, so onLogout can fire only
        // while the activity is resumed; the matching unregister in onPause keeps the calls
        // paired.
        HBEventBus.getInstance().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        HBEventBus.getInstance().unregister(this);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_line_graph;
    }

    @Override
    public String getFormattedValue(float value, YAxis yAxis) {
        // Left-axis labels get one decimal with banker's rounding: 52.25f is exact in binary, so
        // it becomes "52.2", while 52.75f becomes "52.8".
        return new BigDecimal(value).setScale(1, RoundingMode.HALF_EVEN).toPlainString();
    }


    @Override
    public Loader<SparseArray<Object>> onCreateLoader(int id, Bundle args) {
        return new LengthLoader(this, mPreferredUnit);
    }

    @Override
    public void onLoadFinished(Loader<SparseArray<Object>> loader, SparseArray<Object> data) {
        // The loader puts DATES and DATA even after a caught exception, so both keys are always
        // present; DATA holds zero to three data sets.
        ArrayList<Date> dates = (ArrayList<Date>) data.get(DATES);
        LineData lengthData = (LineData) data.get(DATA);

        // The info paint draws the no-data message; just below, the plain no-data text is blanked
        // and the empty-lengths string is used as its description.
        Paint xLabelPaint = new Paint(Paint.LINEAR_TEXT_FLAG);
        xLabelPaint.setTextAlign(Paint.Align.CENTER);
        xLabelPaint.setTextSize(Utils.convertDpToPixel(16));
        xLabelPaint.setColor(getResources().getColor(R.color.btn_gray));
        xLabelPaint.setTypeface(TypefaceUtils.load(getAssets(), getString(R.string.gotham_rnd_book)));
        mChart.setPaint(xLabelPaint, Chart.PAINT_INFO);

        mChart.setNoDataText("");
        mChart.setNoDataTextDescription(getString(R.string.empty_lengths));

        mChart.getAxisLeft().setValueFormatter(this);

        // The marker view gets the same dates list whose positions the entries use as x indices.
        mMarkerView.setup(EntryType.LENGTH, dates);

        mProgressBar.setVisibility(View.GONE);
        mChart.setVisibility(View.VISIBLE);
        mChart.setData(lengthData);

        Legend legend = mChart.getLegend();
        legend.setForm(Legend.LegendForm.SQUARE);
        legend.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
        legend.setTypeface(TypefaceUtils.load(getAssets(), getString(R.string.gotham_rnd_medium)));

        mChart.setScaleMinima(0f, 0f);
        mChart.animateXY(ANIMATION_DURATION, ANIMATION_DURATION);
    }

    @Override
    public void onLoaderReset(Loader<SparseArray<Object>> loader) {

    }

    @Subscribe
    public void onLogout(LogOutEvent logOutEvent) {
        new LogOutTask(this, getFragmentManager()).execute();
    }

    /**
     * Builds the chart data on a background thread; resources are read through getContext() and
     * all stored values are converted from metric to the unit captured at construction.
     */
    private static class LengthLoader extends HBAsyncTaskLoader<SparseArray<Object>> {
        private UnitOfMeasure mPreferredUnit;

        public LengthLoader(Context context, UnitOfMeasure preferredUnit) {
            super(context);
            mPreferredUnit = preferredUnit;
        }

        @Override
        public SparseArray<Object> loadInBackground() {
            ArrayList<Date> dates = new ArrayList<>();
            ArrayList<String> lengthLabels = new ArrayList<>();
            SparseArray<Object> data = new SparseArray<>();
            ArrayList<LineDataSet> dataSets = new ArrayList<>();


            Baby baby = HBPreferences.INSTANCE.getCurrentBaby();
            LengthDao lengthDao = HBDataBase.getInstance().getSession().getLengthDao();
            SQLiteDatabase percDB = PercentileDataBase.getInstance().getReadableDatabase();

            // Only non-deleted lengths for the current baby, oldest first; this ordering makes the
            // first and last elements the earliest and latest measurements used for the percentile
            // range.
            List<Length> lengths = lengthDao.queryBuilder().where(LengthDao.Properties.Deleted.eq(false),
                    LengthDao.Properties.BabyId.eq(baby.getId())).orderAsc(LengthDao.Properties
                    .MeasurementDate)
                    .list();

            try {
                // -1 marks "no measurements". Example: if countDays gives 10 for the first
                // measurement and 40 for the last, the percentile query returns table rows whose
                // day is between 10 and 40 inclusive.
                int minDay = -1;
                if (!lengths.isEmpty()) {
                    minDay = DateUtil.countDays(baby.getBirthDate(), lengths.get(0).getMeasurementDate());
                }
                int maxDay = -1;
                if (!lengths.isEmpty()) {
                    maxDay = DateUtil.countDays(baby.getBirthDate(), lengths.get(lengths.size() - 1).getMeasurementDate());
                }

                // Percentiles are skipped only when both bounds are negative, which covers the
                // empty list. A measurement dated before birth can give a negative minDay with a
                // non-negative maxDay; the query then simply starts below day 0.
                if (minDay >= 0 || maxDay >= 0) {
                    ArrayList<Entry> minPercentileVals = new ArrayList<>();
                    ArrayList<Entry> maxPercentileVals = new ArrayList<>();

                    Cursor percentileCursor = null;
                    try {
                        // Any gender string other than Gender.MALE's toString selects the girl
                        // table. A null gender throws here and is caught by the inner catch.
                        PercentileUtil.PercentileType percType = baby.getGender().equals(Gender.MALE.toString())
                                ? PercentileUtil.PercentileType.LENGTH_BOY : PercentileUtil.PercentileType.LENGTH_GIRL;
                        percentileCursor = percDB.query(percType.mTableName,
                                new String[]{"day", "p25", "p75"}, "day >= ? AND day <= ?", new String[]
                                        {String.valueOf(minDay), String.valueOf(maxDay)}, null, null, "day");
                        // Each row's day offset is added to the birth date; Calendar.add carries
                        // into month and year, so offsets that run past a year end still land on
                        // the correct date.
                        Calendar cal = Calendar.getInstance();
                        while (percentileCursor.moveToNext()) {
                            int day = percentileCursor.getInt(0);
                            Double pct25 = percentileCursor.getDouble(1);
                            Double pct75 = percentileCursor.getDouble(2);

                            cal.setTime(baby.getBirthDate());
                            cal.add(Calendar.DAY_OF_YEAR, day);
                            Date date = DateUtil.getDay(cal.getTime());

                            String dateStr = sXLabelFormat.format(date);

                            dates.add(date);
                            lengthLabels.add(dateStr);

                            // Percentile values are converted from metric to the preferred unit;
                            // the x index is the first position of this row's date in dates.
                            Entry minVal = new Entry((float) UnitConversionUtil.convertLength(pct25,
                                    UnitOfMeasure.metric, mPreferredUnit), dates.indexOf
                                    (date));
                            Entry maxVal = new Entry((float) UnitConversionUtil.convertLength(pct75,
                                    UnitOfMeasure.metric, mPreferredUnit), dates.indexOf
                                    (date));

                            minPercentileVals.add(minVal);
                            maxPercentileVals.add(maxVal);
                        }

                        // The percentile sets are built only after the whole cursor is read. An
                        // exception mid-loop therefore adds no percentile lines, though the dates
                        // and labels already appended remain. With circles, values and
                        // highlighting off, tapping never highlights a percentile point.
                        LineDataSet minPercentileSet = new LineDataSet(minPercentileVals, "25th");
                        minPercentileSet.setCircleSize(0);
                        minPercentileSet.setDrawValues(false);
                        minPercentileSet.setHighlightEnabled(false);
                        minPercentileSet.setColor(getContext().getResources().getColor(R.color.heliotrope));
                        minPercentileSet.setLineWidth(getContext().getResources().getDimension(R.dimen.stroke));
                        minPercentileSet.setFillColor(getContext().getResources().getColor(R.color.heliotrope));
                        minPercentileSet.setCircleColor(getContext().getResources().getColor(R.color.heliotrope));


                        LineDataSet maxPercentileSet = new LineDataSet(maxPercentileVals, "75th");
                        maxPercentileSet.setCircleSize(0);
                        maxPercentileSet.setDrawValues(false);
                        maxPercentileSet.setHighlightEnabled(false);
                        maxPercentileSet.setColor(getContext().getResources().getColor(R.color.light_green));
                        maxPercentileSet.setLineWidth(getContext().getResources().getDimension(R.dimen.stroke));
                        maxPercentileSet.setFillColor(getContext().getResources().getColor(R.color.light_green));
                        maxPercentileSet.setCircleColor(getContext().getResources().getColor(R.color.light_green));

                        dataSets.add(minPercentileSet);
                        dataSets.add(maxPercentileSet);
                    } catch (Exception e) {
                        HBAnalyticsUtil.logException(e);
                    } finally {
                        // The cursor is closed on both the success and the failure paths; it stays
                        // null if the query itself threw.
                        if (percentileCursor != null) {
                            percentileCursor.close();
                        }
                    }
                }

                ArrayList<Entry> lengthEntries = new ArrayList<>();
                // A measurement reuses an existing x index when its normalised date equals one
                // from the percentile pass (Date.equals). Otherwise the date is appended and takes
                // the next index. Labels are de-duplicated separately by their formatted string.
                for (Length length : lengths) {
                    Date date = DateUtil.getDay(length.getMeasurementDate());
                    String dateStr = sXLabelFormat.format(date);

                    if (!dates.contains(date))
                        dates.add(date);
                    if (!lengthLabels.contains(dateStr))
                        lengthLabels.add(dateStr);

                    Double lengthValue = length.getLength();
                    lengthEntries.add(new BarEntry((float) UnitConversionUtil.convertLength(lengthValue,
                            UnitOfMeasure.metric, mPreferredUnit), dates.indexOf(date)));
                }

                String title;
                // Any unit other than imperial gets the centimetres title.
                if (mPreferredUnit == UnitOfMeasure.imperial) {
                    title = getContext().getString(R.string.inches_title);
                } else {
                    title = getContext().getString(R.string.centimeters_title);
                }

                LineDataSet lengthsDataSet = new LineDataSet(lengthEntries, title);
                lengthsDataSet.setDrawValues(false);
                lengthsDataSet.setColor(getContext().getResources().getColor(R.color.kournikova));
                lengthsDataSet.setLineWidth(getContext().getResources().getDimension(R.dimen.stroke));
                lengthsDataSet.setFillColor(getContext().getResources().getColor(R.color.kournikova));
                lengthsDataSet.setCircleColor(getContext().getResources().getColor(R.color.kournikova));
                lengthsDataSet.setCircleSize(getContext().getResources().getDimension(R.dimen.dp_radius));

                dataSets.add(lengthsDataSet);
            } catch (Exception e) {
                HBAnalyticsUtil.logException(e);
            }

            // Labels and data sets are paired here: each entry's x index selects the label at the
            // same position in lengthLabels.
            data.put(DATA, new LineData(lengthLabels, dataSets));
            data.put(LENGTHS, lengths);
            data.put(DATES, dates);

            return data;
        }
    }
}
