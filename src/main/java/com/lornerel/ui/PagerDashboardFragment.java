/*
 * Shows the dashboard one day at a time in a child DashboardFragment and moves through a list of
 * days that runs from the baby's birth day up to now. DatesLoader builds that list in the
 * background. onLoadFinished stores it and finds the index of the inherited mShowingDate. Date
 * events from the bus and the date picker move that index, and replaceDashboardFragment swaps in a
 * new child for the day chosen. A baby switch or update restarts the loader, so the list is
 * rebuilt for the new birth date.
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

import androidx.core.content.ContextCompat;

import com.lornerel.HBPreferences;
import com.lornerel.R;
import com.lornerel.ble.ScaleManager;
import com.lornerel.content.loader.HBAsyncTaskLoader;
import com.lornerel.dao.Baby;
import com.lornerel.event.HBEventBus;
import com.lornerel.event.data.baby.BabyUpdated;
import com.lornerel.event.system.BabySwitch;
import com.lornerel.event.system.dashboard.OnSwitchDate;
import com.lornerel.event.system.dashboard.OnSwitchDateBackward;
import com.lornerel.event.system.dashboard.OnSwitchDateForward;
import com.lornerel.util.DateUtil;
import com.lornerel.util.HBAnalyticsUtil;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PagerDashboardFragment extends MainActivityFragment implements LoaderManager.LoaderCallbacks<List<Date>> {

  public static final String TAG = "com.lornerel.ui.PagerDashboardFragment";

  /**
   * Position of the shown day in mDates; replaceDashboardFragment keeps it in step with
   * mShowingDate.
   */
  private int mCurrentIndex;
  /**
   * Set only in onLoadFinished; the navigation handlers read it afterwards.
   */
  private List<Date> mDates;
  private DashboardFragment mDashboardFragment;

  public static PagerDashboardFragment newInstance() {
    return new PagerDashboardFragment();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setHasOptionsMenu(true);
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    // A failed registration is logged rather than thrown, so attaching the fragment still
    // completes.
    try {
      HBEventBus.getInstance().register(this);
    } catch (Exception e) {
      HBAnalyticsUtil.logException(e);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_pager_dashboard, container, false);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    HBAnalyticsUtil.logContentView("Dashboard");

    // TAG.hashCode() is the loader id; reload and onDestroy use the same id to reach this loader.
    getLoaderManager().initLoader(TAG.hashCode(), null, this);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.dashboard, menu);
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);

    MenuItem grow = menu.findItem(R.id.action_grow);
    // The grow action is shown only when the stored products contain "grow". Its icon shows
    // whether ScaleManager has a default.
    grow.setVisible(HBPreferences.INSTANCE.getProducts().contains("grow"));

    if (ScaleManager.getInstance().hasDefault())
      grow.setIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_grow_available));
    else
      grow.setIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_grow_unavailable));
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() != R.id.action_grow)
      return super.onOptionsItemSelected(item);

    startActivity(ScaleActivity.makeIntent(getActivity()));

    return true;
  }

  @Override
  protected String getJumpDateDialogTag() {
    return TAG + ".jump_date_dialog";
  }

  @Override
  public Loader<List<Date>> onCreateLoader(int id, Bundle args) {
    return new DatesLoader(getActivity());
  }

  @Override
  public void onLoadFinished(Loader<List<Date>> loader, List<Date> dates) {
    mDates = dates;
    // If mShowingDate's day is not in the list, indexOf gives -1, and replaceDashboardFragment
    // falls back to the last, most recent day.
    mCurrentIndex = dates.indexOf(DateUtil.getDay(mShowingDate));

    // Zero animation resources mean the first child appears without a transition.
    replaceDashboardFragment(mCurrentIndex, 0, 0);
  }

  @Override
  public void onLoaderReset(Loader<List<Date>> loader) {
  }

  @Override
  public void onDetach() {
    HBEventBus.getInstance().unregister(this);
    super.onDetach();
  }

  @Override
  public void onDestroy() {
    getLoaderManager().destroyLoader(TAG.hashCode());

    super.onDestroy();
  }

  @Override
  protected void onDateSet(DatePicker view, Date date) {
    super.onDateSet(view, date);

    // A picked day outside the list leaves the shown day unchanged.
    int targetIndex = mDates.indexOf(DateUtil.getDay(date));
    if (targetIndex >= 0)
      replaceDashboardFragment(targetIndex, 0, 0);
  }

  @Override
  @Subscribe
  public void onBabySwitch(BabySwitch signal) {
    super.onBabySwitch(signal);

    reload();
  }

  @Override
  @Subscribe
  public void onBabyUpdated(BabyUpdated signal) {
    super.onBabyUpdated(signal);

    reload();
  }

  @Subscribe
  public void onSwitchDate(OnSwitchDate signal) {
    showDatePickerDialog(mShowingDate);
  }

  @Subscribe
  public void onSwitchDateBackward(OnSwitchDateBackward signal) {
    // At index 0 no fragment is replaced, but the menu is still invalidated.
    int previousDate = mCurrentIndex - 1;
    if (previousDate >= 0) {
      replaceDashboardFragment(previousDate,
          R.animator.fragment_slide_in_right,
          R.animator.fragment_slide_out_right);
    }

    // This makes the framework call onPrepareOptionsMenu again, so the grow icon is refreshed.
    getActivity().invalidateOptionsMenu();
  }

  @Subscribe
  public void onSwitchDateForward(OnSwitchDateForward signal) {
    int nextDate = mCurrentIndex + 1;
    if (nextDate < mDates.size()) {
      replaceDashboardFragment(nextDate,
          R.animator.fragment_slide_in_left,
          R.animator.fragment_slide_out_left);
    }

    getActivity().invalidateOptionsMenu();
  }

  private void replaceDashboardFragment(int index, int enterAnimation, int exitAnimation) {
    // A negative index falls back to the latest date
    mCurrentIndex = index >= 0 ? index : mDates.size() - 1;
    // mShowingDate is updated here, so a later reload or the date picker starts from this day.
    mShowingDate = mDates.get(mCurrentIndex);

    // Example: with four dates and index 3, hasPreviousDate is true and hasNextDate is false.
    final boolean hasPreviousDate = mCurrentIndex - 1 >= 0;
    final boolean hasNextDate = mCurrentIndex + 1 < mDates.size();

    mDashboardFragment = DashboardFragment.newInstance(index, mShowingDate, hasPreviousDate, hasNextDate);
    // The same animations are given for pop as well. Using replace with one tag keeps a single
    // dashboard child in the container.
    getChildFragmentManager()
        .beginTransaction()
        .setCustomAnimations(enterAnimation, exitAnimation, enterAnimation, exitAnimation)
        .replace(R.id.dashboard, mDashboardFragment, DashboardFragment.TAG)
        .commit();
  }

  private void reload() {
    // Restarting the loader makes it build a new list, and onLoadFinished then finds the shown day
    // again within that list.
    getLoaderManager().restartLoader(TAG.hashCode(), null, this);
  }

  private static class DatesLoader extends HBAsyncTaskLoader<List<Date>> {

    DatesLoader(Context context) {
      super(context);
    }

    @Override
    public List<Date> loadInBackground() {
      // Now is read once, so the loop's end point cannot move while days are being added.
      Date currentDate = DateUtil.now();

      List<Date> list = new ArrayList<>();
      Baby baby = HBPreferences.INSTANCE.getCurrentBaby();
      Calendar calendar = Calendar.getInstance();
      calendar.set(Calendar.SECOND, 0);
      calendar.set(Calendar.MINUTE, 0);
      calendar.set(Calendar.MILLISECOND, 0);
      calendar.set(Calendar.HOUR_OF_DAY, 0);

      // With no current baby the list starts at today, and so it holds just today's entry.
      Date point = DateUtil.getDay(baby == null ? DateUtil.now() : baby.getBirthDate());

      // Because this is a do-while, the list is never empty, and mDates.get(mDates.size() - 1) is
      // always valid. Example: birth at 08:00 on day 1 and now at 12:00 on day 4 gives four
      // entries, day 1 to day 4, each at the start of its day. If now were 07:00 on day 4, there
      // would still be four entries.
      do {
        list.add(point);
        calendar.setTime(point);
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        point = calendar.getTime();

      } while (point.before(currentDate));

      return list;
    }
  }
}
