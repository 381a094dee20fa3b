/*
 * Shows the current baby's non-deleted diaper entries, newest first, and reloads them when the
 * event bus reports a diaper, member, baby-switch or refresh event. A DiaperLoader runs the
 * database query off the main thread. onLoadFinished then passes the result to the adapter and
 * toggles the empty view and the graph menu item. Every reload uses the same loader ID, so
 * restartLoader drops the old query and builds a new one with the baby held at that moment. Event
 * handlers only fire between onAttach and onDetach, while the fragment is registered on the bus.
 */
package com.lornerel.ui;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lornerel.R;
import com.lornerel.content.loader.HBAsyncTaskLoader;
import com.lornerel.dao.Baby;
import com.lornerel.dao.Diaper;
import com.lornerel.dao.DiaperDao;
import com.lornerel.dao.HBDataBase;
import com.lornerel.event.HBEventBus;
import com.lornerel.event.data.baby.BabyUpdated;
import com.lornerel.event.data.diaper.DiaperUpdated;
import com.lornerel.event.data.diaper.DiapersReceived;
import com.lornerel.event.data.member.MemberUpdated;
import com.lornerel.event.data.refresh.OnRefresh;
import com.lornerel.event.system.BabySwitch;
import com.lornerel.model.EntryType;
import com.lornerel.ui.adapter.DiaperAdapter;
import com.lornerel.util.HBAnalyticsUtil;
import com.lornerel.util.LogIt;
import com.lornerel.widget.AutoScrollableLayoutManager;
import com.lornerel.widget.DividerItemDecoration;
import com.squareup.otto.Subscribe;

import java.util.List;

public class DiapersFragment extends MainActivityFragment implements LoaderManager.LoaderCallbacks<List<Diaper>> {

	public static final String TAG = DiapersFragment.class.getName();
	/**
	 * Argument key built from the class name; when true, onActivityCreated opens the diaper entry
	 * screen once.
	 */
	public static final String ARG_AUTO_START = TAG + ".arg.auto_start";

    @BindView(R.id.empty_view) TextView mEmptyView;
    @BindView(android.R.id.list) RecyclerView mListView;

	private DiaperAdapter mAdapter;

	/**
	 * Same as newInstance(false): the list opens without launching the entry screen.
	 */
	public static DiapersFragment newInstance() {
		return newInstance(false);
	}

	public static DiapersFragment newInstance(boolean autoStart) {
		DiapersFragment fragment = new DiapersFragment();
		Bundle args = new Bundle();
		args.putBoolean(ARG_AUTO_START, autoStart);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Paired with the unregister in onDetach; the @Subscribe handlers below receive events
		// only in between.
		HBEventBus.getInstance().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_list_entries, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		mEmptyView.setText(R.string.empty_diapers);
        mRefreshLayout.addSwipeableChildView(mListView);
        mRefreshLayout.setEnabled(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		HBAnalyticsUtil.logContentView("Diapers");

		// The adapter outlives view recreation, so it is built once per fragment instance and
		// attached to each new RecyclerView.
		if (mAdapter == null) {
			mAdapter = new DiaperAdapter(getActivity());
		}

		mListView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL_LIST));
		mListView.setLayoutManager(new AutoScrollableLayoutManager(getActivity()));
		mListView.setHasFixedSize(true);
		mListView.setAdapter(mAdapter);

