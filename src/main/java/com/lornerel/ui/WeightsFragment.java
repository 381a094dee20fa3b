/*
 * Shows the current baby's weight entries as a newest-first list and reloads it whenever the event
 * bus reports a change. A background loader queries the non-deleted weights of the baby it was
 * given when created. onLoadFinished hands the result to the adapter and toggles the empty view
 * and the graph menu item. The change handlers all end in restartLoader, which reuses one loader
 * id so the old load is replaced rather than run alongside a new one. The fragment is on the bus
 * from onAttach until onDetach, and the adapter is built only when null, so it outlives view
 * recreation.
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
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lornerel.R;
import com.lornerel.content.loader.HBAsyncTaskLoader;
import com.lornerel.dao.Baby;
import com.lornerel.dao.HBDataBase;
import com.lornerel.dao.Weight;
import com.lornerel.dao.WeightDao;
import com.lornerel.event.HBEventBus;
import com.lornerel.event.data.baby.BabyUpdated;
import com.lornerel.event.data.member.MemberUpdated;
import com.lornerel.event.data.refresh.OnRefresh;
import com.lornerel.event.data.weight.WeightUpdated;
import com.lornerel.event.data.weight.WeightsReceived;
import com.lornerel.event.system.BabySwitch;
import com.lornerel.model.EntryType;
import com.lornerel.ui.adapter.WeightAdapter;
import com.lornerel.util.HBAnalyticsUtil;
import com.lornerel.util.LogIt;
import com.lornerel.widget.AutoScrollableLayoutManager;
import com.lornerel.widget.DividerItemDecoration;
import com.squareup.otto.Subscribe;

import java.util.List;

public class WeightsFragment extends MainActivityFragment implements AdapterView.OnItemClickListener,
        LoaderManager.LoaderCallbacks<List<Weight>> {

    public static final String TAG = "com.lornerel.ui.WeightsFragment";

    @BindView(R.id.empty_view)
    TextView mEmptyView;

    @BindView(android.R.id.list)
    RecyclerView mListView;

    private WeightAdapter mAdapter;

    /**
     * Holds the baby passed at construction, so a loader keeps querying that baby until
     * restartLoader builds a new one.
     */
    private static class WeightLoader extends HBAsyncTaskLoader<List<Weight>> {

        private Baby mCurrentBaby;

        public WeightLoader(Context context, Baby baby) {
            super(context);
            mCurrentBaby = baby;
        }

        @Override
        public List<Weight> loadInBackground() {
            // Filters on both BabyId and Deleted=false, then sorts by MeasurementTime descending,
            // so the latest measurement reaches the adapter first.
            return HBDataBase.getInstance().getSession().getWeightDao().queryBuilder()
                    .where(WeightDao.Properties.BabyId.eq(mCurrentBaby.getId()),
                            WeightDao.Properties.Deleted.eq(false))
                    .orderDesc(WeightDao.Properties.MeasurementTime).list();
        }
    }

    public static WeightsFragment newInstance() {
        return new WeightsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Paired with the unregister in onDetach, so bus events reach this fragment only while it
        // is attached.
        HBEventBus.getInstance().register(this);
    }

    // Inflate the layout for this fragment
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list_entries, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding has to come first, because it is what fills mEmptyView and mListView, which are
        // used on the next lines.
        ButterKnife.bind(this, view);
        mEmptyView.setText(R.string.empty_weights);
        // Registers the list as a swipeable child of the refresh layout inherited from the parent
        // fragment.
        mRefreshLayout.addSwipeableChildView(mListView);
        mRefreshLayout.setEnabled(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        HBAnalyticsUtil.logContentView("Weight");
        // The adapter is created once and reused when the view is rebuilt, keeping the entries it
        // already holds.
        if (null == mAdapter) {
            mAdapter = new WeightAdapter(getActivity());
        }
        mListView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL_LIST));
        mListView.setLayoutManager(new AutoScrollableLayoutManager(getActivity()));
        mListView.setHasFixedSize(true);
        mListView.setAdapter(mAdapter);
        // If a loader with this id already exists, initLoader reuses it instead of querying again;
        // restartLoader uses the same id so both calls address the same loader.
        getLoaderManager().initLoader(TAG.hashCode(), null, this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Headers report an id of -1
        if (id == -1L) {
            LogIt.user(WeightsFragment.class, "Ignore header pressed");
            return;
        }

        LogIt.user(WeightsFragment.class, "Pressed weight", id);
        startActivity(EntryActivity.makeIntent(getActivity(), id, EntryType.WEIGHT));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.entry, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_graph) {
            LogIt.user(WeightsFragment.class, "Pressed graph btn");
            // Hands the graph screen the time of mShowingDate, the date the list is currently
            // showing.
            startActivity(WeightsGraphActivity.makeIntent(getActivity(), mShowingDate.getTime()));
            return true;
        } else {
            return super.onOptionsItemSelected(menuItem);
        }
    }

    @OnClick(R.id.action_add)
    public void onActionAddClicked(final View view) {
        LogIt.user(WeightsFragment.class, "Pressed add Weight");
        startActivity(EntryActivity.makeIntent(getActivity(), EntryType.WEIGHT));
    }

    @Override
    protected String getJumpDateDialogTag() {
        // Gives "com.lornerel.ui.WeightsFragment.jump_date_dialog".
        return new StringBuilder(TAG).append(".jump_date_dialog").toString();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        HBEventBus.getInstance().unregister(this);
    }

    // LoaderManager.LoaderCallbacks<List<Weight>>

    @Override
    public Loader<List<Weight>> onCreateLoader(int id, Bundle bundle) {
        return new WeightLoader(getActivity(), mCurrentBaby);
    }

    @Override
    public void onLoadFinished(Loader<List<Weight>> loader, List<Weight> weights) {
        // An empty list, for example when every weight is marked deleted, shows the empty view and
        // hides the graph menu item; any non-empty list hides the empty view and shows the graph
        // item.
        final boolean noData = weights.isEmpty();
        mEmptyView.setVisibility(noData ? View.VISIBLE : View.GONE);

        setGraphMenuItemVisible(!noData);

        mAdapter.updateEntries(weights);
    }

    @Override
    public void onLoaderReset(Loader<List<Weight>> loader) {
        // Do nothing.
    }

    private void scrollToShowingDate() {
        // indexOfHeader gives -1 when the adapter has no header for that date, so picking a day
        // with no weights shows a toast instead of scrolling.
        final int position = mAdapter.indexOfHeader(mShowingDate);
        if (position == (-1)) {
            LogIt.d(WeightsFragment.class, "Ignore jump, no data for selected date");
            Toast.makeText(getActivity(), R.string.no_data_on_date, Toast.LENGTH_SHORT).show();
        } else {
            mListView.scrollToPosition(position);
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // The parent handling runs first, so scrollToShowingDate reads mShowingDate only after the
        // parent has processed the picked date.
        super.onDateSet(view, year, month, day);

        scrollToShowingDate();
    }

    // Events

    @Override
    @Subscribe
    public void onMemberUpdated(MemberUpdated event) {
        super.onMemberUpdated(event);

        restartLoader();
    }

    @Override
    @Subscribe
    public void onBabyUpdated(BabyUpdated event) {
        super.onBabyUpdated(event);
    }

    @Subscribe
    public void onWeightsUpdate(WeightsReceived event) {
        restartLoader();
    }

    @Subscribe
    public void onWeightUpdate(WeightUpdated event) {
        restartLoader();
    }

    @Override
    @Subscribe
    public void onBabySwitch(BabySwitch event) {
        // The parent handling runs before the restart, so onCreateLoader builds the new loader
        // with whatever mCurrentBaby the switch leaves behind.
        super.onBabySwitch(event);

        restartLoader();
    }

    @Subscribe
    public void onRefresh(OnRefresh event) {
        restartLoader();
    }

    /**
     * Restarting under the same id discards the existing load and calls onCreateLoader again, so
     * the new loader picks up the current mCurrentBaby.
     */
    private void restartLoader() {
        getLoaderManager().restartLoader(TAG.hashCode(), null, this);
    }
}
