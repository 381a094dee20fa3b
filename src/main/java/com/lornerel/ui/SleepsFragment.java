/*
 * Shows one baby's non-deleted sleep entries, newest first, in a RecyclerView fed by a loader,
 * alongside a sleep timer that can be shown or hidden. The loader starts in onActivityCreated and
 * restarts under the same id whenever an event-bus message reports a member change, sleep changes,
 * a baby switch or a refresh, which rebuilds the query for the current baby. The bus is registered
 * in onAttach and unregistered in onDetach, so events arrive only while the fragment is attached.
 * The timer's visibility is persisted under the "sleep" key, and the options menu opens graph
 * screens for the showing date.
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
import com.lornerel.dao.HBDataBase;
import com.lornerel.dao.Sleep;
import com.lornerel.dao.SleepDao;
import com.lornerel.event.HBEventBus;
import com.lornerel.event.data.baby.BabyUpdated;
import com.lornerel.event.data.member.MemberUpdated;
import com.lornerel.event.data.refresh.OnRefresh;
import com.lornerel.event.data.sleep.SleepUpdated;
import com.lornerel.event.data.sleep.SleepsReceived;
import com.lornerel.event.system.BabySwitch;
import com.lornerel.event.system.timer.OnTimerStarted;
import com.lornerel.event.system.timer.OnTimerTimeout;
import com.lornerel.model.EntryType;
import com.lornerel.ui.adapter.SleepAdapter;
import com.lornerel.util.HBAnalyticsUtil;
import com.lornerel.util.LogIt;
import com.lornerel.widget.AutoScrollableLayoutManager;
import com.lornerel.widget.DividerItemDecoration;
import com.lornerel.widget.SleepTimerView;
import com.squareup.otto.Subscribe;

import java.util.List;

public class SleepsFragment extends MainActivityFragment implements LoaderManager.LoaderCallbacks<List<Sleep>> {

    public static final String TAG = SleepsFragment.class.getName();
    /**
     * Key under which HBPreferences stores whether the timer panel is shown.
     */
    public static final String SLEEP_TIMER = "sleep";

    @BindView(android.R.id.list) RecyclerView mListView;
    @BindView(R.id.empty_view) TextView mEmptyView;
    /**
     * Kept after being removed from mTimerContainer, so it can be re-added at index 0 and its
     * timers stopped in onDetach.
     */
    @BindView(R.id.timer) SleepTimerView mTimerView;
    @BindView(R.id.toggle_timer_lb) TextView mToggleTimerLb;
    @BindView(R.id.timer_container) LinearLayout mTimerContainer;

    /**
     * Created once and reused when the view is recreated, because onActivityCreated builds it only
     * when it is null.
     */
    private SleepAdapter mAdapter;

    public static SleepsFragment newInstance() {
        final SleepsFragment frag = new SleepsFragment();
        frag.setArguments(new Bundle());
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the graph actions never appear.
        this.setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        HBEventBus.getInstance().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sleeps, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The timer is configured with the base class's current baby here, and again on a baby
        // switch or a timer timeout.
        mTimerView.config(mCurrentBaby);
        mEmptyView.setText(R.string.empty_sleep);
        mRefreshLayout.addSwipeableChildView(mListView);
        mRefreshLayout.setEnabled(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        HBAnalyticsUtil.logContentView("Sleep");
        if (mAdapter == null) mAdapter = new SleepAdapter(getActivity());

        mListView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL_LIST));
        mListView.setLayoutManager(new AutoScrollableLayoutManager(getActivity()));
        mListView.setHasFixedSize(false);
        mListView.setAdapter(mAdapter);

        // Restores the panel from the stored flag. When shown, the timer stays in the layout and
        // the label gets an up arrow. When hidden, the timer is removed and the label gets a down
        // arrow, the same states onToggleTimerClicked produces.
        if (HBPreferences.INSTANCE.isTimerActive(SLEEP_TIMER)) {
            mToggleTimerLb.setText(R.string.hide_timer);
            mToggleTimerLb.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_up,0,0,0);
        } else {
            mToggleTimerLb.setText(R.string.show_timer);
            mTimerContainer.removeView(mTimerView);
            mToggleTimerLb.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_down,0,0,0);
        }
        // The loader id is TAG's hash, the same id restartLoader uses, so a restart replaces this
        // loader instead of adding a second one.
        getLoaderManager().initLoader(TAG.hashCode(), null, this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.sleep_entry, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_sleep_amount:
                LogIt.user(SleepsFragment.class, "Pressed amount graph btn");
                // Both graph actions open SleepsGraphActivity anchored on the currently showing
                // date; only the graph type differs.
                startActivity(SleepsGraphActivity.makeIntent(getActivity(), mShowingDate.getTime(),
                    SleepsGraphActivity.SleepGraphType.SLEEP_AMOUNT));
                return true;
            case R.id.action_sleep_count:
                LogIt.user(SleepsFragment.class, "Pressed count graph btn");
                startActivity(SleepsGraphActivity.makeIntent(getActivity(), mShowingDate.getTime(),
                    SleepsGraphActivity.SleepGraphType.NUM_SLEEP));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @OnClick(R.id.toggle_timer_btn)
    public void onToggleTimerClicked() {
        // Reads the stored state, sets the view to the opposite state, then stores the negation.
        // For example, when active is true, the timer is removed, the label reads show, and false
        // is stored.
        final boolean timerActive = HBPreferences.INSTANCE.isTimerActive(SLEEP_TIMER);
        if (timerActive) {
            mTimerContainer.removeView(mTimerView);
            mToggleTimerLb.setText(R.string.show_timer);
            mToggleTimerLb.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_down,0,0,0);
        } else {
            // Index 0 puts the timer back at the top of the container, ahead of the toggle row.
            mTimerContainer.addView(mTimerView, 0);
            mToggleTimerLb.setText(R.string.hide_timer);
            mToggleTimerLb.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_up,0,0,0);
        }
        HBPreferences.Editor.edit().setTimerActive(SLEEP_TIMER, !timerActive).apply();
    }

    @OnClick(R.id.action_add)
    public void onAddManualClicked() {
        startActivity(EntryActivity.makeIntent(getActivity(), EntryType.SLEEP));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops the timer view even when it is currently removed from its container.
        mTimerView.stopTimers();
        // Pairs with the registration in onAttach, so no bus events reach a detached fragment.
        HBEventBus.getInstance().unregister(this);
    }

    @Override
    protected String getJumpDateDialogTag() {
        // For example, "com.lornerel.ui.SleepsFragment.jump_date_dialog".
        return new StringBuilder(TAG).append(".jump_date_dialog").toString();
    }

    @Override
    public Loader<List<Sleep>> onCreateLoader(int id, Bundle args) {
        // The loader captures mCurrentBaby when it is created, so a different baby takes effect
        // only after restartLoader calls this method again.
        return new SleepLoader(getActivity(), mCurrentBaby);
    }

    @Override
    public void onLoadFinished(Loader<List<Sleep>> loader, List<Sleep> data) {
        // An empty list shows the empty view and also drives the graph menu items through
        // setGraphMenuItemVisible.
        mEmptyView.setVisibility(data.isEmpty() ? View.VISIBLE : View.GONE);
        setGraphMenuItemVisible(!data.isEmpty());
        // The adapter receives every loaded list, including an empty one.
        mAdapter.updateEntries(data);
    }

    @Override
    public void onLoaderReset(Loader<List<Sleep>> loader) {
        // Do Nothing
    }

    private void restartLoader() {
        // Discards the current loader and calls onCreateLoader again, so the database is
        // re-queried for the current baby.
        getLoaderManager().restartLoader(TAG.hashCode(), null, this);
    }

    private void scrollToShowingDate() {
        // indexOfHeader returns -1 when the adapter has no header for mShowingDate; in that case a
        // toast is shown instead of scrolling.
        final int position = mAdapter.indexOfHeader(mShowingDate);

        if (position == -1) {
            LogIt.d(SleepsFragment.class, "Ignore jump, no data for selected date");
            Toast.makeText(getActivity(), R.string.no_data_on_date, Toast.LENGTH_SHORT).show();
        } else {
            mListView.scrollToPosition(position);
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // The base handling runs first, and only then does the list jump to the chosen date.
        super.onDateSet(view, year, monthOfYear, dayOfMonth);
        scrollToShowingDate();
    }

    @Override
    @Subscribe
    public void onMemberUpdated(MemberUpdated event) {
        super.onMemberUpdated(event);
        // After the base class handles the member change, the list is reloaded.
        restartLoader();
    }

    @Override
    @Subscribe
    public void onBabyUpdated(BabyUpdated updated) {
        super.onBabyUpdated(updated);
    }

    @Subscribe
    public void onSleepsUpdate(SleepsReceived event) {
        restartLoader();
    }

    @Subscribe
    public void onSleepUpdate(SleepUpdated event) {
        // A single sleep change both refreshes the options menu and reloads the list.
        getActivity().invalidateOptionsMenu();
        restartLoader();
    }

    @Override
    @Subscribe
    public void onBabySwitch(BabySwitch event) {
        super.onBabySwitch(event);
        // Reconfigures the timer for the new current baby, then reloads so that a fresh loader
        // queries that baby's sleeps.
        mTimerView.config(mCurrentBaby);
        restartLoader();
    }

    @Subscribe
    public void onRefresh(OnRefresh event) {
        restartLoader();
    }

    @Subscribe
    public void onTimerStarted(OnTimerStarted event) {
        getActivity().invalidateOptionsMenu();
    }

    @Subscribe
    public void onTimerTimeout(OnTimerTimeout event) {
        mTimerView.config(mCurrentBaby);
    }

    /**
     * Static, so the loader holds no reference to the fragment, only the context and the baby.
     */
    private static class SleepLoader extends HBAsyncTaskLoader<List<Sleep>> {

        private Baby mCurrentBaby;

        public SleepLoader(Context context, Baby currentBaby) {
            super(context);
            this.mCurrentBaby = currentBaby;
        }

        @Override
        public List<Sleep> loadInBackground() {
            // Selects rows whose BabyId equals the baby's id and whose Deleted flag is false,
            // sorted by StartTime descending so the newest sleep comes first.
            return HBDataBase.getInstance().getSession().getSleepDao().queryBuilder()
                .where(SleepDao.Properties.BabyId.eq(mCurrentBaby.getId()), SleepDao.Properties.Deleted.eq(false))
                .orderDesc(SleepDao.Properties.StartTime).list();
        }
    }
}