		// The auto start flag is consumed once so the entry screen opens only the first time
		Bundle arguments = getArguments();
		boolean autoStart = arguments != null && arguments.getBoolean(ARG_AUTO_START);
		if (autoStart) {
			// Fragment arguments are kept across recreation, such as a rotation, so without this
			// removal the entry screen would open again.
			arguments.remove(ARG_AUTO_START);
			startActivity(EntryActivity.makeIntent(getActivity(), EntryType.DIAPER));
		}
		// The loader ID is the tag's hash, the same value restartLoader uses, so both refer to one
		// loader.
		getLoaderManager().initLoader(TAG.hashCode(), null, this);
	}

	@OnClick(R.id.action_add)
	public void onActionAddClicked(View view) {
		LogIt.user(DiapersFragment.class, "Pressed add Diaper");
		startActivity(EntryActivity.makeIntent(getActivity(), EntryType.DIAPER));
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.entry, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		if (menuItem.getItemId() != R.id.action_graph) {
			return super.onOptionsItemSelected(menuItem);
		}
		LogIt.user(DiapersFragment.class, "Pressed graph btn");
		// Opens the graph at the date the list is currently showing, passed as epoch milliseconds.
		Intent intent = DiapersGraphActivity.makeIntent(getActivity(), mShowingDate.getTime());
		startActivity(intent);
		return true;
	}

	@Override
	public void onDetach() {
		super.onDetach();

		HBEventBus.getInstance().unregister(this);
	}

	@Override
	protected String getJumpDateDialogTag() {
		StringBuilder builder = new StringBuilder(TAG);
		builder.append(".jump_date_dialog");
		return builder.toString();
	}

	@Override
	public Loader<List<Diaper>> onCreateLoader(int loaderId, Bundle args) {
		// The loader captures mCurrentBaby as it is now; a later baby switch only takes effect
		// through restartLoader, which calls this again.
		return new DiaperLoader(getActivity(), mCurrentBaby);
	}

	@Override
	public void onLoadFinished(Loader<List<Diaper>> loader, List<Diaper> diapers) {
		// An empty result shows the empty-list text and hides the graph action, since there would
		// be nothing to chart.
		mEmptyView.setVisibility(diapers.isEmpty() ? View.VISIBLE : View.GONE);
		setGraphMenuItemVisible(!diapers.isEmpty());
		mAdapter.updateEntries(diapers);
	}

	@Override
	public void onLoaderReset(Loader<List<Diaper>> loader) {
		// do nothing
	}

	private void restartLoader() {
		getLoaderManager().restartLoader(TAG.hashCode(), null, this);
	}

	private void scrollToShowingDate() {
		// Looks up the list position of the date header for mShowingDate; -1 means the adapter has
		// no entries on that day.
		int position = mAdapter.indexOfHeader(mShowingDate);

		if (position == -1) {
			LogIt.d(DiapersFragment.class, "Ignore jump, no data for selected date");
			Toast.makeText(getActivity(), R.string.no_data_on_date, Toast.LENGTH_SHORT).show();
		} else {
			mListView.smoothScrollToPosition(position);
		}
	}

	@Override
	public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
		super.onDateSet(datePicker, year, month, dayOfMonth);
		// Runs after the parent handler, so it scrolls to whatever date that handler left in
		// mShowingDate.
		scrollToShowingDate();
	}

	@Subscribe
	@Override
	public void onMemberUpdated(MemberUpdated event) {
		super.onMemberUpdated(event);
		restartLoader();
	}

	@Subscribe
	@Override
	public void onBabyUpdated(BabyUpdated event) {
		// Only forwards to the parent handler; unlike the member and baby-switch handlers, it does
		// not reload the list.
		super.onBabyUpdated(event);
	}

	@Subscribe
	public void onDiapersUpdate(DiapersReceived event) {
		restartLoader();
	}

	@Subscribe
	public void onDiaperUpdate(DiaperUpdated event) {
		restartLoader();
	}

	@Subscribe
	public void onRefresh(OnRefresh event) {
		restartLoader();
	}

	@Subscribe
	@Override
	public void onBabySwitch(BabySwitch event) {
		super.onBabySwitch(event);
		// Reloads after the parent handles the switch, so the new loader is built with the baby
		// the parent now holds.
		restartLoader();
	}

	/**
	 * Being a static nested class, it holds no reference to the fragment, only the baby passed in.
	 */
	private static class DiaperLoader extends HBAsyncTaskLoader<List<Diaper>> {
		
		private Baby mCurrentBaby;

		public DiaperLoader(Context context, Baby baby) {
			super(context);
			mCurrentBaby = baby;
		}

		@Override
		public List<Diaper> loadInBackground() {
			// Filters on the baby's id and the deleted flag and sorts by diaper date descending,
			// the order the adapter receives.
			return HBDataBase.getInstance().getSession().getDiaperDao().queryBuilder()
					.where(
							DiaperDao.Properties.BabyId.eq(mCurrentBaby.getId()), 
							DiaperDao.Properties.Deleted.eq(false)
					)
					.orderDesc(DiaperDao.Properties.DiaperDate)
					.list();
		}
	}

}
