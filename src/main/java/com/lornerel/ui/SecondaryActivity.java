/*
 * Hosts one section screen chosen by an integer extra, and shows at most one advice or alert
 * dialog read from the database. makeIntent stores the section, and onCreate reads it, sets the
 * toolbar title and commits a fragment replace into the container. onResume registers with the
 * event bus and starts MainLoader, whose result list holds the advice at index 0 and the alert at
 * index 1. onLoadFinished picks the advice first, then the alert, and otherwise asks the tip
 * manager for any tip. Bus registration runs from onResume to onPause, while tip-manager
 * registration runs from onCreate to onDestroy, and a successful refresh for the current baby
 * restarts the loader.
 */
package com.lornerel.ui;

import android.app.FragmentTransaction;
import android.app.LoaderManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.view.Menu;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;

import com.lornerel.HBPreferences;
import com.lornerel.R;
import com.lornerel.content.loader.HBAsyncTaskLoader;
import com.lornerel.dao.Advice;
import com.lornerel.dao.AdviceDao;
import com.lornerel.dao.Alert;
import com.lornerel.dao.AlertDao;
import com.lornerel.dao.Baby;
import com.lornerel.dao.HBDataBase;
import com.lornerel.dao.Member;
import com.lornerel.event.HBEventBus;
import com.lornerel.event.data.baby.BabyCreated;
import com.lornerel.event.data.baby.BabyDeleted;
import com.lornerel.event.data.baby.BabyUpdated;
import com.lornerel.event.data.member.MemberUpdated;
import com.lornerel.event.data.photo.PhotoUpdated;
import com.lornerel.event.data.photo.PhotosReceived;
import com.lornerel.event.data.refresh.OnRefresh;
import com.lornerel.event.data.sharedBaby.SharedBabiesReceived;
import com.lornerel.event.system.BabySwitch;
import com.lornerel.event.system.LogOutEvent;
import com.lornerel.event.system.SectionSwitch;
import com.lornerel.model.EntryType;
import com.lornerel.model.RecordedEntry;
import com.lornerel.session.InAppTipManager;
import com.lornerel.session.LogOutTask;
import com.lornerel.ui.dialog.AdviceDialogFragment;
import com.lornerel.ui.dialog.AlertDialogFragment;
import com.lornerel.util.DateUtil;
import com.lornerel.util.HBAnalyticsUtil;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SecondaryActivity extends HBDeprecatedActivity implements LoaderManager.LoaderCallbacks<List<Object>>  {

  private static final String TAG = SecondaryActivity.class.getName();
  /**
   * Prefixed with the class name so the key does not clash with extras set elsewhere on the same
   * intent.
   */
  private static final String EXTRA_SECTION = TAG + ".extra.section";
  /**
   * Indices into the loader's result list. MainLoader calls add(0, advice) on an empty list and
   * then add(1, alert) on a list of size 1, so the two adds must stay in this order: add(1, ...)
   * on an empty list throws IndexOutOfBoundsException.
   */
  private static final int RESULT_ADVICE = 0;
  private static final int RESULT_ALERT = 1;

  @BindView(R.id.toolbar) Toolbar mToolbar;
  @BindView(R.id.fragment_container) FrameLayout mFrameLayout;

  /**
   * Assigned only in onCreate on a first creation, from the intent extra.
   */
  private int mSection;

  /**
   * The section must be one of the MainActivity.SECTION_* codes handled by the switch in onCreate,
   * or the container stays empty.
   */
  public static Intent makeIntent(final Context context, final int section) {
    final Intent intent = new Intent(context, SecondaryActivity.class);
    intent.putExtra(EXTRA_SECTION, section);
    return intent;
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setSupportActionBar(mToolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    // On recreation the fragment manager restores the fragment already in the container, so adding
    // one again here would stack a duplicate; the isFinishing check skips the work when the
    // activity is already closing.
    if (!isFinishing() && savedInstanceState == null) {
      // The default of -1 matches no case, so for a missing extra no title is set and an empty
      // transaction is committed.
      mSection = getIntent().getIntExtra(EXTRA_SECTION, -1);
      FragmentTransaction transaction = getFragmentManager().beginTransaction();
      switch (mSection) {
        case MainActivity.SECTION_DASHBOARD:
          setToolbarTitle(R.string.dashboard);
          transaction.replace(R.id.fragment_container, PagerDashboardFragment.newInstance(), PagerDashboardFragment.TAG);
          break;
        case MainActivity.SECTION_FEEDING: {
          setToolbarTitle(R.string.feedings);
          transaction.replace(R.id.fragment_container, FeedingsFragment.newInstance(), FeedingsFragment.TAG);
          break;
        }
        case MainActivity.SECTION_DIAPER: {
          setToolbarTitle(R.string.diaper);
          transaction.replace(R.id.fragment_container, DiapersFragment.newInstance(), DiapersFragment.TAG);
          break;
        }
        case MainActivity.SECTION_SLEEP: {
          setToolbarTitle(R.string.sleep);
          transaction.replace(R.id.fragment_container, SleepsFragment.newInstance(), SleepsFragment.TAG);
          break;
        }
        case MainActivity.SECTION_WEIGHT: {
          setToolbarTitle(R.string.weight);
          transaction.replace(R.id.fragment_container, WeightsFragment.newInstance(), WeightsFragment.TAG);
          break;
        }
        case MainActivity.SECTION_LENGTH: {
          setToolbarTitle(R.string.length);
          transaction.replace(R.id.fragment_container, LengthsFragment.newInstance(), LengthsFragment.TAG);
          break;
        }
        case MainActivity.SECTION_STATS: {
          setToolbarTitle(R.string.stats);
          transaction.replace(R.id.fragment_container, StatsFragment.newInstance(), StatsFragment.TAG);
          break;
        }
        case MainActivity.SECTION_DAILY_SCHEDULE: {
          setToolbarTitle(R.string.schedule);
          transaction.replace(R.id.fragment_container, DailyScheduleFragment.newInstance(), DailyScheduleFragment.TAG);
          break;
        }
        case MainActivity.SECTION_PUMPING: {
          setToolbarTitle(R.string.pumping, false);
          transaction.replace(R.id.fragment_container, PumpingsFragment.newInstance(), PumpingsFragment.TAG);
          break;
        }
        case MainActivity.SECTION_PHOTOS: {
          setToolbarTitle(R.string.photos);
          transaction.replace(R.id.fragment_container, PhotosFragment.newInstance(), PhotosFragment.TAG);
          break;
        }
        case MainActivity.SECTION_NOTES: {
          setToolbarTitle(R.string.notes, false);
          transaction.replace(R.id.fragment_container, NotesFragment.newInstance(), NotesFragment.TAG);
          break;
        }
        case MainActivity.SECTION_SHARE_HATCH: {
          setToolbarTitle(R.string.share_section, false);
          transaction.replace(R.id.fragment_container, ShareFragment.newInstance(), ShareFragment.TAG);
          break;
        }
        case MainActivity.SECTION_SETTINGS: {
          setToolbarTitle(R.string.l_settings, false);
          transaction.replace(R.id.fragment_container, SettingsFragment.newInstance(), SettingsFragment.TAG);
          break;
        }
      }
      // Committed once after the switch, whichever branch ran.
      transaction.commit();
    }

    // Paired with the unregister in onDestroy, so tips can reach this activity for its whole life,
    // not only while resumed.
    InAppTipManager.getInstance().register(this);
  }

  @Override public boolean onCreateOptionsMenu(final Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.main, menu);
    return true;
  }

  @Override protected void onResume() {
    super.onResume();
    // Paired with the unregister in onPause, so bus events such as OnRefresh and LogOutEvent reach
    // only a resumed activity.
    HBEventBus.getInstance().register(this);
    if (!isFinishing()) {
      invalidateOptionsMenu();
    }
    // The id is stable across resumes, so initLoader reuses an existing loader and redelivers its
    // last result instead of querying again; reload() uses the same id to force a new query.
    getLoaderManager().initLoader(TAG.hashCode(), null, this);
  }

  @Override public Loader<List<Object>> onCreateLoader(final int i, final Bundle bundle) {
    return new MainLoader(this);
  }

  /**
   * Receives the two-slot list built by MainLoader; a slot holds null when no matching row exists.
   */
  @Override public void onLoadFinished(final Loader<List<Object>> listLoader, final List<Object> objects) {
    // The loader returns an empty list when there is no current user or baby
    if (objects.size() < 2) return;
    final Advice advice = (Advice) objects.get(RESULT_ADVICE);
    final Alert alert = (Alert) objects.get(RESULT_ALERT);

    // Posting defers the dialog until the current callback has returned and the view's message
    // queue runs the task on the main thread.
    mFrameLayout.post( new Runnable() {
      @Override public void run() {
        // Only one prompt is shown per load: an advice wins over an alert, and a tip is tried only
        // when both slots are null.
        if(advice != null) {
          shouldShowAdvice(advice);
        }
        else if(alert != null) {
          shouldShowAlert(alert);
        }
        else {
          InAppTipManager.getInstance().shouldShowAnyTip();
        }
      }
    });
  }

  @Override public void onLoaderReset(final Loader<List<Object>> listLoader) {

  }

  @Override protected void onPause() {
    super.onPause();
    HBEventBus.getInstance().unregister(this);
  }

  @Override protected void onDestroy() {
    InAppTipManager.getInstance().unregister(this);
    super.onDestroy();
  }

  /**
   * Handles only the "Feeding" alert type. Button labels depend on whether a feeding timer is
   * already stored for the alert's baby: none gives start and ignore, an existing one gives
   * continue and stop.
   */
  private void shouldShowAlert(final Alert alert) {
    if(alert == null) return;
    switch(alert.getAlertType()) {
      case "Feeding":
        final RecordedEntry timerEntry = HBPreferences.INSTANCE.getTimer(alert.getBabyId(), EntryType.FEEDING);

        final int positiveStr = timerEntry == null ? R.string.start_timer : R.string.continue_timer;
        final int negativeStr = timerEntry == null ? R.string.ignore : R.string.stop_timer;

        // The alert id is passed to the dialog as a long; the listener is set on the result of
        // show, after the dialog is added.
        AlertDialogFragment.build(R.string.feeding_timer, R.string.feeding_alert_body, alert.getId().longValue())
            .negativeBtnTextResId(negativeStr).positiveBtnTextResId(positiveStr)
            .show(getFragmentManager(), AlertDialogFragment.TAG).setListener(new DialogInterface.OnClickListener() {
          @Override public void onClick(final DialogInterface dialog, final int which) {
            // Positive switches to the alert's baby if a different one is current, then asks the
            // receiving screen to open the feeding section with the alert's key. Negative clears
            // the stored timer only when one existed; with no timer it simply dismisses.
            switch (which) {
              case DialogInterface.BUTTON_POSITIVE:
                final Baby currentBaby = HBPreferences.INSTANCE.getCurrentBaby();
                // With no current baby, no switch is made and no BabySwitch is posted.
                if(currentBaby != null && !currentBaby.equals(alert.getBaby())) {
                  HBPreferences.Editor.edit().setCurrentBaby(alert.getBaby()).apply();
                  HBEventBus.getInstance().post(new BabySwitch(alert.getBaby()));
                }
                // SECTION_FEEDING is the feedings section code used in onCreate. This activity
                // closes so that the receiving screen takes over.
                HBEventBus.getInstance().post(new SectionSwitch(MainActivity.SECTION_FEEDING, alert.getScpFeedingKey()));
                SecondaryActivity.this.finish();
                break;
              case DialogInterface.BUTTON_NEGATIVE:
                if(timerEntry != null) {
                  HBPreferences.Editor.edit().clearTimer(alert.getBabyId(), EntryType.FEEDING).apply();
                  // Rebuilds the options menu after the timer is removed from preferences.
                  invalidateOptionsMenu();
                }
                break;
            }
          }
        });
        break;
      default:
        // Unknown types show nothing; they are only reported to analytics.
        HBAnalyticsUtil.logException(new RuntimeException("Unknown type: " + alert.getAlertType()));
        break;
    }
  }

  /**
   * Shows the advice only when the user has not opted out of its code and now is strictly between
   * validFrom and validUntil. For example, with validFrom 9:00 and validUntil 17:00, a now of 9:00
   * exactly fails after() and nothing is shown.
   */
  private void shouldShowAdvice(final Advice advice) {
    if(advice == null) return;
    final Date today = DateUtil.now();

    if(!HBPreferences.INSTANCE.isOptOutAdvice(advice.getAdviceCode()) && today.after(advice.getValidFrom()) && today.before(advice.getValidUntil())) {
      AdviceDialogFragment.build(advice).show(getFragmentManager(), AdviceDialogFragment.TAG);
    }
  }

  /**
   * Unlike initLoader, restartLoader discards the current loader and its data and runs a new
   * query.
   */
  private void reload() {
    getLoaderManager().restartLoader(TAG.hashCode(), null, this);
  }

  @Override public void finish() {
    super.finish();
    // Zero animation ids turn off the exit transition.
    overridePendingTransition(0, 0);
  }

  @Subscribe public void onBabyCreated(final BabyCreated event) {
  }

  @Subscribe public void onBabyUpdated(final BabyUpdated event) {
  }

  @Subscribe public void onBabySwitch(final BabySwitch event) {
  }

  @Subscribe public void onBabyDeleted(final BabyDeleted event) {
  }

  /**
   * Only a successful refresh for the current baby's id reloads; a failed one, or one for another
   * baby, is ignored.
   */
  @Subscribe public void onRefresh(final OnRefresh event) {
    final Baby currentBaby = HBPreferences.INSTANCE.getCurrentBaby();
    // A null current baby short-circuits before getId() is called.
    if (event.didSucceed() && currentBaby != null && currentBaby.getId().equals(event.getBabyId())) {
      reload();
    }
  }

  @Subscribe public void onLogout(final LogOutEvent event) {
    // Runs the sign-out task with this activity and its fragment manager, e.g. after
    // SettingsFragment posts LogOutEvent while this activity is resumed.
    new LogOutTask(this, getFragmentManager()).execute();
  }

  @Subscribe public void onMemberUpdated(final MemberUpdated event) {
  }

  @Subscribe public void onPhotoUpdated(final PhotoUpdated event) {
  }

  @Subscribe public void onPhotosReceived(final PhotosReceived event) {
  }

  @Subscribe public void onSharedBabyReceived(final SharedBabiesReceived event) {
  }

  @Override protected int getContentView() {
    // This layout must contain the toolbar and fragment_container ids that the view binding
    // requires.
    return R.layout.activity_empty_with_toolbar;
  }

  /**
   * Static so it holds no reference to the activity; it builds a list of exactly two entries, or
   * an empty list.
   */
  private static class MainLoader extends HBAsyncTaskLoader<List<Object>> {

    public MainLoader(final Context context) {
      super(context);
    }

    @Override public List<Object> loadInBackground() {
      final List<Object> objects = new ArrayList<>();

      final Baby currentBaby = HBPreferences.INSTANCE.getCurrentBaby();
      final Member currentUser = HBPreferences.INSTANCE.getCurrentUser();

      // An empty list tells onLoadFinished to show nothing.
      if(currentUser == null || currentBaby == null) return objects;

      final AlertDao alertDao = HBDataBase.getInstance().getSession().getAlertDao();

      // This order is crucial
      {
        // Takes at most one advice row for this baby and member; with no order clause, which row
        // comes first is left to the database.
        final List<Advice> advices = HBDataBase.getInstance().getSession().getAdviceDao().queryBuilder()
            .where(AdviceDao.Properties.BabyId.eq(currentBaby.getId()), AdviceDao.Properties.MemberId.eq(currentUser.getId()))
            .limit(1)
            .list();

        objects.add(RESULT_ADVICE, advices.isEmpty() ? null : advices.get(0));
      }

      {
        // Same query shape as the advice: one alert row for this baby and member, or none.
        final List<Alert> alerts = alertDao.queryBuilder()
            .where(AlertDao.Properties.BabyId.eq(currentBaby.getId()), AlertDao.Properties.MemberId.eq(currentUser.getId()))
            .limit(1)
            .list();

        objects.add(RESULT_ALERT, alerts.isEmpty() ? null : alerts.get(0));
      }
      return objects;
    }

  }

}
