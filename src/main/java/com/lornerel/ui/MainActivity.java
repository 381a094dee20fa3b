package com.lornerel.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.LoaderManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.lornerel.HBPreferences;
import com.lornerel.HBRequestCodes;
import com.lornerel.R;
import com.lornerel.content.loader.HBAsyncTaskLoader;
import com.lornerel.dao.Advice;
import com.lornerel.dao.AdviceDao;
import com.lornerel.dao.Alert;
import com.lornerel.dao.AlertDao;
import com.lornerel.dao.Baby;
import com.lornerel.dao.HBDataBase;
import com.lornerel.dao.Invitation;
import com.lornerel.dao.Member;
import com.lornerel.event.HBEventBus;
import com.lornerel.event.data.advice.OnAdviceReceived;
import com.lornerel.event.data.alert.AlertsReceived;
import com.lornerel.event.data.invitation.InvitationsReceived;
import com.lornerel.event.data.poll.QuestionsReceived;
import com.lornerel.event.data.refresh.OnRefresh;
import com.lornerel.event.data.sharedBaby.SharedBabiesRevoked;
import com.lornerel.event.system.BabySwitch;
import com.lornerel.event.system.LogOutEvent;
import com.lornerel.event.system.SectionArrangeChanged;
import com.lornerel.event.system.SectionSwitch;
import com.lornerel.model.EntryType;
import com.lornerel.model.RecordedEntry;
import com.lornerel.session.InAppTipManager;
import com.lornerel.session.LogOutTask;
import com.lornerel.ui.dialog.AdviceDialogFragment;
import com.lornerel.ui.dialog.AlertDialogFragment;
import com.lornerel.ui.dialog.HBAlertDialogFragment;
import com.lornerel.util.DateUtil;
import com.lornerel.util.HBAnalyticsUtil;
import com.lornerel.util.LogIt;
import com.lornerel.util.UIUtil;
import com.kobakei.ratethisapp.RateThisApp;
import com.squareup.otto.Subscribe;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Main screen: hosts one fragment per section tab. Alerts, advice and invitations arrive through
 * the event bus and a loader, and each may show a dialog.
 */
