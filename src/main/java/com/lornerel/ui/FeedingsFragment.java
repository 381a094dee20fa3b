/*
 * Shows the current baby's feedings as a newest-first list with an optional feeding timer above
 * it, and opens graph screens from the options menu. A static loader queries the database off the
 * main thread and returns a two-slot list: the feedings, and the source of the most recent sided
 * feeding. onLoadFinished splits that list into the adapter, the empty view, the timer and the
 * graph menu. Bus events received between attach and detach restart that loader under one fixed
 * ID, so each reload reads the baby held at that moment. The timer's shown or hidden state lives
 * in shared preferences; it is applied when the view is set up and flipped by the toggle button.
 */
package com.lornerel.ui;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lornerel.HBPreferences;
import com.lornerel.R;
import com.lornerel.content.loader.HBAsyncTaskLoader;
import com.lornerel.dao.Baby;
import com.lornerel.dao.Feeding;
import com.lornerel.dao.FeedingDao;
import com.lornerel.dao.HBDataBase;
import com.lornerel.event.HBEventBus;
import com.lornerel.event.data.baby.BabyUpdated;
import com.lornerel.event.data.feeding.FeedingUpdated;
import com.lornerel.event.data.feeding.FeedingsReceived;
import com.lornerel.event.data.member.MemberUpdated;
import com.lornerel.event.data.refresh.OnRefresh;
import com.lornerel.event.system.BabySwitch;
import com.lornerel.event.system.timer.OnTimerStarted;
import com.lornerel.event.system.timer.OnTimerTimeout;
import com.lornerel.ui.adapter.FeedingAdapter;
import com.lornerel.util.HBAnalyticsUtil;
import com.lornerel.util.LogIt;
import com.lornerel.widget.AutoScrollableLayoutManager;
import com.lornerel.widget.DividerItemDecoration;
import com.lornerel.widget.FeedingTimerView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class FeedingsFragment extends MainActivityFragment implements LoaderManager.LoaderCallbacks<List<Object>> {
    public static final String TAG = FeedingsFragment.class.getName();
    /**
     * Preference key under which the timer's shown/hidden flag is stored and read.
     */
    public static final String FEEDING_TIMER = "feeding";

    /**
     * Slot positions in the loader's result list; they must match the order in which
     * loadInBackground adds its two values.
     */
    private static final int LAST_SIDE = 1;
    private static final int FEEDINGS = 0;

    private FeedingAdapter mAdapter;

    private FeedingLoader mLoader;
    /**
     * Null until setScpFeedingKey is called; it is kept on the fragment, not the view, so it
     * outlives view recreation until onDestroy clears it.
     */
    private String mScpFeedingKey;

    @BindView(android.R.id.list)
    RecyclerView mListView;
    @BindView(R.id.empty_view)
    TextView mEmptyView;

    @BindView(R.id.timer)
    FeedingTimerView mTimerView;
    @BindView(R.id.toggle_timer_lb)
    TextView mToggleTimerLb;
    @BindView(R.id.timer_container)
    LinearLayout mTimerContainer;

    public static FeedingsFragment newInstance() {
        FeedingsFragment fragment = new FeedingsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registering here and unregistering in onDetach means bus events reach the fragment only
        // while it is attached.
        HBEventBus.getInstance().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_feedings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mScpFeedingKey is read here, on a baby switch and when set while the view shows.
        mTimerView.config(mCurrentBaby, mScpFeedingKey);
        mEmptyView.setText(R.string.empty_feedings);
        mRefreshLayout.addSwipeableChildView(mListView);
        mRefreshLayout.setEnabled(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        HBAnalyticsUtil.logContentView("Feeding");

        // The adapter outlives the view, so a recreated view reuses the entries already loaded
        // instead of starting empty.
        if (mAdapter == null) {
            mAdapter = new FeedingAdapter(getActivity());
        }
        // 1 = vertical list orientation
        mListView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL_LIST));
        mListView.setLayoutManager(new AutoScrollableLayoutManager(getActivity()));
        mListView.setHasFixedSize(true);
        mListView.setAdapter(mAdapter);
        // The stored flag decides the first state. When the timer is hidden, its view is detached
        // from the container rather than made invisible, and the toggle puts it back.
        if (HBPreferences.INSTANCE.isTimerActive(FEEDING_TIMER)) {
            mToggleTimerLb.setText(R.string.hide_timer);
            mToggleTimerLb.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_up, 0, 0, 0);
        } else {
            mToggleTimerLb.setText(R.string.show_timer);
            mTimerContainer.removeView(mTimerView);
            mToggleTimerLb.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_down, 0, 0, 0);
        }
        // restartLoader uses the same ID, so later reloads replace this loader instead of adding a
        // second one.
        getLoaderManager().initLoader(TAG.hashCode(), null, this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.feeding_entry, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_feeding_amount:
                LogIt.user(FeedingsFragment.class, "Pressed amount graph btn");
                // Each graph entry passes the displayed date as epoch milliseconds plus the graph
                // type, and the activity reads both back from the intent.
                startActivity(FeedingsGraphActivity.makeIntent(getActivity(),
                        mShowingDate.getTime(),
                        FeedingsGraphActivity.FeedingGraphType.FEEDING_AMOUNT));
                return true;
            case R.id.action_feeding_count:
                LogIt.user(FeedingsFragment.class, "Pressed count graph btn");
                startActivity(FeedingsGraphActivity.makeIntent(getActivity(),
                        mShowingDate.getTime(),
                        FeedingsGraphActivity.FeedingGraphType.NUM_FEEDING));
                return true;
            case R.id.action_feeding_time:
                LogIt.user(FeedingsFragment.class, "Pressed time graph btn");
                startActivity(FeedingsGraphActivity.makeIntent(getActivity(),
                        mShowingDate.getTime(),
                        FeedingsGraphActivity.FeedingGraphType.FEEDING_TIME));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public Loader<List<Object>> onCreateLoader(int id, Bundle args) {
        // The baby is copied into the loader when it is created, so a changed baby only takes
        // effect once restartLoader builds a new loader.
        return new FeedingLoader(getActivity(), mCurrentBaby);
    }

    @Override
    public void onLoadFinished(Loader<List<Object>> loader, List<Object> data) {
        // The casts rely on loadInBackground putting the feeding list at slot 0 and the source
        // string, or null, at slot 1.
        List<Feeding> entries = (List<Feeding>) data.get(FEEDINGS);
        String lastSide = (String) data.get(LAST_SIDE);
        mEmptyView.setVisibility(entries.isEmpty() ? View.VISIBLE : View.GONE);
        mTimerView.setLastSideSource(lastSide);
        // The graph menu items are shown only when at least one feeding exists; an empty list
        // shows the empty view instead.
        setGraphMenuItemVisible(!entries.isEmpty());
        mAdapter.updateEntries(entries);
    }

    @Override
    public void onLoaderReset(Loader<List<Object>> loader) {

    }

    @OnClick(R.id.toggle_timer_btn)
    public void onToggleTimerClicked() {
        // The flag is read before the change and stored inverted afterwards, so the view and the
        // preference flip together. Index 0 puts the timer back as the first child of its
        // container.
        boolean isActive = HBPreferences.INSTANCE.isTimerActive(FEEDING_TIMER);
        if (isActive) {
            mTimerContainer.removeView(mTimerView);
            mToggleTimerLb.setText(R.string.show_timer);
            mToggleTimerLb.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_down, 0, 0, 0);
        } else {
            mTimerContainer.addView(mTimerView, 0);
            mToggleTimerLb.setText(R.string.hide_timer);
            mToggleTimerLb.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_up, 0, 0, 0);
        }
        HBPreferences.Editor.edit().setTimerActive(FEEDING_TIMER, !isActive).apply();
    }

    @OnClick(R.id.action_add)
    public void onAddManualClicked() {
        startActivity(FeedingEntryActivity.makeIntent(getActivity()));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops the timer view's timers when the fragment leaves its activity, then drops the bus
        // subscription taken in onAttach.
        mTimerView.stopTimers();
        HBEventBus.getInstance().unregister(this);
    }

    @Override
    public void onDestroy() {
        // Clearing the key here rather than with the view lets it survive view recreation for as
        // long as the fragment lives.
        mScpFeedingKey = null;
        super.onDestroy();
    }

    @Override
    protected String getJumpDateDialogTag() {
        // Yields the class name followed by ".jump_date_dialog", a tag specific to this fragment.
        return new StringBuilder(TAG).append(".jump_date_dialog").toString();
    }

    public void setScpFeedingKey(String scpKey) {
        mScpFeedingKey = scpKey;
        // Without a view the key is only stored, and onViewCreated applies it once the timer view
        // is bound.
        if (getView() != null) {
            mTimerView.config(mCurrentBaby, mScpFeedingKey);
        }
    }

    private void restartLoader() {
        getLoaderManager().restartLoader(TAG.hashCode(), null, this);
    }

    private void scrollToShowingDate() {
        // indexOfHeader returns -1 when the list has no header for the chosen date. In that case
        // the user gets a short toast and the list stays where it is.
        int location = mAdapter.indexOfHeader(mShowingDate);
        if (location == -1) {
            LogIt.d(FeedingsFragment.class, "Ignore jump, no data for selected date");
            Toast.makeText(getActivity(), R.string.no_data_on_date, Toast.LENGTH_SHORT).show();
            return;
        }
        mListView.scrollToPosition(location);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // The base class runs first, so the scroll below uses whatever mShowingDate it leaves.
        super.onDateSet(view, year, monthOfYear, dayOfMonth);
        scrollToShowingDate();
    }

    @Subscribe
    @Override
    public void onMemberUpdated(MemberUpdated memberUpdated) {
        super.onMemberUpdated(memberUpdated);
        restartLoader();
    }

    @Subscribe
    @Override
    public void onBabyUpdated(BabyUpdated babyUpdate) {
        super.onBabyUpdated(babyUpdate);
    }

    @Subscribe
    public void onFeedingsUpdate(FeedingsReceived feedingsReceived) {
        restartLoader();
    }

    @Subscribe
    public void onFeedingUpdate(FeedingUpdated feedingUpdated) {
        // Rebuilds the options menu, then reloads the list so it includes the changed feeding.
        getActivity().invalidateOptionsMenu();
        restartLoader();
    }

    @Subscribe
    @Override
    public void onBabySwitch(BabySwitch babySwitch) {
        super.onBabySwitch(babySwitch);
        // The timer is pointed at the new baby before the reload, so the timer and the list
        // reflect the same baby.
        mTimerView.config(mCurrentBaby, mScpFeedingKey);
        restartLoader();
    }

    @Subscribe
    public void onRefresh(OnRefresh refresh) {
        restartLoader();
    }

    @Subscribe
    public void onTimerStarted(OnTimerStarted timerStarted) {
        getActivity().invalidateOptionsMenu();
    }

    @Subscribe
    public void onTimerTimeout(OnTimerTimeout timeout) {
        // Uses the one-argument config, which passes the current baby without mScpFeedingKey.
        mTimerView.config(mCurrentBaby);
    }

    /**
     * Static, so it keeps no reference to the fragment and works only from the context and baby
     * passed in.
     */
    private static class FeedingLoader extends HBAsyncTaskLoader<List<Object>> {
        private Baby mCurrentBaby;

        public FeedingLoader(final Context context, final Baby baby) {
            super(context);
            mCurrentBaby = baby;
        }

        @Override
        public List<Object> loadInBackground() {
            // Result slot order is the feedings first, then the last side, matching FEEDINGS and
            // LAST_SIDE.
            List<Object> returns = new ArrayList<>();
            final FeedingDao feedingDao = HBDataBase.getInstance().getSession().getFeedingDao();

            // Only feedings whose source is one of the four sided values count. Ordering by start
            // time descending with limit 1 yields the newest such non-deleted feeding of this
            // baby.
            List<Feeding> lastSideFeedings = feedingDao.queryBuilder()
                    .where(FeedingDao.Properties.FeedingSource.in("Left",
                            "Right", "Both_Ending_Left", "Both_Ending_Right"),
                            FeedingDao.Properties.BabyId.eq(mCurrentBaby.getId()),
                            FeedingDao.Properties.Deleted.eq(false))
                    .limit(1)
                    .orderDesc(FeedingDao.Properties.StartTime)
                    .list();

            // All of the baby's non-deleted feedings, newest first, which is the order the adapter
            // receives them in.
            List<Feeding> feedings = feedingDao.queryBuilder()
                    .where(FeedingDao.Properties.BabyId.eq(mCurrentBaby.getId()),
                            FeedingDao.Properties.Deleted.eq(false))
                    .orderDesc(FeedingDao.Properties.StartTime)
                    .list();

            returns.add(feedings);
            // Null is added when no sided feeding exists, so slot 1 is always present and
            // onLoadFinished can read it without a size check.
            if (!lastSideFeedings.isEmpty()) {
                returns.add(lastSideFeedings.get(0).getFeedingSource());
            } else {
                returns.add(null);
            }
            return returns;
        }
    }
}
