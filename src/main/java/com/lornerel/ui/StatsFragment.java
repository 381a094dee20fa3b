/*
 * Shows a stats screen for the current baby: the newest weight and length with percentile views,
 * plus daily averages for feedings, sleep and diapers. A background loader reads three records
 * from the database and returns them in a SparseArray keyed 0, 1 and 2. onLoadFinished unpacks
 * that array and fills each TextView, falling back to a smaller placeholder text when a value is
 * missing. Event-bus subscriptions registered in onAttach restart the loader on member, baby,
 * stats, baby-switch and refresh events. Each tappable box opens a graph screen for the date the
 * fragment is showing.
 */
package com.lornerel.ui;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lornerel.R;
import com.lornerel.content.loader.HBAsyncTaskLoader;
import com.lornerel.dao.Baby;
import com.lornerel.dao.HBDataBase;
import com.lornerel.dao.Length;
import com.lornerel.dao.LengthDao;
import com.lornerel.dao.Stats;
import com.lornerel.dao.StatsDao;
import com.lornerel.dao.Weight;
import com.lornerel.dao.WeightDao;
import com.lornerel.event.HBEventBus;
import com.lornerel.event.data.baby.BabyUpdated;
import com.lornerel.event.data.member.MemberUpdated;
import com.lornerel.event.data.refresh.OnRefresh;
import com.lornerel.event.data.stats.StatsReceived;
import com.lornerel.event.system.BabySwitch;
import com.lornerel.model.EntryType;
import com.lornerel.util.DateUtil;
import com.lornerel.util.HBAnalyticsUtil;
import com.lornerel.util.UnitConversionUtil;
import com.lornerel.widget.PercentileView;
import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Implements the loader callbacks itself, so this same instance is passed as the callback to both
 * initLoader and restartLoader.
 */
public class StatsFragment extends MainActivityFragment implements LoaderManager.LoaderCallbacks<SparseArray<Object>> {
    /**
     * Its hashCode doubles as the loader id, so initLoader and restartLoader always address the
     * same loader slot.
     */
    public static final String TAG = StatsFragment.class.getName();

    @BindView(R.id.stats) ScrollView mScrollView;
    @BindView(R.id.weight) TextView mLatestWeight;
    @BindView(R.id.weight_percentile) PercentileView mLatestWeightPercentile;
    @BindView(R.id.length) TextView mLatestLength;
    @BindView(R.id.length_percentile) PercentileView mLatestLengthPercentile;

    @BindView(R.id.f_count_per_day) TextView mAverageNumberOfFeedings;
    @BindView(R.id.f_sum_amount) TextView mAverageAmountPerFeeding;
    @BindView(R.id.time_per_f) TextView mAverageTimePerFeedings;
    @BindView(R.id.num_sleeps) TextView mAverageNumberOfSleep;
    @BindView(R.id.sleep_amount) TextView mAverageAmountOfSleep;
    @BindView(R.id.num_diapers) TextView mAverageNumberOfDiapers;

    public static StatsFragment newInstance() {
        return new StatsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_stats, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Hands the scroll view to the refresh layout inherited from the parent class, tying the
        // pull-to-refresh gesture to this scrollable content.
        mRefreshLayout.addSwipeableChildView(mScrollView);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Starts the loader, or reattaches to an existing one with this id, in which case its last
        // result is delivered again instead of querying anew.
        getLoaderManager().initLoader(TAG.hashCode(), null, this);

        HBAnalyticsUtil.logContentView("Stats");
    }

    @OnClick(R.id.diapers_per_day_box)
    public void onDiapersChartClicked() {
        // Each chart handler passes mShowingDate.getTime(), so the graph screen starts from the
        // date this fragment is showing.
        startActivity(DiapersGraphActivity.makeIntent(getActivity(), mShowingDate.getTime()));
    }

