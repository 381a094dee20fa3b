/*
 * Builds one dashboard page for a single day and the current baby, and keeps it in step with data
 * changes. The fragment reads the day and its paging flags from its arguments and builds the list
 * adapter. It then starts a loader, which queries the database on a background thread and
 * assembles a DashboardData with four sections: summary, photo, handbook tip, and a time-sorted
 * list of entries. Each data event from the bus restarts that loader, so the page is rebuilt from
 * scratch rather than patched. The loader copies the day, baby and paging flags when it is
 * created, so the fragment must update its own fields before restarting.
 */
package com.lornerel.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lornerel.HBPreferences;
import com.lornerel.R;
import com.lornerel.content.loader.HBAsyncTaskLoader;
import com.lornerel.content.media.DailyPictureLoader;
import com.lornerel.dao.Baby;
import com.lornerel.dao.Diaper;
import com.lornerel.dao.DiaperDao;
import com.lornerel.dao.Feeding;
import com.lornerel.dao.FeedingDao;
import com.lornerel.dao.HBDataBase;
import com.lornerel.dao.Length;
import com.lornerel.dao.LengthDao;
import com.lornerel.dao.Member;
import com.lornerel.dao.Note;
import com.lornerel.dao.NoteDao;
import com.lornerel.dao.Photo;
import com.lornerel.dao.Pumping;
import com.lornerel.dao.PumpingDao;
import com.lornerel.dao.Sleep;
import com.lornerel.dao.SleepDao;
import com.lornerel.dao.Weight;
import com.lornerel.dao.WeightDao;
import com.lornerel.event.HBEventBus;
import com.lornerel.event.data.baby.BabyUpdated;
import com.lornerel.event.data.diaper.DiaperUpdated;
import com.lornerel.event.data.feeding.FeedingUpdated;
import com.lornerel.event.data.length.LengthUpdated;
import com.lornerel.event.data.note.NoteUpdated;
import com.lornerel.event.data.pumping.PumpingUpdated;
import com.lornerel.event.data.sleep.SleepUpdated;
import com.lornerel.event.data.weight.WeightUpdated;
import com.lornerel.event.data.member.MemberUpdated;
import com.lornerel.event.data.photo.PhotoUpdated;
import com.lornerel.event.data.photo.PhotosReceived;
import com.lornerel.event.data.refresh.OnRefresh;
import com.lornerel.event.system.BabySwitch;
import com.lornerel.event.system.dashboard.OnSectionHeaderToggle;
import com.lornerel.event.system.dashboard.OnStartBabyPictureChooser;
import com.lornerel.model.UnitOfMeasure;
import com.lornerel.ui.adapter.DashboardEntryAdapter;
import com.lornerel.ui.dialog.InAppTipDialogFragment;
import com.lornerel.util.DateUtil;
import com.lornerel.util.HBAnalyticsUtil;
import com.lornerel.util.UIUtil;
import com.lornerel.util.UnitConversionUtil;
import com.lornerel.widget.DividerItemDecoration;
import com.squareup.otto.Subscribe;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Acts as the LoaderCallbacks for its own loader, and is subscribed to the event bus only while
 * attached to an activity.
 */
public class DashboardFragment extends Fragment implements LoaderManager.LoaderCallbacks<DashboardFragment.DashboardData> {

    /**
     * The fully qualified class name, also used as the prefix that makes the argument keys below
     * unique.
     */
    public static final String TAG = DashboardFragment.class.getName();

    @BindView(android.R.id.list)
    RecyclerView mEntryList;

    private boolean mHasNext;
    /**
     * Index of this page as passed to newInstance; it is only stored here and exposed through
     * getPosition.
     */
    private int mPosition;
    private boolean mHasPrevious;
    /**
     * The day this page shows, taken from the arguments; the loader uses it as the start of every
     * same-day query range.
     */
    private Date mShowingDate;
    /**
     * Read from preferences in onCreate and again on baby events, so each loader created after
     * such an event sees the new baby.
     */
    private Baby mCurrentBaby;
    /**
     * Created in onActivityCreated, before the loader is started, so onLoadFinished always has an
     * adapter to fill.
     */
    private DashboardEntryAdapter mAdapter;

    /**
     * Keys for the arguments Bundle; onCreate must read them back with the same keys that
     * newInstance writes.
     */
    private static final String ARG_POSITION = TAG + ".arg.position";
    private static final String ARG_HAS_NEXT = TAG + ".arg.has_next";
    private static final String ARG_HAS_PREVIOUS = TAG + ".arg.has_previous";
    private static final String ARG_SHOWING_DATE = TAG + ".arg.showing_date";

