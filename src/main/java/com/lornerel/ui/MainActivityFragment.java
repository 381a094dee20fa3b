/*
 * Base behaviour shared by the main screen's fragments: it loads the current user and baby from
 * preferences, tracks the date being shown, and drives the jump-date, timer and graph menu items.
 * The shown date starts as now, survives recreation through the saved-state bundle, and is
 * replaced by date-picker choices or reset on a baby switch. While the fragment is resumed, it
 * listens for sync status changes and mirrors active or pending syncs in the optional
 * swipe-refresh spinner. A swipe starts a sync. Subclasses supply the dialog tag and react to
 * picked dates through the protected hooks.
 */
package com.lornerel.ui;

import android.accounts.Account;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.SyncStatusObserver;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lornerel.HBPreferences;
import com.lornerel.R;
import com.lornerel.dao.Baby;
import com.lornerel.dao.Member;
import com.lornerel.event.HBEventBus;
import com.lornerel.event.data.baby.BabyUpdated;
import com.lornerel.event.data.member.MemberUpdated;
import com.lornerel.event.system.BabySwitch;
import com.lornerel.event.system.LogOutEvent;
import com.lornerel.sync.HBDataSyncAdapter;
import com.lornerel.ui.dialog.HBDatePickerDialog;
import com.lornerel.ui.dialog.HBRunningTimersDialog;
import com.lornerel.util.DateUtil;
import com.lornerel.util.HBAnalyticsUtil;
import com.lornerel.util.LogIt;
import com.lornerel.util.UIUtil;
import com.lornerel.widget.MultiSwipeRefreshLayout;

import java.util.Calendar;
import java.util.Date;

/**
 * Base Fragment within {@link MainActivity}.
 */
abstract class MainActivityFragment extends Fragment implements SyncStatusObserver, DatePickerDialog.OnDateSetListener, SwipeRefreshLayout.OnRefreshListener
{
    /**
     * Bundle key under which the shown date's epoch milliseconds are saved and restored.
     */
    protected static final String SHOWING_DATE = "showing_date";
    /**
     * Handle from addStatusChangeListener, non-null only between onResume and onPause.
     */
    private Object mSyncObserverHandle;
    /**
     * Computed while the base class initializes, so the subclass override runs before any of the
     * subclass's own field initializers.
     */
    protected final String JUMP_DATE_DIALOG_TAG = getJumpDateDialogTag();
    /**
     * Null until onActivityCreated; after that it is set to local midnight of a picked day, to
     * now, or to a restored value.
     */
    protected Date mShowingDate;
    protected MenuItem mJumpDateMenuItem;
    protected MenuItem mGraphMenuItem;
    protected MenuItem mTimerIndicatorItem;
    /**
     * Read from preferences in onCreate and re-read when the member or baby update hooks run.
     */
    protected Member mCurrentUser;
    protected Baby mCurrentBaby;

    /**
     * Bound as optional, so it stays null in layouts without this id, and every use is
     * null-checked.
     */
    @BindView(R.id.swipe_layout) MultiSwipeRefreshLayout mRefreshLayout;

    protected MainActivityFragment()
    {
    }

    /**
     * A null return hides the jump-date menu item in onPrepareOptionsMenu.
     */
    protected abstract String getJumpDateDialogTag();

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        mCurrentUser = HBPreferences.INSTANCE.getCurrentUser();
        mCurrentBaby = HBPreferences.INSTANCE.getCurrentBaby();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        ButterKnife.bind(this, view);

        // Without a current baby, the screen posts a logout event and records the state as an
        // exception.
        if(mCurrentBaby == null)
        {
            getString(R.string.app_name);

            HBEventBus.getInstance().post(new LogOutEvent());
            HBAnalyticsUtil.logException(new RuntimeException("MainFragment with currentBaby NULL, forcing logout"));
        }
        else
        {
            mCurrentBaby.getName();
        }

        // If fragment has a refresh layout, set a listener.
        if (mRefreshLayout != null)
        {
            mRefreshLayout.setOnRefreshListener(this);

            mRefreshLayout.setColorSchemeResources(
                    R.color.persian_red,
                    android.R.color.white,
                    R.color.persian_red,
                    android.R.color.white);
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        final long startTime = System.currentTimeMillis();
        // Defaults to the current time on a first launch, or when the key was never saved because
        // mShowingDate was null.
        final long showingDateMillis = savedInstanceState != null
                ? savedInstanceState.getLong(SHOWING_DATE, startTime) : startTime;

        mShowingDate = new Date(showingDateMillis);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Register for sync updates
        final int mask = ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE;
        // Only active-sync transitions are observed; the listener is removed in onPause.
        mSyncObserverHandle = ContentResolver.addStatusChangeListener(mask, this);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);

        mGraphMenuItem = menu.findItem(R.id.action_graph);
        mTimerIndicatorItem = menu.findItem(R.id.action_timer);
        mJumpDateMenuItem = menu.findItem(R.id.action_jump_date);