    @OnClick(R.id.amount_per_feeding_box)
    public void onAverageAmountPerFeedingChartClicked() {
        startActivity(FeedingsGraphActivity.makeIntent(getActivity(), mShowingDate.getTime(), FeedingsGraphActivity.FeedingGraphType.FEEDING_AMOUNT));
    }

    @OnClick(R.id.time_per_feeding_box)
    public void onAverageTimePerFeedingChartClicked() {
        startActivity(FeedingsGraphActivity.makeIntent(getActivity(), mShowingDate.getTime(), FeedingsGraphActivity.FeedingGraphType.FEEDING_TIME));
    }

    @OnClick(R.id.feedings_per_day_box)
    public void onAverageNumFeedingPerDayChartClicked() {
        startActivity(FeedingsGraphActivity.makeIntent(getActivity(), mShowingDate.getTime(), FeedingsGraphActivity.FeedingGraphType.NUM_FEEDING));
    }

    @OnClick(R.id.amount_of_sleep_box)
    public void onAverageTimeOfSleepChartClicked() {
        startActivity(SleepsGraphActivity.makeIntent(getActivity(), mShowingDate.getTime(), SleepsGraphActivity.SleepGraphType.SLEEP_AMOUNT));
    }

    @OnClick(R.id.num_sleeps_box)
    public void onAverageNumOfSleepChartClicked() {
        startActivity(SleepsGraphActivity.makeIntent(getActivity(), mShowingDate.getTime(), SleepsGraphActivity.SleepGraphType.NUM_SLEEP));
    }

    @OnClick(R.id.weight_box)
    public void onWeightChartClicked() {
        startActivity(WeightsGraphActivity.makeIntent(getActivity(), mShowingDate.getTime()));
    }

    @OnClick(R.id.length_box)
    public void onLengthChartClicked() {
        startActivity(LengthsGraphActivity.makeIntent(getActivity(), mShowingDate.getTime()));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Paired with the unregister call in onDetach, so the @Subscribe handlers below receive
        // events only while the fragment is attached.
        HBEventBus.getInstance().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        HBEventBus.getInstance().unregister(this);
    }

    @Override
    public Loader<SparseArray<Object>> onCreateLoader(int id, Bundle args) {
        // Captures mCurrentBaby at creation time, and the loader keeps that reference, so a
        // different baby only takes effect when restartLoader builds a new loader here.
        return new LatestMeasurementsLoader(getActivity(), mCurrentBaby);
    }