    /**
     * Factory that puts all page parameters into the arguments Bundle, so they survive the
     * fragment being recreated, and returns the fragment without attaching it.
     */
    public static DashboardFragment newInstance(int position, Date showingDate, boolean hasPrevious, boolean hasNext) {
        Bundle b = new Bundle();
        DashboardFragment f = new DashboardFragment();

        b.putSerializable(ARG_HAS_PREVIOUS, hasPrevious);
        b.putSerializable(ARG_SHOWING_DATE, showingDate);
        b.putSerializable(ARG_HAS_NEXT, hasNext);
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the fragment was built through newInstance; without arguments, getArguments
        // returns null and these reads throw.
        final Bundle b = getArguments();
        mPosition = b.getInt(ARG_POSITION);
        mHasNext = b.getBoolean(ARG_HAS_NEXT);
        mHasPrevious = b.getBoolean(ARG_HAS_PREVIOUS);
        // The baby comes from shared preferences rather than from the arguments, so it reflects
        // the selection at the time of creation.
        mCurrentBaby = HBPreferences.INSTANCE.getCurrentBaby();
        mShowingDate = (Date) b.getSerializable(ARG_SHOWING_DATE);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registration errors are logged instead of thrown, so a failed register does not crash
        // the attach; the matching unregister is in onDetach.
        try {
            HBEventBus.getInstance().register(this);
        }
        catch (Exception e) {
            HBAnalyticsUtil.logException(e);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dashboard, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binds mEntryList; this must happen before onActivityCreated configures the list.
        ButterKnife.bind(this, view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter receives this fragment, which it can query through the public getters below
        // for the day, baby and paging flags.
        mAdapter = new DashboardEntryAdapter(this);
        mEntryList.setAdapter(mAdapter);
        mEntryList.setHasFixedSize(true);
        mEntryList.setLayoutManager(new LinearLayoutManager(getActivity()));
        mEntryList.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL_LIST));
        // The fragment's hashCode serves as the loader id. restartLoader uses the same id, so a
        // restart replaces this loader instead of adding a second one.
        getLoaderManager().initLoader(hashCode(), null, this);
    }

    @Override
    public void onDetach() {
        // Unregistering before super.onDetach stops bus events from reaching a detached fragment;
        // any exception is logged, as in onAttach.
        try {
            HBEventBus.getInstance().unregister(this);
        }
        catch (Exception e) {
            HBAnalyticsUtil.logException(e);
        }
        super.onDetach();
    }

    @Override
    public Loader<DashboardFragment.DashboardData> onCreateLoader(int id, Bundle args) {
        // Each call copies the fragment's current fields into a new loader. This is why handlers
        // change mCurrentBaby first and then restart.
        return new DashboardDataLoader(getActivity(), mShowingDate, mCurrentBaby, mHasNext, mHasPrevious);
    }

    @Override
    public void onLoadFinished(Loader<DashboardFragment.DashboardData> loader, DashboardFragment.DashboardData data) {
        // Hands the whole result to the adapter, together with whether the "ENTRIES" section is
        // expanded (the stored collapsed flag, inverted).
        mAdapter.addAll(data, !HBPreferences.INSTANCE.isSectionCollapsed("ENTRIES"));
    }

    @Override
    public void onLoaderReset(Loader<DashboardFragment.DashboardData> loader) {
    }