        // The calendar icon shows the current date and is skipped before onActivityCreated sets it
        // or while the activity is finishing.
        if (mShowingDate != null && !getActivity().isFinishing())
        {
            mJumpDateMenuItem.setIcon(DateUtil.getIconCal(getActivity(), mShowingDate));
        }
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu)
    {
        super.onPrepareOptionsMenu(menu);

        // Hide the jump-date item when the fragment defines no date picker dialog tag.
        if (mJumpDateMenuItem != null && getJumpDateDialogTag() == null)
        {
            mJumpDateMenuItem.setVisible(false);
        }

        if(mTimerIndicatorItem != null)
        {
            // The timer indicator is shown only while some timer is running; it is re-evaluated
            // each time the menu is prepared.
            final boolean isAnyTimersRunning = HBPreferences.INSTANCE.isAnyTimersRunning();
            mTimerIndicatorItem.setVisible(isAnyTimersRunning);
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState)
    {
        if(mShowingDate != null)
        {
            outState.putLong(SHOWING_DATE, mShowingDate.getTime());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        if (mSyncObserverHandle != null)
        {
            ContentResolver.removeStatusChangeListener(mSyncObserverHandle);
            // Cleared so a second onPause cannot remove the same listener twice.
            mSyncObserverHandle = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean consumed = true;

        switch (item.getItemId())
        {
            case R.id.action_jump_date:
                // Closes any dialog already shown under the tag so repeated taps do not stack
                // pickers.
                UIUtil.dismissAnyPrev(getFragmentManager(), JUMP_DATE_DIALOG_TAG);
                showDatePickerDialog(mShowingDate);
                break;

            case R.id.action_timer:
                HBRunningTimersDialog.show(getFragmentManager());
                break;

            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }

        return consumed;
    }

    @Override
    public void onStatusChanged(final int which)
    {
        // Retrieve the Sync Account
        HBDataSyncAdapter.getInstance();
        // With no sync account, or no refresh layout, the spinner is left unchanged.
        final Account syncAccount = HBDataSyncAdapter.getAccount();
        if(mRefreshLayout != null &&
                syncAccount != null)
        {
            // Test the ContentResolver to see if the sync account is syncing or pending sync
            final boolean syncActive = ContentResolver.isSyncActive(syncAccount, HBDataSyncAdapter.CONTENT_AUTHORITY);
            final boolean syncPending = ContentResolver.isSyncPending(syncAccount, HBDataSyncAdapter.CONTENT_AUTHORITY);

            // The spinner is on when the sync is running or queued; for example, active false and
            // pending true still shows it.
            LogIt.d(this, "onStatusChanged " + (syncActive || syncPending));

            // Simulate user-initiated refresh
            mRefreshLayout.post(new Runnable()
            {
                public void run()
                {
                    mRefreshLayout.setRefreshing(syncActive || syncPending);
                }
            });
        }
    }

    /**
     * Called when a swipe gesture triggers a refresh so we can triggers a sync
     */
    @Override
    public void onRefresh()
    {
        HBDataSyncAdapter.triggerRefresh();
    }

    /**
     * Called when current baby selection changes to a new baby.
     */
    protected void onBabySwitch(BabySwitch babySwitch)
    {
        // The view jumps back to now for the new baby, and invalidateOptionsMenu rebuilds the menu
        // so the calendar icon is redrawn.
        mShowingDate = DateUtil.now();
        getActivity().invalidateOptionsMenu();

        mCurrentBaby = babySwitch.getSelectedBaby();
    }

    /**
     * Subclass hook with an empty default; it receives the picked day at local midnight.
     */
    protected void onDateSet(final DatePicker view, final Date date){}

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day)
    {
        LogIt.user(this, "Selected date " + year + "-" + month + "-" + day);

        // Start from today and clear the time components
        final Calendar selectedCal = Calendar.getInstance();
        selectedCal.set(Calendar.SECOND, 0);
        selectedCal.set(Calendar.MINUTE, 0);
        selectedCal.set(Calendar.YEAR, year);
        selectedCal.set(Calendar.HOUR_OF_DAY, 0);
        selectedCal.set(Calendar.MILLISECOND, 0);

        // Adjust month selected, days are 1-indexed, months are 0-indexed
        selectedCal.set(Calendar.MONTH, month);
        selectedCal.set(Calendar.DAY_OF_MONTH, day);

        mShowingDate = selectedCal.getTime();
        if (mJumpDateMenuItem != null)
        {
            // The menu item may be absent if the menu has not been created yet.
            mJumpDateMenuItem.setIcon(DateUtil.getIconCal(getActivity(), mShowingDate));
        }

        // Let the view know we selected a date, also pass in the value custom date picker produces (in local time)
        onDateSet(view, selectedCal.getTime());
    }

    /**
     * The picker opens on the given day's year, month and day, and is limited to the range from
     * the baby's birth date up to now. With no current baby, no lower bound is set.
     */
    protected void showDatePickerDialog(final Date date)
    {
        final Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        final HBDatePickerDialog datePicker = new HBDatePickerDialog(getActivity(), this,
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH));

        // Set allowed dates
        if(mCurrentBaby != null)
        {
            datePicker.setMinDate(mCurrentBaby.getBirthDate());
        }
        datePicker.setMaxDate(DateUtil.now());

        datePicker.show();
    }

    /**
     * Does nothing until onCreateOptionsMenu has found the graph item.
     */
    protected void setGraphMenuItemVisible(final boolean visible)
    {
        if(mGraphMenuItem != null)
        {
            mGraphMenuItem.setVisible(visible);
        }
    }

    /**
     * The event's contents are ignored; the current user is reloaded from preferences.
     */
    protected void onMemberUpdated(MemberUpdated memberUpdated)
    {
        mCurrentUser = HBPreferences.INSTANCE.getCurrentUser();
    }

    /**
     * As with members, the event is ignored and the stored current baby is reloaded.
     */
    protected void onBabyUpdated(BabyUpdated babyUpdated)
    {
        mCurrentBaby = HBPreferences.INSTANCE.getCurrentBaby();
    }
}
