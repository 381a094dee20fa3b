/*
 * Shows the current baby's synced, non-deleted sleep and feeding records as colored blocks on a
 * calendar week view. A background loader queries both record types and merges them in start-time
 * order. It groups the resulting events under a year*100+month key. The fragment keeps that map
 * and gives the view the matching list whenever the view asks for a month. Bus events for member,
 * baby, baby-switch and refresh changes restart the loader under the same id, which rebuilds the
 * map for whichever baby is current at that moment.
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

import butterknife.BindView;

import com.alamkanak.weekview.DateTimeInterpreter;
import com.alamkanak.weekview.MonthLoader;
import com.alamkanak.weekview.WeekView;
import com.alamkanak.weekview.WeekViewEvent;
import com.lornerel.R;
import com.lornerel.content.loader.HBAsyncTaskLoader;
import com.lornerel.dao.Baby;
import com.lornerel.dao.Feeding;
import com.lornerel.dao.FeedingDao;
import com.lornerel.dao.HBDataBase;
import com.lornerel.dao.SleepDao;
import com.lornerel.event.HBEventBus;
import com.lornerel.event.data.baby.BabyUpdated;
import com.lornerel.event.data.member.MemberUpdated;
import com.lornerel.event.data.refresh.OnRefresh;
import com.lornerel.event.system.BabySwitch;
import com.lornerel.model.TimedEntity;
import com.lornerel.util.DateUtil;
import com.lornerel.util.HBAnalyticsUtil;
import com.squareup.otto.Subscribe;

import de.greenrobot.dao.query.WhereCondition;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class DailyScheduleFragment extends MainActivityFragment implements
    DateTimeInterpreter, MonthLoader.MonthChangeListener,
    LoaderManager.LoaderCallbacks<SparseArray<List<WeekViewEvent>>> {

    public static final String TAG = DailyScheduleFragment.class.getName();

    @BindView(R.id.week_view) WeekView mWeekView;

    private SparseArray<List<WeekViewEvent>> mEvents;

    public static DailyScheduleFragment newInstance() {
        return new DailyScheduleFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registering here and unregistering in onDetach keeps the subscriptions active for the
        // whole time the fragment is attached, not only while it is resumed.
        HBEventBus.getInstance().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_daily_schedule, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        HBAnalyticsUtil.logContentView("Daily Schedule");
        mWeekView.setMonthChangeListener(this);
        mWeekView.setDateTimeInterpreter(this);
        // Pull-to-refresh is switched off for this screen; reloads go through the loader.
        mRefreshLayout.setEnabled(false);
        // Starts empty, so onMonthChange can answer before the first load finishes.
        mEvents = new SparseArray<>();
        // The class-name hash serves as the loader id. restartLoader reuses this id, so a restart
        // replaces this loader instead of adding a second one.
        getLoaderManager().initLoader(TAG.hashCode(), null, this);
    }

    @Override
    public Loader<SparseArray<List<WeekViewEvent>>> onCreateLoader(int id, Bundle args) {
        // The baby is fixed when the loader is built. That is why each change event restarts the
        // loader instead of reusing it.
        return new DailyScheduleLoader(getActivity(), mCurrentBaby);
    }

    @Override
    public void onLoadFinished(Loader<SparseArray<List<WeekViewEvent>>> loader, SparseArray<List<WeekViewEvent>> data) {
        // The loader's map replaces the old one whole. notifyDatasetChanged makes the view call
        // onMonthChange again for the months it shows.
        mEvents = data;
        mWeekView.notifyDatasetChanged();
    }

    @Override
    public void onLoaderReset(Loader<SparseArray<List<WeekViewEvent>>> loader) {

    }

    @Override
    public void onDetach() {
        super.onDetach();
        HBEventBus.getInstance().unregister(this);
    }

    @Override
    protected String getJumpDateDialogTag() {
        return null;
    }

    // region -- MonthChangeListener --
    @Override
    public List<WeekViewEvent> onMonthChange(int newYear, int newMonth) {
        // Looks up the same year-and-month key the loader uses when it stores events.
        List<WeekViewEvent> events = mEvents.get(newYear * 100 + newMonth);
        // A month with no records gets a fresh empty list, so the view never receives null.
        return events == null ? new LinkedList<>() : events;
    }
    // endregion

    //region -- DateTimeInterpreter --

    @Override
    public String interpretDate(Calendar date) {
        // Only Mondays and Fridays get a label, in the short date format. Every other day header
        // is blank; for example, a Tuesday column shows nothing.
        switch (date.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.MONDAY:
            case Calendar.FRIDAY:
                return DateUtil.readableShortDateFormat(date.getTime());
            default:
                return "";
        }
    }

    @Override
    public String interpretTime(int hour, int minutes) {
        // Builds compact 12-hour labels. Midnight is "12am", noon is "12pm" and 23 is "11pm".
        // Hours 13 to 22 have 12 subtracted, so 15 gives "3". Hours 1 to 11 print as the bare
        // number, so 9 gives "9". Minutes are ignored.
        switch (hour) {
            case 0:
                return "12am";
            case 12:
                return "12pm";
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
                return String.valueOf(hour - 12);
            case 23:
                return "11pm";
            default:
                return String.valueOf(hour);
        }
    }
    //endregion


    // region -- Event Subscription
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

    /**
     * Uses the same id as onActivityCreated, so the running load is discarded and onCreateLoader
     * builds a new loader for the current baby.
     */
    private void restartLoader() {
        getLoaderManager().restartLoader(TAG.hashCode(), null, this);
    }
    //endregion

    private static class DailyScheduleLoader extends HBAsyncTaskLoader<SparseArray<List<WeekViewEvent>>>
            implements Comparator<TimedEntity> {

        private Baby mCurrentBaby;

        public DailyScheduleLoader(Context c, Baby currentBaby) {
            super(c);
            mCurrentBaby = currentBaby;
        }

        @Override
        public SparseArray<List<WeekViewEvent>> loadInBackground() {
            // Both queries below filter on this id. They also keep only rows with RhbId set and
            // Deleted false, meaning synced and not deleted.
            Long babyId = mCurrentBaby.getId();
            List<TimedEntity> entities = new LinkedList<>();
            SparseArray<List<WeekViewEvent>> events = new SparseArray<>();

            SleepDao sleepDao = HBDataBase.getInstance().getSession().getSleepDao();
            FeedingDao feedingDao = HBDataBase.getInstance().getSession().getFeedingDao();
            final WhereCondition babyIdClause = SleepDao.Properties.BabyId.eq(babyId);
            final WhereCondition syncedClause = SleepDao.Properties.RhbId.isNotNull();
            final WhereCondition deletedClause = SleepDao.Properties.Deleted.eq(false);

            List<Feeding> feeds = feedingDao.queryBuilder()
                .where(FeedingDao.Properties.BabyId.eq(babyId),
                    FeedingDao.Properties.Deleted.eq(false),
                    FeedingDao.Properties.RhbId.isNotNull())
                .orderAsc(FeedingDao.Properties.StartTime)
                .list();

            List<? extends TimedEntity> sleeps = sleepDao.queryBuilder()
                .where(babyIdClause,
                    deletedClause,
                    syncedClause)
                    .orderAsc(SleepDao.Properties.StartTime)
                    .list();

            entities.addAll(sleeps);
            entities.addAll(feeds);

            // Each query result is ordered on its own, but the two are appended one after the
            // other. This sort by start time interleaves them, so each month's list ends up in
            // start-time order.
            Collections.sort(entities, this);

            for (TimedEntity eachEntity : entities) {
                if (eachEntity == null) {
                    continue;
                }
                Calendar startCal = Calendar.getInstance();
                startCal.setTime(eachEntity.getStartTime());

                int year = startCal.get(Calendar.YEAR);
                // The month is made one-based before it goes into the key, to match the key used
                // in onMonthChange.
                int month = startCal.get(Calendar.MONTH) + 1;

                Calendar endCal = Calendar.getInstance();
                endCal.setTime(eachEntity.getEndTime());

                // The RhbId serves as the event id and the title is left empty, so color alone
                // marks the record type.
                WeekViewEvent event = new WeekViewEvent(
                    eachEntity.getRhbId(), "", startCal, endCal);

                // Feedings are pastel green; any other entity here, meaning a sleep, is
                // heliotrope.
                if (eachEntity instanceof Feeding) {
                    event.setColor(getContext().getResources().getColor(R.color.pastel_green));
                } else {
                    event.setColor(getContext().getResources().getColor(R.color.heliotrope));
                }

                // A record with YEAR 2020 and zero-based MONTH 2 lands under key 2020*100+3 =
                // 202003. The first record of a month creates its list, and the put stores it;
                // putting an existing list again is harmless.
                List<WeekViewEvent> existingEvents = events.get(year * 100 + month);
                if (existingEvents == null) {
                    existingEvents = new LinkedList<>();
                }
                existingEvents.add(event);
                events.put(year * 100 + month, existingEvents);
            }
            return events;
        }

        @Override
        public int compare(TimedEntity object1, TimedEntity object2) {
            // Compares on start time only. Because Collections.sort is stable, records with equal
            // start times keep their merged order.
            return object1.getStartTime().compareTo(object2.getStartTime());
        }
    }
}