    @Override
    public void onLoadFinished(Loader<SparseArray<Object>> loader, SparseArray<Object> data) {
        // The keys 0, 1 and 2 must match the ones used in
        // LatestMeasurementsLoader.loadInBackground; a null slot means no record was found.
        final Weight weight = (Weight) data.get(0);
        final Length length = (Length) data.get(1);
        final Stats stats = (Stats) data.get(2);

        // set latest weight
        if (weight == null) {
            // Empty cases use a 14sp placeholder string and real values use 22sp, a pattern
            // repeated for every stat below.
            mLatestWeight.setTextSize(14.0f);
            mLatestWeight.setText(R.string.empty_weight_stat);
            // INVISIBLE rather than GONE keeps the percentile view's space in the layout, so the
            // box does not change size.
            mLatestWeightPercentile.setVisibility(View.INVISIBLE);
        } else {
            mLatestWeight.setTextSize(22.0f);
            mLatestWeight.setText(UnitConversionUtil.displayWeightAsPreferred(weight.getWeight(), true));
            mLatestWeightPercentile.setPercentile(EntryType.WEIGHT, mCurrentBaby, weight.getMeasurementTime(), weight.getWeight());
        }

        // set latest length
        if (length == null) {
            mLatestLength.setTextSize(14.0f);
            mLatestLength.setText(R.string.empty_length_stat);
            mLatestLengthPercentile.setVisibility(View.INVISIBLE);
        } else {
            mLatestLength.setTextSize(22.0f);
            mLatestLength.setText(UnitConversionUtil.displayLengthAsPreferred(length.getLength()));
            mLatestLengthPercentile.setPercentile(EntryType.LENGTH, mCurrentBaby, length.getMeasurementDate(), length.getLength());
        }

        // set average number of feedings
        if (stats == null || stats.getAverageNumberOfFeedings() == null || !(stats.getAverageNumberOfFeedings() > 0.0)) {
            mAverageNumberOfFeedings.setTextSize(14.0f);
            mAverageNumberOfFeedings.setText(R.string.empty_feeding_stat);
        } else {
            // Rounds to one decimal with half-even rounding, so 7.25 becomes 7.2 and 7.75 becomes
            // 7.8; toPlainString avoids exponent notation.
            final BigDecimal bd = new BigDecimal(stats.getAverageNumberOfFeedings()).setScale(1, RoundingMode.HALF_EVEN);
            mAverageNumberOfFeedings.setText(bd.toPlainString());
            mAverageNumberOfFeedings.setTextSize(22.0f);
        }

        // set average amount per feeding
        if (stats == null || stats.getAverageAmountPerFeeding() == null || !(stats.getAverageAmountPerFeeding() > 0.0)) {
            mAverageAmountPerFeeding.setTextSize(14.0f);
            mAverageAmountPerFeeding.setText(R.string.empty_feeding_stat);
        } else {
            mAverageAmountPerFeeding.setTextSize(22.0f);
            mAverageAmountPerFeeding.setText(UnitConversionUtil.displayFeedingAsPreferred(stats.getAverageAmountPerFeeding(), true));
        }

        // set average time per feeding
        if (stats == null || stats.getAverageTimePerFeeding() == null || !(stats.getAverageTimePerFeeding() > 0.0)) {
            mAverageTimePerFeedings.setTextSize(14.0f);
            mAverageTimePerFeedings.setText(R.string.empty_feeding_stat);
        } else {
            mAverageTimePerFeedings.setTextSize(22.0f);
            // The average is treated as seconds and truncated by longValue, so 95.9 becomes 95
            // seconds before formatting.
            mAverageTimePerFeedings.setText(DateUtil.formatElapsedSeconds(stats.getAverageTimePerFeeding().longValue(), DateUtil.SHORT));
        }

        // set average amount of sleep
        if (stats == null || stats.getAverageMinutesOfSleep() == null || !(stats.getAverageMinutesOfSleep() > 1.0)) {
            mAverageAmountOfSleep.setTextSize(14.0f);
            mAverageAmountOfSleep.setText(R.string.empty_sleep_stat);
        } else {
            // The minute average is truncated before conversion: 90.7 minutes becomes 90, then
            // 5400 seconds.
            final long seconds = TimeUnit.MINUTES.toSeconds(stats.getAverageMinutesOfSleep().longValue());
            mAverageAmountOfSleep.setTextSize(22.0f);
            mAverageAmountOfSleep.setText(DateUtil.formatElapsedSeconds(seconds, DateUtil.SHORT));
        }

        // set average number of sleeps
        if (stats == null || stats.getAverageNumberOfSleeps() == null || !(stats.getAverageNumberOfSleeps() > 0.0)) {
            mAverageNumberOfSleep.setTextSize(14.0f);
            mAverageNumberOfSleep.setText(R.string.empty_sleep_stat);
        } else {
            final BigDecimal bd = new BigDecimal(stats.getAverageNumberOfSleeps()).setScale(1, RoundingMode.HALF_EVEN);
            mAverageNumberOfSleep.setText(bd.toPlainString());
            mAverageNumberOfSleep.setTextSize(22.0f);
        }

        // set average number of diapers
        if (stats == null || stats.getAverageNumberOfDiapers() == null || !(stats.getAverageNumberOfDiapers() > 0.0)) {
            mAverageNumberOfDiapers.setTextSize(14.0f);
            mAverageNumberOfDiapers.setText(R.string.empty_diapers_stat);
        } else {
            final BigDecimal bd = new BigDecimal(stats.getAverageNumberOfDiapers()).setScale(1, RoundingMode.HALF_EVEN);
            mAverageNumberOfDiapers.setText(bd.toPlainString());
            mAverageNumberOfDiapers.setTextSize(22.0f);
        }
    }

