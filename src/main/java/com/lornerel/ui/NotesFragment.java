/*
 * Shows the member's non-deleted notes, newest first, in a RecyclerView, loaded off the main
 * thread by a LoaderManager loader whose id is TAG.hashCode(). The fragment listens on the event
 * bus from onAttach to onDetach. Member, baby-switch, notes, note and refresh events each restart
 * the loader so the list is queried again. onLoadFinished passes the rows to NoteAdapter and shows
 * the empty view when there are none. A chosen jump date scrolls to the adapter's header for that
 * day.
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
import com.lornerel.dao.HBDataBase;
import com.lornerel.dao.Member;
import com.lornerel.dao.Note;
import com.lornerel.dao.NoteDao;
import com.lornerel.event.HBEventBus;
import com.lornerel.event.data.baby.BabyUpdated;
import com.lornerel.event.data.member.MemberUpdated;
import com.lornerel.event.data.note.NoteUpdated;
import com.lornerel.event.data.note.NotesReceived;
import com.lornerel.event.data.refresh.OnRefresh;
import com.lornerel.event.system.BabySwitch;
import com.lornerel.model.EntryType;
import com.lornerel.ui.adapter.NoteAdapter;
import com.lornerel.util.HBAnalyticsUtil;
import com.lornerel.util.LogIt;
import com.lornerel.widget.AutoScrollableLayoutManager;
import com.lornerel.widget.DividerItemDecoration;
import com.squareup.otto.Subscribe;

import java.util.List;

public class NotesFragment extends MainActivityFragment
      implements AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<List<Note>> {
   public static final String TAG = NotesFragment.class.getCanonicalName();

   /**
    * ButterKnife binds these views in onViewCreated, so they are null before then.
    */
   @BindView(R.id.empty_view)
   TextView mEmptyView;

   @BindView(android.R.id.list)
   RecyclerView mListView;

   private NoteAdapter mAdapter;

   public static final NotesFragment newInstance() {
      return new NotesFragment();
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setHasOptionsMenu(true);
   }

   @Override
   public void onAttach(Activity activity) {
      super.onAttach(activity);
      // Registering in onAttach and unregistering in onDetach keeps the subscriber methods active
      // even while the view is recreated.
      HBEventBus.getInstance().register(this);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      return inflater.inflate(R.layout.fragment_list_entries, container, false);
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      ButterKnife.bind(this, view);
      mEmptyView.setText(R.string.empty_notes);
      mRefreshLayout.addSwipeableChildView(mListView);
      mRefreshLayout.setEnabled(true);
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);

      HBAnalyticsUtil.logContentView("Notes");

      // The adapter survives view recreation on the same fragment instance and is reattached to
      // the new list.
      if (mAdapter == null) {
         mAdapter = new NoteAdapter(getActivity());
      }
      mListView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL_LIST));
      mListView.setLayoutManager(new AutoScrollableLayoutManager(getActivity()));
      mListView.setHasFixedSize(true);
      mListView.setAdapter(mAdapter);

      // initLoader reuses an existing loader with this id and redelivers its last result;
      // restartLoader uses the same id.
      getLoaderManager().initLoader(TAG.hashCode(), null, this);
   }

   @Override
   public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
      inflater.inflate(R.menu.entry, menu);
      super.onCreateOptionsMenu(menu, inflater);
   }

   @Override
   public void onPrepareOptionsMenu(Menu menu) {
      super.onPrepareOptionsMenu(menu);
      // The shared entry menu has a graph action, which notes hide.
      menu.findItem(R.id.action_graph).setVisible(false);
   }

   @OnClick(R.id.action_add)
   public void onActionAddClicked(View v) {
      LogIt.user(NotesFragment.class, "Pressed add Note");
      startActivity(EntryActivity.makeIntent(getActivity(), EntryType.NOTE));
   }

   @Override
   public void onDetach() {
      super.onDetach();
      HBEventBus.getInstance().unregister(this);
   }

   @Override
   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // An id of -1 marks a date header row, which opens nothing.
      if (id == -1) {
         // Pressed header item; ignored
         LogIt.d(NotesFragment.class, "Ignore pressed header");
      } else {
         LogIt.user(NotesFragment.class, "Pressed feeding", id);
         startActivity(EntryActivity.makeIntent(getActivity(), id, EntryType.NOTE));
      }
   }

   @Override
   protected String getJumpDateDialogTag() {
      // Produces the canonical class name followed by ".jump_date_dialog".
      return new StringBuilder(TAG).append(".jump_date_dialog").toString();
   }

   private void restartLoader() {
      // Discards the current loader and builds a new one through onCreateLoader, so the query sees
      // the latest mCurrentUser.
      getLoaderManager().restartLoader(TAG.hashCode(), null, this);
   }

   @Override
   public Loader<List<Note>> onCreateLoader(int id, Bundle args) {
      // The member is captured when the loader is created, which is why member changes call
      // restartLoader.
      return new NoteLoader(getActivity(), mCurrentUser);
   }

   @Override
   public void onLoadFinished(Loader<List<Note>> loader, List<Note> data) {
      // The empty view is visible exactly when the query returned no notes.
      mEmptyView.setVisibility(data.isEmpty() ? View.VISIBLE : View.GONE);
      mAdapter.updateEntries(data);
   }

   @Override
   public void onLoaderReset(Loader<List<Note>> loader) {
   }

   private void scrollToShowingDate() {
      // indexOfHeader returns -1 when no header exists for the date, and the user then gets a
      // toast instead of a scroll.
      int position = mAdapter.indexOfHeader(mShowingDate);
      if (position == -1) {
         LogIt.d(NotesFragment.class, "Ignore jump, no data for selected date");
         Toast.makeText(getActivity(), R.string.no_data_on_date, Toast.LENGTH_SHORT).show();
      } else {
         mListView.scrollToPosition(position);
      }
   }

   @Override
   public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
      // Scrolls only after the base class has handled the picked date.
      super.onDateSet(view, year, monthOfYear, dayOfMonth);
      scrollToShowingDate();
   }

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
      // nothing to do here since notes are loaded by member and not by baby
   }

   @Override
   @Subscribe
   public void onBabySwitch(BabySwitch event) {
      super.onBabySwitch(event);
      // A baby switch also reloads, although the query filters by member only.
      restartLoader();
   }

   @Subscribe
   public void onNotesUpdate(NotesReceived event) {
      restartLoader();
   }

   @Subscribe
   public void onNoteUpdate(NoteUpdated event) {
      restartLoader();
   }

   @Subscribe
   public void onRefresh(OnRefresh event) {
      restartLoader();
   }

   private static class NoteLoader extends HBAsyncTaskLoader<List<Note>> {
      /**
       * Fixed at construction; the loader queries this member's id each time it loads.
       */
      private Member mCurrentMember;

      public NoteLoader(Context context, Member member) {
         super(context);
         mCurrentMember = member;
      }

      @Override
      public List<Note> loadInBackground() {
         // Selects notes whose MemberId matches and whose Deleted flag is false, sorted by
         // NoteDate descending; list() runs on the loader's background thread.
         return HBDataBase.getInstance()
               .getSession()
               .getNoteDao()
               .queryBuilder()
               .where(NoteDao.Properties.MemberId.eq(mCurrentMember.getId()), NoteDao.Properties.Deleted.eq(false))
               .orderDesc(NoteDao.Properties.NoteDate)
               .list();
      }
   }
}
