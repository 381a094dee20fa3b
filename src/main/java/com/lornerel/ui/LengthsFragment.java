/*
 * Lists the current baby's length measurements, newest first, with an empty-state text, an add
 * button, a graph menu item and a jump-to-date scroll. Rows come from LengthLoader, a background
 * query run by the LoaderManager under one fixed id. Each bus event that can change the data calls
 * restartLoader, which builds a new loader for mCurrentBaby, and onLoadFinished hands the rows to
 * the adapter. The fragment stays registered on the bus from onAttach to onDetach.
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
import butterknife.OnClick;

import com.lornerel.R;
import com.lornerel.content.loader.HBAsyncTaskLoader;
import com.lornerel.dao.Baby;
import com.lornerel.dao.HBDataBase;
import com.lornerel.dao.Length;
import com.lornerel.dao.LengthDao;
import com.lornerel.event.HBEventBus;
import com.lornerel.event.data.baby.BabyUpdated;
import com.lornerel.event.data.length.LengthUpdated;
import com.lornerel.event.data.length.LengthsReceived;
import com.lornerel.event.data.member.MemberUpdated;
import com.lornerel.event.data.refresh.OnRefresh;
import com.lornerel.event.system.BabySwitch;
import com.lornerel.model.EntryType;
import com.lornerel.ui.adapter.LengthAdapter;
import com.lornerel.util.HBAnalyticsUtil;
import com.lornerel.util.LogIt;
import com.lornerel.widget.AutoScrollableLayoutManager;
import com.lornerel.widget.DividerItemDecoration;
import com.squareup.otto.Subscribe;

import java.util.List;

public class LengthsFragment extends MainActivityFragment implements AdapterView.OnItemClickListener,
        LoaderManager.LoaderCallbacks<List<Length>> {

    /**
     * Used as the loader id through its hashCode and as the prefix of the jump-date dialog tag.
     */
    public static final String TAG = LengthsFragment.class.getName();

    public static LengthsFragment newInstance() {
        return new LengthsFragment();
    }

    @BindView(R.id.empty_view)
    TextView mEmptyView;
    @BindView(android.R.id.list)
    RecyclerView mListView;
    /**
     * Created once for each fragment instance and reused when the view is built again.
     */
    private LengthAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // report that we have a menu
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // register on EventBus
        HBEventBus.getInstance().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list_entries, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mEmptyView.setText(R.string.empty_lengths);
        // The list is handed to the refresh layout from the base class, and swipe refresh is
        // turned on for this screen.
        mRefreshLayout.addSwipeableChildView(mListView);
        mRefreshLayout.setEnabled(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        HBAnalyticsUtil.logContentView("Length");

        if (mAdapter == null) {
            mAdapter = new LengthAdapter(getActivity());
        }

        mListView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL_LIST));
        mListView.setLayoutManager(new AutoScrollableLayoutManager(getActivity()));
        mListView.setHasFixedSize(true);
        // The adapter is attached before the loader starts, so onLoadFinished has an adapter to
        // fill; initLoader reuses an existing loader with the same id instead of running the query
        // again.
        mListView.setAdapter(mAdapter);

        // start loading
        getLoaderManager().initLoader(TAG.hashCode(), null, this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // headers have id -1
        if (id == -1L) {
            // Any id other than -1 is a Length id, opened in EntryActivity with type LENGTH.
            LogIt.user(LengthsFragment.class, "Ignore header pressed");
        } else {
            LogIt.user(LengthsFragment.class, "Pressed length", id);
            startActivity(EntryActivity.makeIntent(getActivity(), id, EntryType.LENGTH));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.entry, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_graph:
                LogIt.user(LengthsFragment.class, "Pressed graph btn");
                // The graph opens at the date currently shown, passed through
                // mShowingDate.getTime().
                startActivity(LengthsGraphActivity.makeIntent(getActivity(), mShowingDate.getTime()));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @OnClick(R.id.action_add)
    public void onActionAddClicked(View v) {
        LogIt.user(LengthsFragment.class, "Pressed add Length");
        startActivity(EntryActivity.makeIntent(getActivity(), EntryType.LENGTH));
    }

    @Override
    protected String getJumpDateDialogTag() {
        // Appending a suffix to the class name gives this fragment's date dialog a tag of its own.
        return new StringBuilder(TAG).append(".jump_date_dialog").toString();
    }

    private void scrollToShowingDate() {
        // A result of -1 means no header exists for that day, so a toast is shown and the list
        // does not move.
        int position = mAdapter.indexOfHeader(mShowingDate);
        if (position == -1) {
            LogIt.d(LengthsFragment.class, "Ignore jump, no data for selected date");
            Toast.makeText(getActivity(), R.string.no_data_on_date, Toast.LENGTH_SHORT).show();
            return;
        }

        mListView.scrollToPosition(position);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        super.onDateSet(view, year, monthOfYear, dayOfMonth);
        // Scrolling runs after the base class has handled the picked date.
        scrollToShowingDate();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Paired with the registration in onAttach.
        HBEventBus.getInstance().unregister(this);
    }

    /**
     * Handlers for events that change which lengths exist or which baby is current restart the
     * loader; onBabyUpdated only defers to the base class and does not reload.
     */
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
    public void onLengthsUpdate(LengthsReceived event) {
        restartLoader();
    }

    @Subscribe
    public void onLengthUpdate(LengthUpdated event) {
        restartLoader();
    }

    @Override
    @Subscribe
    public void onBabySwitch(BabySwitch event) {
        super.onBabySwitch(event);
        restartLoader();
    }

    @Subscribe
    public void onRefresh(OnRefresh event) {
        restartLoader();
    }

    @Override
    public Loader<List<Length>> onCreateLoader(int id, Bundle args) {
        // The loader captures mCurrentBaby when it is created, which is why a baby switch must
        // restart the loader rather than reuse it.
        return new LengthLoader(getActivity(), mCurrentBaby);
    }

    @Override
    public void onLoadFinished(Loader<List<Length>> loader, List<Length> data) {
        // An empty result shows the empty text and hides the graph menu item; otherwise the rows
        // replace the adapter's entries.
        mEmptyView.setVisibility(data.isEmpty() ? View.VISIBLE : View.GONE);
        setGraphMenuItemVisible(!data.isEmpty());
        mAdapter.updateEntries(data);
    }

    @Override
    public void onLoaderReset(Loader<List<Length>> loader) {
    }

    private void restartLoader() {
        // Unlike initLoader, restartLoader drops the old loader under this id and runs a fresh
        // query.
        getLoaderManager().restartLoader(TAG.hashCode(), null, this);
    }

    /**
     * Static, so it holds no reference to the fragment, only the context and the baby it was
     * given.
     */
    private static class LengthLoader extends HBAsyncTaskLoader<List<Length>> {

        private Baby mCurrentBaby;

        public LengthLoader(Context context, Baby currentBaby) {
            super(context);
            mCurrentBaby = currentBaby;
        }

        @Override
        public List<Length> loadInBackground() {
            // Returns the baby's lengths that are not marked deleted, sorted by measurement date
            // in descending order, so a later measurement comes before an earlier one.
            return HBDataBase.getInstance().getSession().getLengthDao().queryBuilder().where(
                    LengthDao.Properties.BabyId.eq(mCurrentBaby.getId()),
                    LengthDao.Properties.Deleted.eq(false)).orderDesc(LengthDao.Properties.MeasurementDate).list();
        }
    }
}