    @Override
    public void onLoaderReset(Loader<SparseArray<Object>> loader) { }

    @Subscribe
    @Override
    public void onMemberUpdated(MemberUpdated event) {
        // Each handler below restarts the loader, discarding any load in progress and re-querying;
        // the overriding ones call super first so the parent's handling runs before onCreateLoader
        // reads mCurrentBaby.
        super.onMemberUpdated(event);
        restartLoader();
    }

    @Subscribe
    @Override
    public void onBabyUpdated(BabyUpdated event) {
        super.onBabyUpdated(event);
        restartLoader();
    }

    @Subscribe
    public void onStatsReceived(StatsReceived event) {
        // The event only triggers a reload; nothing it carries is used here.
        restartLoader();
    }

    @Subscribe
    @Override
    public void onBabySwitch(BabySwitch event) {
        super.onBabySwitch(event);
        restartLoader();
    }

    @Subscribe
    public void onRefresh(OnRefresh event) {
        restartLoader();
    }

    private void restartLoader() {
        // Unlike initLoader, this always builds a fresh loader through onCreateLoader, so changed
        // data or a different baby is picked up.
        getLoaderManager().restartLoader(TAG.hashCode(), null, this);
    }

    @Override
    protected String getJumpDateDialogTag() {
        return null;
    }

    /**
     * Static so it holds no implicit reference to the fragment, which may be destroyed while the
     * background query runs.
     */
    private static class LatestMeasurementsLoader extends HBAsyncTaskLoader<SparseArray<Object>> {
        /**
         * Fixed at construction; every query below filters on this baby's id.
         */
        private Baby mCurrentBaby;

        public LatestMeasurementsLoader(Context context, Baby baby) {
            super(context);

            mCurrentBaby = baby;
        }

        @Override
        public SparseArray<Object> loadInBackground() {
            final SparseArray<Object> data = new SparseArray<Object>();
            // All three DAOs come from the same database session.
            final StatsDao statsDao = HBDataBase.getInstance().getSession().getStatsDao();
            final WeightDao weightDao = HBDataBase.getInstance().getSession().getWeightDao();
            final LengthDao lengthDao = HBDataBase.getInstance().getSession().getLengthDao();

            // Newest weight not flagged deleted, ordered by measurement time descending; limit 1
            // keeps only the head of that order.
            final List<Weight> weightQuery =  weightDao.queryBuilder()
                    .where(WeightDao.Properties.Deleted.eq(false), WeightDao.Properties.BabyId.eq(mCurrentBaby.getId()))
                    .orderDesc(WeightDao.Properties.MeasurementTime)
                    .limit(1)
                    .list();
            data.put(0, weightQuery.isEmpty() ? null : weightQuery.get(0));


            final List<Length> lengthQuery =  lengthDao.queryBuilder()
                    .where(LengthDao.Properties.Deleted.eq(false), LengthDao.Properties.BabyId.eq(mCurrentBaby.getId()))
                    .orderDesc(LengthDao.Properties.MeasurementDate)
                    .limit(1)
                    .list();
            // An empty result becomes a null slot, which onLoadFinished shows as the empty state.
            data.put(1, lengthQuery.isEmpty() ? null : lengthQuery.get(0));


            // Unlike the weight and length queries, this one has no deleted filter and no
            // ordering, so if several stats rows exist for the baby, whichever the database
            // returns first is used.
            final List<Stats> statsQuery = statsDao.queryBuilder()
                    .where(StatsDao.Properties.BabyId.eq(mCurrentBaby.getId()))
                    .limit(1)
                    .list();
            data.put(2, statsQuery.isEmpty() ? null : statsQuery.get(0));

            return data;
        }
    }
}