public class MainActivity extends HBDeprecatedActivity
        implements TabLayout.OnTabSelectedListener, LoaderManager.LoaderCallbacks<List<Object>> {

    /**
     * Logging constants
     */
    private static final String TAG = MainActivity.class.getCanonicalName();

    /**
     * Bundle key for mCurrentTab, so the selected section survives recreation.
     */
    private static final String STATE_CURRENT_TAB = TAG + ".state.current_tab";

    /** Result codes */
    private static final int RESULT_ADVICE = 0;
    private static final int RESULT_ALERT = 1;


    /*
    |-------------------------------------------------------------------------------------------------------------------
    | Fields
    |-------------------------------------------------------------------------------------------------------------------
    */

    @BindView(R.id.toolbar) Toolbar mToolbar;
    @BindView(R.id.tab_layout) TabLayout mTabLayout;
    @BindView(R.id.content_container) FrameLayout mContent;

    /** Fragment list (to manage memory) */
    private SparseArray<Fragment> mFragments;

    /**
     * Section constant of the selected tab. It is compared against tab tags when tabs are rebuilt.
     */
    private int mCurrentTab;

    /**
     * One-shot feeding key for FeedingsFragment. It is set by an alert or a SectionSwitch event,
     * and cleared once it is handed to the fragment.
     */
    private String mScpFeedingKey;

    /**
     * Takes section switches from create to destroy: a SecondaryActivity posts one and closes while
     * this screen is paused.
     */
    private final Object mSectionSwitchSubscriber = new Object() {
        @Subscribe
        public void onSectionSwitch(SectionSwitch sectionSwitch) {
            MainActivity.this.onSectionSwitch(sectionSwitch);
        }
    };

    /*
    |-------------------------------------------------------------------------------------------------------------------
    | Overridden Superclass Methods
    |-------------------------------------------------------------------------------------------------------------------
    */

    public static Intent makeIntent(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing instance forward instead of stacking a
        // second main screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    @Override protected int getContentView() { return R.layout.activity_main; }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mToolbar and mTabLayout are used right after this call, so views must be bound once the
        // superclass onCreate returns.
        super.onCreate(savedInstanceState);

        setSupportActionBar(mToolbar);

        // create fragment list to manage memory
        mFragments = new SparseArray<>();

        // Set current tab
        if (savedInstanceState == null) {
            // A fresh start always opens on the dashboard.
            mCurrentTab = SECTION_DASHBOARD;
        } else {
            // Falls back to the dashboard if the bundle lacks the key.
            mCurrentTab = savedInstanceState.getInt(STATE_CURRENT_TAB, SECTION_DASHBOARD);
        }

        // listen on tab selected events
        mTabLayout.setOnTabSelectedListener(this);

        // register to in-app tip manager
        InAppTipManager.getInstance().register(this);
        HBEventBus.getInstance().register(mSectionSwitchSubscriber);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // populate tabs
        populateTabs(null);

        // Only counts real launches. A recreation such as a rotation carries saved state and is
        // skipped.
        if (savedInstanceState == null) {
            // Monitor launch times
            RateThisApp.onStart(MainActivity.this);
            // If the criteria is satisfied, "Rate this app" dialog will be shown
            RateThisApp.showRateDialogIfNeeded(this);
        }
    }

    /**
     *   Override onResume to refresh action bar.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // register to hb event bus
        HBEventBus.getInstance().register(this);
        // on top again (a screen opened from here registered itself): tips show here
        InAppTipManager.getInstance().register(this);

        // validate options menu
        if (!isFinishing()) {
            // Skipped while finishing, since the menu would be rebuilt for a screen that is going
            // away.
            invalidateOptionsMenu();
        }

        // load alerts
        getLoaderManager().initLoader(TAG.hashCode(), null, this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Store current section
        outState.putInt(STATE_CURRENT_TAB, mCurrentTab);

        // let superclass method to finish the work
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // storage access request
        if (requestCode == HBRequestCodes.REQUEST_STORAGE_PERMISSION) {
            // find content view
            final View contentView = findViewById(R.id.content_container);

            // verify if permission was granted
            boolean didGranted = (grantResults.length == 1) && (grantResults[0] == PackageManager.PERMISSION_GRANTED);

            if (didGranted) {
                Snackbar.make(contentView, R.string.permission_available_storage, Snackbar.LENGTH_SHORT).show();
            } else {
                // Permission was not granted!
                Snackbar.make(contentView, R.string.permissions_not_granted, Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Unregister to event bus
        try {
            // Pairs with the register in onResume, so events are only handled while resumed. A
            // failed unregister is logged rather than allowed to crash the pause.
            HBEventBus.getInstance().unregister(this);
        } catch (Exception e) {
            HBAnalyticsUtil.logException(e);
        }
    }

    @Override
    protected void onDestroy() {
        // unregister from in-app tip manager
        InAppTipManager.getInstance().unregister(this);
        HBEventBus.getInstance().unregister(mSectionSwitchSubscriber);

        // Stop listening on tab selected events
        mTabLayout.setOnTabSelectedListener(null);

        // Listeners are detached before super.onDestroy so no tab or tip callback reaches a
        // destroyed activity.
        super.onDestroy();
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // As a selection: the shown section takes a pending feeding key and the current title.
        onTabSelected(tab);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        FragmentManager manager = getFragmentManager();

        // Tab callbacks can still arrive after the activity is torn down. No transaction is
        // started then.
        if ((manager == null) || manager.isDestroyed()) {
            return;
        }

        // grab the tabs current tag
        mCurrentTab = (int) tab.getTag();

        // start a new fragmentTransaction
        Fragment nextFragment = mFragments.get(mCurrentTab);
        FragmentTransaction fragmentTransaction = manager.beginTransaction();

        switch (mCurrentTab) {
        case MainActivity.SECTION_DASHBOARD:
            setToolbarTitle(R.string.dashboard);
            // if the tab was just being created make it
            if (nextFragment == null) {
                nextFragment = new PagerDashboardFragment();
            }

            // now replace (or add) the proper fragment based upon tag
            fragmentTransaction.replace(R.id.content_container, nextFragment, PagerDashboardFragment.TAG);
            break;
        case MainActivity.SECTION_FEEDING:
            setToolbarTitle(R.string.feedings);
            if (nextFragment == null) {
                nextFragment = new FeedingsFragment();
            }

            // re-target the selected feeding if available...
            if (!TextUtils.isEmpty(mScpFeedingKey)) {
                ((FeedingsFragment) nextFragment).setScpFeedingKey(mScpFeedingKey);

                mScpFeedingKey = null;
            }

            // now replace (or add) the proper fragment based upon tag
            fragmentTransaction.replace(R.id.content_container, nextFragment, FeedingsFragment.TAG);
            break;
        case MainActivity.SECTION_DIAPER:
            setToolbarTitle(R.string.diaper);
            if (nextFragment == null) {
                nextFragment = new DiapersFragment();
            }
            // now replace (or add) the proper fragment based upon tag
            fragmentTransaction.replace(R.id.content_container, nextFragment, DiapersFragment.TAG);
            break;
        case MainActivity.SECTION_SLEEP:
            setToolbarTitle(R.string.sleep);
            if (nextFragment == null) {
                nextFragment = new SleepsFragment();
            }
            // now replace (or add) the proper fragment based upon tag
            fragmentTransaction.replace(R.id.content_container, nextFragment, SleepsFragment.TAG);
            break;
        case MainActivity.SECTION_MORE:
            setToolbarTitle(R.string.more, false);
            if (nextFragment == null) {
                nextFragment = new MoreFragment();
            }
            // now replace (or add) the proper fragment based upon tag
            fragmentTransaction.replace(R.id.content_container, nextFragment, MoreFragment.TAG);
            break;
        case MainActivity.SECTION_STATS:
            setToolbarTitle(R.string.stats);
            if (nextFragment == null) {
                nextFragment = new StatsFragment();
            }
            // now replace (or add) the proper fragment based upon tag
            fragmentTransaction.replace(R.id.content_container, nextFragment, StatsFragment.TAG);
            break;
        case MainActivity.SECTION_LENGTH:
            setToolbarTitle(R.string.length);
            if (nextFragment == null) {
                nextFragment = new LengthsFragment();
            }
            // now replace (or add) the proper fragment based upon tag
            fragmentTransaction.replace(R.id.content_container, nextFragment, LengthsFragment.TAG);
            break;
        case MainActivity.SECTION_PHOTOS:
            setToolbarTitle(R.string.photos);
            if (nextFragment == null) {
                nextFragment = new PhotosFragment();
            }
            // now replace (or add) the proper fragment based upon tag
            fragmentTransaction.replace(R.id.content_container, nextFragment, PhotosFragment.TAG);
            break;
        case MainActivity.SECTION_PUMPING:
            setToolbarTitle(R.string.pumping, false);
            if (nextFragment == null) {
                nextFragment = new PumpingsFragment();
            }
            // now replace (or add) the proper fragment based upon tag
            fragmentTransaction.replace(R.id.content_container, nextFragment, PumpingsFragment.TAG);
            break;
        case MainActivity.SECTION_DAILY_SCHEDULE:
            setToolbarTitle(R.string.schedule);
            if (nextFragment == null) {
                nextFragment = new DailyScheduleFragment();
            }
            // now replace (or add) the proper fragment based upon tag
            fragmentTransaction.replace(R.id.content_container, nextFragment, DailyScheduleFragment.TAG);
            break;
        case MainActivity.SECTION_NOTES:
            setToolbarTitle(R.string.notes, false);
            if (nextFragment == null) {
                nextFragment = new NotesFragment();
            }
            // now replace (or add) the proper fragment based upon tag
            fragmentTransaction.replace(R.id.content_container, nextFragment, NotesFragment.TAG);
            break;
        case MainActivity.SECTION_WEIGHT:
            setToolbarTitle(R.string.weight);
            if (nextFragment == null) {
                nextFragment = new WeightsFragment();
            }
            // now replace (or add) the proper fragment based upon tag
            fragmentTransaction.replace(R.id.content_container, nextFragment, WeightsFragment.TAG);
        default:
            break;
        }

        // save the fragment in memory
        mFragments.put(mCurrentTab, nextFragment);

        // Selection can happen from posted runnables after state has been saved. A plain commit
        // would throw then, while this one only risks losing the transaction on restore.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Create the loader for the current advice and alert
     */
    @Override
    public Loader<List<Object>> onCreateLoader(int id, Bundle args) {
        return new MainLoader(this);
    }

    /**
     * Show the loaded advice, else the loaded alert, else any pending tip
     */
    @Override
    public void onLoadFinished(Loader<List<Object>> loader, List<Object> data) {

        // The loader returns either an empty list or exactly [advice, alert], either of which may
        // be null. Index 1 is the alert.
        final Alert alert = data != null && !data.isEmpty() ? (Alert) data.get(RESULT_ALERT) : null;
        final Advice advice = data != null && !data.isEmpty() ? (Advice) data.get(RESULT_ADVICE) : null;

        // Posted so the dialog is shown outside the loader callback, where fragment transactions
        // are not allowed.
        mContent.post(new Runnable() {
            @Override
            public void run() {
                // At most one prompt per load: advice wins over an alert, and a tip is only
                // considered when both are absent.
                if (advice != null) {
                    shouldShowAdvice(advice);
                } else if (alert != null) {
                    shouldShowAlert(alert);
                } else {
                    // should show a tip?
                    InAppTipManager.getInstance().shouldShowAnyTip();
                }
            }
        });
    }

    /**
     * Reset the loader
     *
     * @param loader
     */
    @Override
    public void onLoaderReset(final Loader<List<Object>> loader) {
        // nothing to do
    }

    /**
     * Populate section tabs
     */
    @Subscribe
    public void populateTabs(SectionArrangeChanged changed) {
        // populate tabs but keep them in a runnable to be sure it to be done in main layout
        mTabLayout.post(new Runnable() {
            @Override
            public void run() {
                List<Integer> sections = HBPreferences.INSTANCE.getSections();

                // Tabs are cleared and rebuilt, not diffed. Re-adding the current section with
                // selected set to true triggers onTabSelected, which reinstalls its fragment.
                mTabLayout.removeAllTabs();
                for (int section : sections) {
                    TabLayout.Tab tab = newTab(section);

                    mTabLayout.addTab(tab, section == mCurrentTab);
                }
            }
        });
    }

    /*
    |-------------------------------------------------------------------------------------------------------------------
    | Private Members
    |-------------------------------------------------------------------------------------------------------------------
    */

    /**
     * Reload all loaders...
     */
    private void reload() {
         // load alerts
        getLoaderManager().restartLoader(TAG.hashCode(), null, this);
    }

    /**
     * Show a dialog for the given alert
     */
    private void shouldShowAlert(final Alert alert) {

        // Guards the event path too, which passes the first alert of a list.
        if (alert == null) {
            return;
        }

        int positiveLabel;
        int negativeLabel;

        // Only "Feeding" alerts produce a dialog. Any other type is logged and ignored.
        switch (alert.getAlertType()) {
        case "Feeding":
            // should start timer or continue on feeding section?
            final RecordedEntry feedingTimer = HBPreferences.INSTANCE.getTimer(alert.getBabyId(), EntryType.FEEDING);
            // The labels depend on whether a feeding timer already runs for the alert's baby, not
            // the current baby.
            positiveLabel = feedingTimer == null
                    ? R.string.start_timer
                    : R.string.continue_timer;
            negativeLabel = feedingTimer == null
                    ? R.string.ignore
                    : R.string.stop_timer;

            AlertDialogFragment.build(R.string.feeding_timer, R.string.feeding_alert_body, alert.getId())
                    .negativeBtnTextResId(negativeLabel)
                    .positiveBtnTextResId(positiveLabel)
                    .show(getFragmentManager(), AlertDialogFragment.TAG)
                    .setListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                            case DialogInterface.BUTTON_NEGATIVE:
                                // With no running timer the negative button means "ignore" and
                                // changes nothing.
                                if (feedingTimer != null) {
                                    // remove timer
                                    HBPreferences.Editor.edit()
                                            .clearTimer(alert.getBabyId(), EntryType.FEEDING)
                                            .apply();

                                    // invalidate action bar
                                    invalidateOptionsMenu();
                                }

                                break;
                            case DialogInterface.BUTTON_POSITIVE:

                                // determine if baby needs to be switched
                                Baby currentBaby = HBPreferences.INSTANCE.getCurrentBaby();

                                // The baby is switched only when one is already selected and it
                                // differs. Posting BabySwitch makes this activity drop its cached
                                // dashboard.
                                if (currentBaby != null && !currentBaby.equals(alert.getBaby())) {
                                    // switch baby
                                    HBPreferences.Editor.edit()
                                            .setCurrentBaby(alert.getBaby())
                                            .apply();

                                    // fire baby switched event
                                    HBEventBus.getInstance().post(new BabySwitch(alert.getBaby()));
                                }

                                // set init values
                                mScpFeedingKey = alert.getScpFeedingKey();

                                // start timer or continue
                                startSection(SECTION_FEEDING);

                                break;
                            default:
                                break;
                            }
                        }
                    });

            break;
        default:
            // unknown type
            HBAnalyticsUtil.logException(new RuntimeException("Unknown type: " + alert.getAlertType()));
            break;
        }
    }

    /**
     * Show the given advice if not opted out and currently valid
     */
    private void shouldShowAdvice(Advice advice) {

        // Null means the loader or event had no advice.
        if (advice == null) {
            return;
        }

        Date now = DateUtil.now();
        // should show?
        if (!HBPreferences.INSTANCE.isOptOutAdvice(advice.getAdviceCode())) {
            // does the date match? (for after 'valid from' and before 'valid until')
            if (now.after(advice.getValidFrom()) && now.before(advice.getValidUntil())) {
                // show this advice
                AdviceDialogFragment.build(advice).show(getFragmentManager(), AdviceDialogFragment.TAG);
            }
        }
    }

    /**
     * Selects the tab for a section if one is shown. Otherwise it opens a separate activity for
     * it.
     */
    public void startSection(int section) {

        // select the proper tab...
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            int tabSection = (int) tab.getTag();

            // If this tab is already selected, TabLayout reports a reselect, which hands on a
            // pending feeding key and the title as a selection does.
            if (tabSection == section) {
                tab.select();
                return;
            }
        }

        // tab not found...
        switch (section) {
        case SECTION_DASHBOARD:
        case SECTION_FEEDING:
        case SECTION_DIAPER:
        case SECTION_LENGTH:
        case SECTION_NOTES:
        case SECTION_PHOTOS:
        case SECTION_SLEEP:
        case SECTION_WEIGHT:
        case SECTION_STATS:
        case SECTION_DAILY_SCHEDULE:
        case SECTION_SETTINGS:
        case SECTION_PUMPING:
            startActivity(SecondaryActivity.makeIntent(this, section));
            break;
        case SECTION_BABY_INFO:
            startActivity(BabyInfoActivity.makeIntent(this));
            break;
        }
    }

    /**
     * Create a tabs for a given section
     *
     * @param section Section (the tab name)
     *
     * @return Tab
     */
    private TabLayout.Tab newTab(int section) {
        // Only sections listed below get a tab. Others return null.
        TabLayout.Tab tab = null;

        switch (section) {
        case SECTION_DASHBOARD:
            tab = mTabLayout.newTab()
                    .setContentDescription(R.string.dashboard)
                    .setIcon(R.drawable.ic_tab_dashboard_selector);
            break;
        case SECTION_FEEDING:
            tab = mTabLayout.newTab()
                    .setContentDescription(R.string.feedings)
                    .setIcon(R.drawable.ic_tab_feeding_selector);
            break;
        case SECTION_DIAPER:
            tab = mTabLayout.newTab()
                    .setContentDescription(R.string.diaper)
                    .setIcon(R.drawable.ic_tab_diaper_selector);
            break;
        case SECTION_SLEEP:
            tab = mTabLayout.newTab()
                    .setContentDescription(R.string.sleep)
                    .setIcon(R.drawable.ic_tab_sleep_selector);
            break;
        case SECTION_MORE:
            tab = mTabLayout.newTab()
                    .setContentDescription(R.string.more)
                    .setIcon(R.drawable.ic_tab_more_selector);
            break;
        case SECTION_STATS:
            tab = mTabLayout.newTab()
                    .setContentDescription(R.string.stats)
                    .setIcon(R.drawable.ic_tab_stats_selector);
            break;
        case SECTION_LENGTH:
            tab = mTabLayout.newTab()
                    .setContentDescription(R.string.length)
                    .setIcon(R.drawable.ic_tab_length_selector);
            break;
        case SECTION_PHOTOS:
            tab = mTabLayout.newTab()
                    .setContentDescription(R.string.photos)
                    .setIcon(R.drawable.ic_tab_photos_selector);
            break;
        case SECTION_PUMPING:
            tab = mTabLayout.newTab()
                    .setContentDescription(R.string.pumping)
                    .setIcon(R.drawable.ic_tab_pumping_selector);
            break;
        case SECTION_DAILY_SCHEDULE:
            tab = mTabLayout.newTab()
                    .setContentDescription(R.string.schedule)
                    .setIcon(R.drawable.ic_tab_schedule_selector);
            break;
        case SECTION_NOTES:
            tab = mTabLayout.newTab()
                    .setContentDescription(R.string.notes)
                    .setIcon(R.drawable.ic_tab_notes_selector);
            break;
        case SECTION_WEIGHT:
            tab = mTabLayout.newTab()
                    .setContentDescription(R.string.weight)
                    .setIcon(R.drawable.ic_tab_weight_selector);
            break;
        default:
            // no tab for this section
            return null;
        }

        // set the section as a tag so we can have proper fragment transitions
        tab.setTag(section);
        return tab;
    }

    /**
     * Switch to the requested section
     *
     * @param sectionSwitch Section switch event
     */
    public void onSectionSwitch(SectionSwitch sectionSwitch) {

        final int section = sectionSwitch.getSection();

        // validate feeding key
        if (!TextUtils.isEmpty(sectionSwitch.getScpFeedingKey())) {

            // retarget the selected feeding...
            mScpFeedingKey = sectionSwitch.getScpFeedingKey();
        }

        // switch section
        mTabLayout.post(new Runnable() {
            @Override
            public void run() {
                startSection(section);
            }
        });
    }

    /**
     * @param alertsReceived
     */
    @Subscribe
    public void onAlertsReceived(AlertsReceived alertsReceived) {

        // was the event successful?
        if (alertsReceived.didSucceed()) {

            List<Alert> list = alertsReceived.getAlerts();

            // Only the first alert in the list is presented. The rest are ignored.
            if (list.isEmpty()) {
                // no message to handle...
                return;
            }

            // should present alert?
            shouldShowAlert(list.get(0));

        } else {
            // Received failed alerts fetch event...
            LogIt.w(this, "Received failed alerts fetch event...");
        }
    }

    /**
     * Handle invitation received events
     *
     * @param invitationsReceived Invitations received
     */
    @Subscribe
    public void onInvitationsReceived(InvitationsReceived invitationsReceived) {

        boolean show = false;

        // A failed fetch shows nothing.
        if (!invitationsReceived.didSucceed()) {
            return;
        }

        // check for baby sharing invites
        List<Invitation> invites = invitationsReceived.getReceived();

        // list received invites
        List<Invitation> received = new LinkedList<>();

        // Find received invites
        for (Invitation invite : invites) {
            String status = invite.getStatus();

            // which status?
            switch (status) {
                // Only invitations in status "Extended" are offered. Every other status is
                // skipped.
                case "Extended":
                    show = true;

                    // list received invitations
                    received.add(invite);

                    break;

                default:
                    // ignore
                    break;
            }
        }

        // check if should prompt user
        if (show && !received.isEmpty()) {

            final StringBuilder message = new StringBuilder();
            final StringBuilder title = new StringBuilder();

            // defined labels
            int negativeLabel;
            int positiveLabel;

            // For example, 3 invitations give the title "You have 3 invitations." and the line
            // "<first baby> + 2 more children".
            if (received.size() > 1) {
                title.append("You have " + received.size() + " invitations.");
                message.append("You have been invited to add children to your Hatch Baby account.\n\n");
                message.append(received.get(0).getBaby().getName())
                        .append(" + ")
                        .append(received.size() - 1)
                        .append(" more children");

                // setup labels
                negativeLabel = R.string.view_later;
                positiveLabel = R.string.view_invitations;

            } else {
                // use single message here...
                title.append("You have an invitation.");

                // baby name
                message.append(received.get(0).getBaby().getName())
                        .append("'s daily activity has been shared with you.");

                // setup labels
                negativeLabel = R.string.add_later;
                positiveLabel = R.string.add_child;
            }

            // Closes an earlier dialog with the same tag so repeated invitation events do not
            // stack dialogs.
            UIUtil.dismissAnyPrev(getFragmentManager(), HBAlertDialogFragment.TAG);

            new HBAlertDialogFragment.Builder(title.toString(), message.toString())
                    .negativeBtnTextResId(negativeLabel)
                    .positiveBtnTextResId(positiveLabel)
                    .show(getFragmentManager(), HBAlertDialogFragment.TAG)
                    .setListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    // hand to baby info
                                    startActivity(BabyInfoActivity.makeIntent(MainActivity.this));
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
        }
    }

    @Subscribe
    public void onQuestionsReceived(QuestionsReceived questionsReceived) {
    }

    /**
     * Handle revoke access event
     *
     * @param sharedBabiesRevoked Shared babies revoked event
     */
    @Subscribe
    public void onSharedBabiesRevoked(SharedBabiesRevoked sharedBabiesRevoked) {
        // revoked data exists?
        if (!sharedBabiesRevoked.getRevokedBabies().isEmpty()) {
            // show info...
            StringBuilder body = new StringBuilder(getString(R.string.baby_revoked_warn_body));

            // append the name of the baby's revoked
            for (Baby baby : sharedBabiesRevoked.getRevokedBabies()) {
                // Each revoked name goes on its own line after the warning text.
                body.append(baby.getName()).append( "\n");
            }

            new HBAlertDialogFragment.Builder(getString(R.string.access_revoked), body.toString())
                    .negativeBtnTextResId(R.string.got_it)
                    .positiveBtnTextResId(R.string.add_child)
                    .show(getFragmentManager(), HBAlertDialogFragment.TAG)
                    .setListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    // hand to baby info
                                    startActivity(BabyInfoActivity.makeIntent(MainActivity.this));
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
        }
    }

    /**
     * When backend information received and current baby ID match the last
     *
     * @param refresh Refresh event
     */
    @Subscribe
    public void onRefresh (OnRefresh refresh) {
        Baby currentBaby = HBPreferences.INSTANCE.getCurrentBaby();

        // Refreshes for other babies, or failed ones, do not reload the current alerts and advice.
        if (refresh.didSucceed() && currentBaby != null && currentBaby.getId().equals(refresh.getBabyId())) {
            // reload alerts/advices
            reload();
        }
    }

    /**
     * When baby switching, clear the cache
     *
     * @param babySwitch Baby switch event
     */
    @Subscribe
    public void onBabySwitch(BabySwitch babySwitch) {
        // remove dashboard
        mFragments.remove(0);
    }

    /**
     * If advice received for the current baby, show it
     *
     * @param onAdviceReceived Advice received
     */
    @Subscribe
    public void onAdviceReceived(OnAdviceReceived onAdviceReceived) {
        Advice advice = onAdviceReceived.getAdvice();
        Baby currentBaby = HBPreferences.INSTANCE.getCurrentBaby();

        // Advice for a baby other than the current one is not shown.
        if (onAdviceReceived.didSucceed() && currentBaby != null && advice != null && currentBaby.getId().equals(advice.getBabyId())) {
            // display advice...
            shouldShowAdvice(advice);
         }
    }

    /**
     * Handle log out events by logging out, as the other screens do
     *
     * @param logOutEvent Log out event
     */
    @Subscribe
    public void onLogout (LogOutEvent logOutEvent) {
        // Once: each refused request posts one, and a second log-out would cancel the requests
        // that the cancelled sync still waits on.
        HBEventBus.getInstance().unregister(this);
        new LogOutTask(this, getFragmentManager()).execute();
    }

    /**
     * AsyncTaskLoader to load the advice and alert of the current baby and member.
     */
    private static class MainLoader extends HBAsyncTaskLoader<List<Object>> {

        /**
         * Constructor
         *
         * @param context Context
         */
        public MainLoader(Context context) {
            super(context);
        }

        /**
         * Runs in a background thread; returns [advice, alert] or an empty list.
         */
        @Override
        public List<Object> loadInBackground() {

            List<Object> result = new ArrayList<>();
            Baby currentBaby = HBPreferences.INSTANCE.getCurrentBaby();
            Member currentMember = HBPreferences.INSTANCE.getCurrentUser();

            // An empty list tells onLoadFinished there is nothing to show.
            if (currentMember == null || currentBaby == null) {
                // empty list
                return result;
            }

            // get dao
            AlertDao alertDao = HBDataBase.getInstance().getSession().getAlertDao();

            // find the advice for current baby centered on current member
            List<Advice> advices = HBDataBase.getInstance().getSession().getAdviceDao()
                    .queryBuilder()
                    .where(AdviceDao.Properties.BabyId.eq(currentBaby.getId()),
                            AdviceDao.Properties.MemberId.eq(currentMember.getId()))
                    .limit(1)
                    .list();

            // A null is added when nothing matches, so the advice stays at index 0 and the alert
            // at index 1.
            result.add(RESULT_ADVICE, advices.isEmpty() ? null : advices.get(0));
            
            // find an alert for current baby centered on current member
            List<Alert> alerts = alertDao.queryBuilder()
                    .where(AlertDao.Properties.BabyId.eq(currentBaby.getId()),
                            AlertDao.Properties.MemberId.eq(currentMember.getId()))
                    .limit(1)
                    .list();

            // The list always has two entries here, which onLoadFinished relies on when reading
            // index 1.
            result.add(RESULT_ALERT, alerts.isEmpty() ? null : alerts.get(0));

            return result;
        }
    }


    /**
     * Source retention only: the annotation is for tooling and is absent at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface HBSection {} // annotation to enforce constants when assigning sections.

    /** Available sections */
    public static final int SECTION_DASHBOARD = 0;
    public static final int SECTION_FEEDING = 1;
    public static final int SECTION_DIAPER = 2;
    public static final int SECTION_SLEEP = 3;

    public static final int SECTION_MORE = 4;

    public static final int SECTION_STATS = 5;
    public static final int SECTION_LENGTH = 6;
    public static final int SECTION_PHOTOS = 7;
    public static final int SECTION_PUMPING = 8;
    public static final int SECTION_DAILY_SCHEDULE = 9;
    public static final int SECTION_NOTES = 10;
    public static final int SECTION_WEIGHT = 11;

    public static final int SECTION_SETTINGS = 12;
    public static final int SECTION_FAQ = 13;
    public static final int SECTION_BABY_SWITCHER = 14;
    public static final int SECTION_BABY_INFO = 15;

    public static final int SECTION_HEADER_BABY_SWITCHER = 16;
    public static final int SECTION_HEADER_HOME_PAGE = 17;
    public static final int SECTION_HEADER_MORE = 18;

    public static final int SECTION_SHARE_HATCH = 19;
    /**
     * 20 is already taken by DIVIDER. All values here must stay distinct.
     */
    public static final int SECTION_DEVICES = 21;

    public static final int DIVIDER = 20;
}