    private void restartLoader() {
        // Throws away the current load and runs loadInBackground again with fresh field values;
        // every data event below funnels through here.
        getLoaderManager().restartLoader(hashCode(), null, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent filePathIntent) {
        super.onActivityResult(requestCode, resultCode, filePathIntent);
        // Passes picker or camera results on to DailyPictureLoader, together with this page's day
        // and baby, so the picture is tied to them.
        DailyPictureLoader.onActivityResult(mShowingDate, mCurrentBaby, this, requestCode, resultCode, filePathIntent);
    }

    /**
     * Any member change reloads the page, because notes and pumpings are filtered by the current
     * member's id.
     */
    @Subscribe
    public void onMemberUpdated(MemberUpdated event) {
        restartLoader();
    }

    @Subscribe
    public void onBabyUpdated(BabyUpdated event) {
        // Re-reads the baby before restarting, so the new loader is built with the updated baby
        // object.
        mCurrentBaby = HBPreferences.INSTANCE.getCurrentBaby();
        restartLoader();
    }

    @Subscribe
    public void onBabySwitch(BabySwitch event) {
        mCurrentBaby = HBPreferences.INSTANCE.getCurrentBaby();
        restartLoader();
    }

    /**
     * Each handler for a record type triggers a full reload, not just of the matching section,
     * because summary totals and the sorted list both depend on that data.
     */
    @Subscribe
    public void onFeedingUpdated(FeedingUpdated event) {
        restartLoader();
    }

    @Subscribe
    public void onSleepUpdated(SleepUpdated event) {
        restartLoader();
    }

    @Subscribe
    public void onDiaperUpdated(DiaperUpdated event) {
        restartLoader();
    }

    @Subscribe
    public void onWeightUpdated(WeightUpdated event) {
        restartLoader();
    }

    @Subscribe
    public void onLengthUpdated(LengthUpdated event) {
        restartLoader();
    }

    @Subscribe
    public void onNoteUpdated(NoteUpdated event) {
        restartLoader();
    }

    @Subscribe
    public void onPumpingUpdated(PumpingUpdated event) {
        restartLoader();
    }

    @Subscribe
    public void onPhotoUpdated(PhotoUpdated event) {
        final Photo updatedPhoto = event.getPhoto();
        final Date showingDay = mShowingDate;
        // Compares the two days as formatted day strings, so a photo taken at any time on the
        // shown day counts as a match, and photos from other days leave the page alone.
        final Date dayOfPhoto = updatedPhoto.getPhotoDate();
        //reload only if the photo belongs to the showing day
        if (DateUtil.dayFormat(showingDay).equalsIgnoreCase(DateUtil.dayFormat(dayOfPhoto))) {
            restartLoader();
        }
    }

    @Subscribe
    public void onPhotosReceived(PhotosReceived event) {
        // Checks for null first, because mCurrentBaby comes from preferences and may be absent;
        // only photos for this baby cause a reload.
        if (mCurrentBaby != null && mCurrentBaby.equals(event.getBaby())) {
            restartLoader();
        }
    }

    @Subscribe
    public void onRefresh(OnRefresh event) {
        // Ignores failed refreshes and refreshes for other babies, comparing by id rather than by
        // object equality.
        if (event.didSucceed() && mCurrentBaby != null && mCurrentBaby.getId().equals(event.getBabyId())) {
            // Closes any open picture selection dialog before reloading, so it does not stay on
            // screen over updated data.
            UIUtil.dismissAnyPrev(getFragmentManager(), DailyPictureLoader.PictureSelectionDialog.TAG);
            restartLoader();
        }
    }

    @Subscribe
    public void onStartBabyPictureChooser(final OnStartBabyPictureChooser event) {
        // The bus delivers this event to every attached dashboard page, and only the page whose
        // day matches the event's day acts on it.
        if (!event.getShowingDate().equals(mShowingDate)) {
            //do nothing if not on same page
            return;
        }

        final Photo photo = event.getPhoto();

        // The "daily_photo" key ties this check to the tip dialog shown below, so the tip appears
        // only until it has been marked as read.
        if (HBPreferences.INSTANCE.isInAppTipRead("daily_photo")) {
            //run camera flow if in app tips were already seen
            DailyPictureLoader.startFlow(mCurrentBaby, mShowingDate, photo, DashboardFragment.this);
        }
        else { //show in app tips first then run
            InAppTipDialogFragment
                    .build("daily_photo",
                            R.string.daily_photo_tip_title,
                            R.string.daily_photo_tip_body)
                    .neutralBtnTextResId(R.string.got_it)
                    .show(getFragmentManager(), "in_app_tip_dialog")
                    .setListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The dialog can be clicked after the activity has begun finishing, so
                            // the flow starts only while the activity is still alive.
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                // Only the neutral "got it" button, the only button set above,
                                // starts the photo flow.
                                if (which == DialogInterface.BUTTON_NEUTRAL) {
                                    DailyPictureLoader.startFlow(mCurrentBaby, mShowingDate, photo, DashboardFragment.this);
                                }
                            }
                        }
                    });
        }
    }

    @Subscribe
    public void onHeaderSectionToggle(OnSectionHeaderToggle event) {
        // A section header toggle changes a collapsed flag in preferences. The reload re-reads
        // those flags for every section.
        restartLoader();
    }

    /**
     * Static so that it holds no reference to the fragment. It works only from the values copied
     * in at construction and from the data sources it reads directly.
     */
    private static class DashboardDataLoader extends HBAsyncTaskLoader<DashboardFragment.DashboardData> {

        private Date mShowingDate;
        private Baby mCurrentBaby;
        private boolean mHasNext;
        private boolean mHasPrevious;

        /**
         * The day, baby and flags are fixed for the lifetime of this loader; a change needs a new
         * loader through restartLoader.
         */
        public DashboardDataLoader(Context ctx, Date showingDate, Baby baby, boolean hasNext, boolean hasPrevious) {
            super(ctx);
            mHasNext = hasNext;
            mShowingDate = showingDate;
            mCurrentBaby = baby;
            mHasPrevious = hasPrevious;
        }

        @Override
        public DashboardFragment.DashboardData loadInBackground() {
            final DashboardFragment.DashboardData d = new DashboardFragment.DashboardData();
            final List<Object> entries = new LinkedList<Object>();
            // With no baby or day, returns a DashboardData whose four sections are all null.
            if (mCurrentBaby == null || mShowingDate == null) {
                return d;
            }
            final Context ctx = getContext();
            final Resources res = ctx.getResources();
            // The "last" queries below run only when the shown day is today; for other days those
            // summary fields stay null.
            final boolean isShowingDateToday = DateUtils.isToday(mShowingDate.getTime());
            final Member currentMember = HBPreferences.INSTANCE.getCurrentUser();
            // With no signed-in member, -1 is used as the member id in the note and pumping
            // filters.
            final Long currentMemberId = currentMember == null ? -1 : currentMember.getId();
            final NoteDao noteDao = HBDataBase.getInstance().getSession().getNoteDao();
            final UnitOfMeasure preferredUnits = HBPreferences.INSTANCE.getPreferredUnit();
            final SleepDao sleepDao = HBDataBase.getInstance().getSession().getSleepDao();
            final WeightDao weightDao = HBDataBase.getInstance().getSession().getWeightDao();
            final LengthDao lengthDao = HBDataBase.getInstance().getSession().getLengthDao();
            final DiaperDao diaperDao = HBDataBase.getInstance().getSession().getDiaperDao();
            final FeedingDao feedingDao = HBDataBase.getInstance().getSession().getFeedingDao();
            final PumpingDao pumpingDao = HBDataBase.getInstance().getSession().getPumpingDao();

            // Moves the day to 23:59:59.000 on the same date, giving the end of every same-day
            // range. For example, a day with a time of 00:00 gives the range 00:00:00 to 23:59:59.
            final Calendar c = Calendar.getInstance();
            c.setTime(mShowingDate);
            c.set(Calendar.HOUR_OF_DAY, 23);
            c.set(Calendar.MILLISECOND, 0);
            c.set(Calendar.MINUTE, 59);
            c.set(Calendar.SECOND, 59);
            // Resetting to endOfDay, then going back two days, gives a cutoff two days earlier at
            // 23:59:59. So on day D the "last" lookups cover from D-2 23:59:59 up to the end of D.
            final Date endOfDay = c.getTime();
            c.setTime(endOfDay);
            c.add(Calendar.DAY_OF_YEAR, -2);
            final Date lastSeenCutoff = c.getTime();

            // The summary gathers counts, totals and "last" records; the other sections are
            // assembled after it.
            final DashboardData.SummaryEntry snapshot = new DashboardData.SummaryEntry();
            snapshot.setBaby(mCurrentBaby);
            snapshot.setShowingDate(mShowingDate);
            // Expansion state is read from preferences on every load, which is why toggling a
            // header only needs a reload.
            snapshot.setExpanded(!HBPreferences.INSTANCE.isSectionCollapsed("SUMMARY"));

            //summary entry: feedings
            //number of feedings and amount of food
            final List<Feeding> countFeedings = feedingDao
                    .queryBuilder()
                    .where(FeedingDao.Properties.Deleted.eq(false),
                            FeedingDao.Properties.BabyId.eq(mCurrentBaby.getId()),
                            FeedingDao.Properties.StartTime.between(mShowingDate, endOfDay))
                    .orderDesc(FeedingDao.Properties.StartTime)
                    .list();

            // The feeding list is ordered newest first; the later sort re-orders it together with
            // all other types anyway.
            if (!countFeedings.isEmpty()) {
                double amountOfFood = 0L;
                long timeSpentFeeding = 0L;
                for (Feeding f : countFeedings) {
                    // Sums each feeding's rounded duration. For example, feedings of 600 and 900
                    // give a total of 1500 in the unit that getRoundedTotalDuration returns.
                    timeSpentFeeding += f.getRoundedTotalDuration();
                    // Amounts are converted from metric into the preferred unit one feeding at a
                    // time, with each feeding's manual-entry flag passed in, and then added up.
                    amountOfFood += UnitConversionUtil.convertWeight(f.getAmount(),
                            f.getManualEntry(),
                            UnitOfMeasure.metric,
                            preferredUnits);
                }

                snapshot.setTotalFeedDuration(timeSpentFeeding);
                snapshot.setTotalFeedAmount(amountOfFood);
                snapshot.setNumFeedings(countFeedings.size());
                entries.addAll(countFeedings);
            }
            else {
                // A total amount of -1 signals "no feedings"; the count and duration keep their
                // default of 0.
                snapshot.setTotalFeedAmount(-1); //mark as empty
            }

            // Looks back up to about two days, so today's card can show the latest feeding even
            // when none was logged today.
            if (isShowingDateToday) {
                final List<Feeding> lastFeeding = feedingDao
                        .queryBuilder()
                        .where(FeedingDao.Properties.Deleted.eq(false),
                                FeedingDao.Properties.StartTime.between(lastSeenCutoff, endOfDay),
                                FeedingDao.Properties.BabyId.eq(mCurrentBaby.getId()))
                        .orderDesc(FeedingDao.Properties.StartTime)
                        .limit(1)
                        .list();

                // The limit of 1 with descending start time yields the most recent feeding, or
                // null when there is none.
                snapshot.setLastFeeding(lastFeeding.isEmpty() ? null : lastFeeding.get(0));
            }

            //count weighings
            final long countWeights = weightDao
                    .queryBuilder()
                    .where(WeightDao.Properties.Deleted.eq(false),
                            WeightDao.Properties.BabyId.eq(mCurrentBaby.getId()),
                            WeightDao.Properties.MeasurementTime.between(mShowingDate, endOfDay))
                    .orderDesc(WeightDao.Properties.MeasurementTime)
                    .count();

            // Counts weighings in the same range as the list query below, so this count equals the
            // size of that list.
            snapshot.setNumWeights(countWeights);

            //weights of the day, newest first
            final List<Weight> latestWeight = weightDao
                    .queryBuilder()
                    .where(WeightDao.Properties.Deleted.eq(false),
                            WeightDao.Properties.BabyId.eq(mCurrentBaby.getId()),
                            WeightDao.Properties.MeasurementTime.between(mShowingDate, endOfDay))
                    .orderDesc(WeightDao.Properties.MeasurementTime)
                    .list();
            // All of the day's weighings go into the entries list; the first one, the newest, also
            // becomes the summary's latest weight.
            entries.addAll(latestWeight);
            snapshot.setLatestWeight(latestWeight.isEmpty() ? null : latestWeight.get(0));

            //count by exact measurement date
            final long countHeights = lengthDao
                    .queryBuilder()
                    .where(LengthDao.Properties.Deleted.eq(false),
                            LengthDao.Properties.BabyId.eq(mCurrentBaby.getId()),
                            LengthDao.Properties.MeasurementDate.eq(mShowingDate))
                    .orderDesc(LengthDao.Properties.MeasurementDate)
                    .limit(1)
                    .count();

            // Counts only length records whose measurement date equals the shown day's exact date
            // value.
            snapshot.setNumLengths(countHeights);

            //the height entry from DAO
            final List<Length> latestHeight = lengthDao
                    .queryBuilder()
                    .where(LengthDao.Properties.Deleted.eq(false),
                            LengthDao.Properties.BabyId.eq(mCurrentBaby.getId()),
                            LengthDao.Properties.MeasurementDate.between(mShowingDate, endOfDay))
                    .orderDesc(LengthDao.Properties.MeasurementDate)
                    .limit(1)
                    .list();
            // At most one length, the newest of the day, is added to the entries list. For
            // weights, all of the day's records are added.
            entries.addAll(latestHeight);
            snapshot.setLatestLength(latestHeight.isEmpty() ? null : latestHeight.get(0));

            final List<Diaper> diapers = diaperDao
                    .queryBuilder()
                    .where(DiaperDao.Properties.Deleted.eq(false),
                            DiaperDao.Properties.BabyId.eq(mCurrentBaby.getId()),
                            DiaperDao.Properties.DiaperDate.between(mShowingDate, endOfDay))
                    .orderDesc(DiaperDao.Properties.DiaperDate)
                    .list();

            // Tallies diapers by type; a type other than Wet, Dirty or Both is counted in the
            // total but not in any tally.
            if (!diapers.isEmpty()) {
                int wet = 0, dirty = 0, both = 0;
                for (Diaper d1 : diapers) {
                    switch (d1.getType()) {
                        case Wet:
                            wet += 1;
                            break;
                        case Dirty:
                            dirty += 1;
                            break;
                        case Both:
                            both += 1;
                            break;
                    }
                }

                // Builds text with a space on each side of every non-zero tally. For example, 2
                // wet and 1 both give " 2w  1b ", and dirty is left out.
                final StringBuilder wdb = new StringBuilder();
                if (wet > 0) {
                    wdb.append(" ").append(wet).append("w ");
                }
                if (dirty > 0) {
                    wdb.append(" ").append(dirty).append("d ");
                }
                if (both > 0) {
                    wdb.append(" ").append(both).append("b ");
                }

                // The total count is the full list size, including any diaper whose type is not
                // tallied.
                snapshot.setNumTotalDiapersPerType(wdb.toString());
                snapshot.setNumDiapers(diapers.size());
                entries.addAll(diapers);
            }
            else {
                // With no diapers, the per-type text becomes the "empty" card string and the count
                // stays at 0.
                snapshot.setNumTotalDiapersPerType(ctx.getString(R.string.card_empty));
            }
            // Same two-day look-back as for feedings, here keyed on the diaper date.
            if (isShowingDateToday) {
                final List<Diaper> lastDiaper = diaperDao
                        .queryBuilder()
                        .where(DiaperDao.Properties.Deleted.eq(false),
                                DiaperDao.Properties.DiaperDate.between(lastSeenCutoff, endOfDay),
                                DiaperDao.Properties.BabyId.eq(mCurrentBaby.getId()))
                        .orderDesc(DiaperDao.Properties.DiaperDate)
                        .limit(1)
                        .list();
                snapshot.setLastDiaper(lastDiaper.isEmpty() ? null : lastDiaper.get(0));
            }

            final List<Sleep> sleeps = sleepDao
                    .queryBuilder()
                    .where(SleepDao.Properties.Deleted.eq(false),
                            SleepDao.Properties.BabyId.eq(mCurrentBaby.getId()),
                            SleepDao.Properties.StartTime.between(mShowingDate, endOfDay))
                    .orderDesc(SleepDao.Properties.StartTime)
                    .list();

            // With no sleeps the total and count stay at 0; unlike feedings, no -1 marker is set.
            if (!sleeps.isEmpty()) {
                long sleepTime = 0L;
                for (Sleep s : sleeps) {
                    // Each duration is rounded through DateUtil.roundSeconds before it is added,
                    // so the total is the sum of the rounded values.
                    sleepTime += DateUtil.roundSeconds(s.getDurationInSeconds());
                }

                snapshot.setTotalSleptTime(sleepTime);
                snapshot.setNumSleeps(sleeps.size());
                entries.addAll(sleeps);
            }
            // Filters on start time within the look-back window but orders by end time, so the
            // "last" sleep is the one that ended latest.
            if (isShowingDateToday) {
                final List<Sleep> lastSleep = sleepDao
                        .queryBuilder()
                        .where(SleepDao.Properties.Deleted.eq(false),
                                SleepDao.Properties.StartTime.between(lastSeenCutoff, endOfDay),
                                SleepDao.Properties.BabyId.eq(mCurrentBaby.getId()))
                        .orderDesc(SleepDao.Properties.EndTime)
                        .limit(1).list();
                snapshot.setLastSleep(lastSleep.isEmpty() ? null : lastSleep.get(0));
            }

            // Notes are filtered by the current member, not by baby.
            final List<Note> notes = noteDao
                    .queryBuilder()
                    .where(NoteDao.Properties.Deleted.eq(false),
                            NoteDao.Properties.MemberId.eq(currentMemberId),
                            NoteDao.Properties.NoteDate.between(mShowingDate, endOfDay))
                    .orderDesc(NoteDao.Properties.NoteDate)
                    .list();

            // Notes only feed the entries list; they add nothing to the summary.
            if (!notes.isEmpty()) {
                entries.addAll(notes);
            }

            //pumping info
            final List<Pumping> pumpings = pumpingDao
                    .queryBuilder()
                    .where(PumpingDao.Properties.Deleted.eq(false),
                            PumpingDao.Properties.MemberId.eq(currentMemberId),
                            PumpingDao.Properties.StartTime.between(mShowingDate, endOfDay))
                    .orderDesc(PumpingDao.Properties.StartTime)
                    .list();

            // Pumping totals follow the feeding pattern, but here the manual-entry flag is always
            // passed as true.
            if (!pumpings.isEmpty()) {
                double pumpingAmount = 0L;
                long pumpingTime = 0L;
                for (Pumping p : pumpings) {
                    pumpingTime += DateUtil.roundSeconds(p.getDurationInSeconds());
                    pumpingAmount += UnitConversionUtil.convertWeight(p.getAmount(),
                            true,
                            UnitOfMeasure.metric,
                            preferredUnits);
                }

                snapshot.setTotalPumpingDuration(pumpingTime);
                snapshot.setTotalPumpingAmount(pumpingAmount);
                snapshot.setNumPumpings(pumpings.size());
                entries.addAll(pumpings);
            }
            // Same two-day look-back as for the other types, filtered by member as in the day
            // query above.
            if (isShowingDateToday) {
                final List<Pumping> lastPumping = pumpingDao
                        .queryBuilder()
                        .where(PumpingDao.Properties.Deleted.eq(false),
                                PumpingDao.Properties.MemberId.eq(currentMemberId),
                                PumpingDao.Properties.StartTime.between(lastSeenCutoff, endOfDay))
                        .orderDesc(PumpingDao.Properties.StartTime)
                        .limit(1).list();
                snapshot.setLastPumping(lastPumping.isEmpty() ? null : lastPumping.get(0));
            }

            // The summary is stored only after all its fields are set.
            d.mSummaryEntry = snapshot;

            //photo entry
            final Photo current = Photo.getLastPhoto(mCurrentBaby, mShowingDate);
            // The photo section carries the paging flags so the adapter can show previous and next
            // controls for this page.
            d.mPhotoEntry = new DashboardFragment.DashboardData.PhotoEntry(
                    mCurrentBaby,
                    current,
                    mShowingDate,
                    mHasPrevious,
                    mHasNext);
            //hatchbook entry
            final DashboardFragment.DashboardData.HatchContentEntry hatchContentEntry = new DashboardFragment.DashboardData.HatchContentEntry();
            // Expansion comes from the "HATCH-HANDBOOK" collapsed flag.
            hatchContentEntry.setExpanded(!HBPreferences.INSTANCE.isSectionCollapsed("HATCH-HANDBOOK"));
            // Looks up a string resource named by the baby's day of life. If countDays returns 0,
            // as on the birth date, the name is "day_1". getIdentifier returns 0 when no such
            // resource exists.
            final Integer id = res.getIdentifier("day_" +
                            (DateUtil.countDays(mCurrentBaby.getBirthDate(), mShowingDate) + 1),
                    "string",
                    ctx.getPackageName());
            String tipStr = null;
            // Skips getString when no resource was found, which leaves tipStr null.
            if (id != 0) {
                tipStr = ctx.getString(id);
            }
            // The read flag is keyed by the resource id as text. A tip that is empty or already
            // read leaves the tip text null and the id at 0.
            if (!TextUtils.isEmpty(tipStr) && !HBPreferences.INSTANCE.isHatchTipRead(id.toString())) {
                hatchContentEntry.setTipResId(id);
                hatchContentEntry.setTip(tipStr);
            }
            hatchContentEntry.setBaby(mCurrentBaby);
            d.mHatchContentEntry = hatchContentEntry;
            //all other entries
            Collections.sort(entries, new EntrySorter());
            // Holds the combined list after sorting, newest first across every record type.
            d.mEntriesSection = new DashboardFragment.DashboardData.EntriesSection(entries);
            return d;
        }
    }

    /**
     * Public accessors for the page's fixed parameters, which the adapter can reach through the
     * fragment passed to it.
     */
    public int getPosition() {
        return mPosition;
    }

    public boolean hasNext() {
        return mHasNext;
    }

    public Date getShowingDate() {
        return mShowingDate;
    }

    public Baby getCurrentBaby() {
        return mCurrentBaby;
    }

    public boolean hasPrevious() {
        return mHasPrevious;
    }

    /**
     * Orders the mixed entries list by each record's own timestamp field.
     */
    private static class EntrySorter implements Comparator<Object> {

        @Override
        public int compare(Object lhs, Object rhs) {
            final Date lhsDate = getDate(lhs);
            final Date rhsDate = getDate(rhs);
            // Compares rhs with lhs to reverse the natural date order, so later dates sort first.
            return rhsDate.compareTo(lhsDate);
        }

        /**
         * Picks the timestamp per type: start time for sleeps, feedings and pumpings, and the
         * measurement, note or diaper date for the others. Any other type yields null.
         */
        private Date getDate(Object o) {
            Date d = null;
            if (o instanceof Sleep) {
                d = ((Sleep) o).getStartTime();
            }
            else if (o instanceof Feeding) {
                d = ((Feeding) o).getStartTime();
            }
            else if (o instanceof Weight) {
                d = ((Weight) o).getMeasurementTime();
            }
            else if (o instanceof Length) {
                d = ((Length) o).getMeasurementDate();
            }
            else if (o instanceof Note) {
                d = ((Note) o).getNoteDate();
            }
            else if (o instanceof Diaper) {
                d = ((Diaper) o).getDiaperDate();
            }
            else if (o instanceof Pumping) {
                d = ((Pumping) o).getStartTime();
            }

            return d;
        }
    }

    /**
     * The loader's result. Its fields are public and stay null when the loader returns early.
     */
    public static class DashboardData {
        public DashboardFragment.DashboardData.EntriesSection mEntriesSection;
        public DashboardFragment.DashboardData.SummaryEntry mSummaryEntry;
        public DashboardFragment.DashboardData.HatchContentEntry mHatchContentEntry;
        public DashboardFragment.DashboardData.PhotoEntry mPhotoEntry;

        /**
         * Wraps the sorted entries list and keeps a reference to it rather than a copy.
         */
        public static class EntriesSection {
            private List<Object> mEntries;

            public EntriesSection(List<Object> entries) {
                mEntries = entries;
            }

            public List<Object> getEntries() {
                return mEntries;
            }

            public void setEntries(List<Object> e) {
                mEntries = e;
            }

        }

        /**
         * Plain holder that the loader fills. The "last" fields are set only when the shown day is
         * today, and null otherwise.
         */
        public static class SummaryEntry {
            private Baby mBaby;
            private Date mShowingDate;
            private int mNumFeedings;
            private int mNumSleeps;
            private long mTotalSleptTime;
            private long mNumDiapers;
            /**
             * Default is expanded; the loader always overwrites it from preferences.
             */
            private boolean mIsExpanded = true;
            private String mNumTotalDiapersPerType;
            private Sleep mLastSleep;
            private Diaper mLastDiaper;
            private Feeding mLastFeeding;
            private Weight mLatestWeight = null;
            private long mNumWeights;
            private Length mLatestLength = null;
            private long mNumLengths;
            private Pumping mLastPumping;
            /**
             * Stays 0 until set. The loader sets -1 when there were no feedings that day, so 0 and
             * -1 mean different things.
             */
            private double mTotalFeedAmount = 0;
            private int mNumPumpings;
            private double mTotalPumpingAmount = 0;
            private long mTotalFeedDuration;
            private long mTotalPumpingDuration;

            public Baby getBaby() {
                return mBaby;
            }

            public void setBaby(Baby b) {
                mBaby = b;
            }

            public Date getShowingDate() {
                return mShowingDate;
            }

            public void setShowingDate(Date date) {
                mShowingDate = date;
            }

            public int getNumFeedings() {
                return mNumFeedings;
            }

            public void setNumFeedings(int nf) {
                mNumFeedings = nf;
            }

            public Feeding getLastFeeding() {
                return mLastFeeding;
            }

            public void setLastFeeding(Feeding feeding) {
                mLastFeeding = feeding;
            }

            public double getTotalFeedAmount() {
                return mTotalFeedAmount;
            }

            public void setTotalFeedAmount(double amount) {
                mTotalFeedAmount = amount;
            }

            public int getNumSleeps() {
                return mNumSleeps;
            }

            public void setNumSleeps(int ns) {
                mNumSleeps = ns;
            }

            public Sleep getLastSleep() {
                return mLastSleep;
            }

            public void setLastSleep(Sleep sleep) {
                mLastSleep = sleep;
            }

            public long getTotalSleptTime() {
                return mTotalSleptTime;
            }

            public void setTotalSleptTime(long tst) {
                mTotalSleptTime = tst;
            }

            public long getNumDiapers() {
                return mNumDiapers;
            }

            public void setNumDiapers(long nd) {
                mNumDiapers = nd;
            }

            public Diaper getLastDiaper() {
                return mLastDiaper;
            }

            public void setLastDiaper(Diaper d) {
                mLastDiaper = d;
            }

            public String getNumTotalDiapersPerType() {
                return mNumTotalDiapersPerType;
            }

            public void setNumTotalDiapersPerType(String nt) {
                mNumTotalDiapersPerType = nt;
            }

            public Weight getLatestWeight() {
                return mLatestWeight;
            }

            public void setLatestWeight(Weight w) {
                mLatestWeight = w;
            }

            public int getNumPumpings() {
                return mNumPumpings;
            }

            public void setNumPumpings(int np) {
                mNumPumpings = np;
            }

            public Pumping getLastPumping() {
                return mLastPumping;
            }

            public void setLastPumping(Pumping pumping) {
                mLastPumping = pumping;
            }

            public double getTotalPumpingAmount() {
                return mTotalPumpingAmount;
            }

            public void setTotalPumpingAmount(double amount) {
                mTotalPumpingAmount = amount;
            }

            public Length getLatestLength() {
                return mLatestLength;
            }

            public void setLatestLength(Length h) {
                mLatestLength = h;
            }

            public boolean isExpanded() {
                return mIsExpanded;
            }

            public void setExpanded(boolean e) {
                mIsExpanded = e;
            }

            public long getNumWeights() {
                return mNumWeights;
            }

            public void setNumWeights(long numWeights) {
                mNumWeights = numWeights;
            }

            public long getNumLengths() {
                return mNumLengths;
            }

            public void setNumLengths(long numLengths) {
                mNumLengths = numLengths;
            }

            public long getTotalFeedDuration() {
                return mTotalFeedDuration;
            }

            public void setTotalFeedDuration(long feedDuration) {
                mTotalFeedDuration = feedDuration;
            }

            public long getTotalPumpingDuration() {
                return mTotalPumpingDuration;
            }

            public void setTotalPumpingDuration(long pumpingDuration) {
                mTotalPumpingDuration = pumpingDuration;
            }
        }

        /**
         * Holds the day's handbook tip, if any, and the section's expansion state.
         */
        public static class HatchContentEntry {
            private String mTip;
            /**
             * Stays 0 when no tip is set, matching the 0 that getIdentifier returns for a missing
             * resource.
             */
            private int mTipResId;
            private boolean mIsExpanded = true;
            private Baby mBaby;

            public String getTip() {
                return mTip;
            }

            public void setTip(String tip) {
                this.mTip = tip;
            }

            public int getTipResId() {
                return mTipResId;
            }

            public void setTipResId(int tipResId) {
                this.mTipResId = tipResId;
            }

            public boolean isExpanded() {
                return mIsExpanded;
            }

            public void setExpanded(boolean e) {
                mIsExpanded = e;
            }

            public Baby getBaby() {
                return mBaby;
            }

            public void setBaby(Baby b) {
                mBaby = b;
            }
        }

        /**
         * Snapshot of the day's latest photo, which may be null, plus the paging flags, which are
         * fixed when the entry is built.
         */
        public static class PhotoEntry {
            private Photo mPhoto;
            private Baby mBaby;
            private boolean mHasNext;
            private Date mShowingDate;
            private boolean mHasPrevious;

            public PhotoEntry(Baby baby, Photo photo, Date showingDate, boolean hasPrevious, boolean hasNext) {
                this.mBaby = baby;
                this.mPhoto = photo;
                this.mHasNext = hasNext;
                this.mShowingDate = showingDate;
                this.mHasPrevious = hasPrevious;
            }

            public Baby getBaby() {
                return mBaby;
            }

            public Photo getPhoto() {
                return mPhoto;
            }

            public boolean hasNext() {
                return mHasNext;
            }

            public Date getShowingDate() {
                return mShowingDate;
            }

            public boolean hasPrevious() {
                return mHasPrevious;
            }
        }
    }
}
