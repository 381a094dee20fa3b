/*
 * Picks at most one in-app tip per check and shows it as a dialog on the registered activity.
 * shouldShowAnyTip starts an InAppTipChecker, whose background step queries the database and
 * preferences and returns a tip key or null. Its UI step then either shows the matching dialog or,
 * when no key came back, falls back to the timer-timeout checks for the current baby and current
 * user. The registered activity and the running checker are shared state held by the singleton, so
 * register must come before any check can show anything, and unregister cancels a pending checker.
 */
package com.lornerel.session;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.lornerel.HBPreferences;
import com.lornerel.R;
import com.lornerel.dao.Baby;
import com.lornerel.dao.FeedingDao;
import com.lornerel.dao.HBDataBase;
import com.lornerel.dao.Member;
import com.lornerel.dao.Weight;
import com.lornerel.dao.WeightDao;
import com.lornerel.event.HBEventBus;
import com.lornerel.event.system.timer.OnTimerTimeout;
import com.lornerel.model.EntryType;
import com.lornerel.model.RecordedEntry;
import com.lornerel.ui.EntryActivity;
import com.lornerel.ui.FeedingEntryActivity;
import com.lornerel.ui.HBDeprecatedActivity;
import com.lornerel.ui.dialog.InAppTipDialogFragment;
import com.lornerel.util.UIUtil;

import de.greenrobot.dao.query.QueryBuilder;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Manage all the in app tips and show it in proper time.
 */
public class InAppTipManager {
    /**
     * Fragment tag for tip dialogs picked by the checker; any earlier dialog under this tag is
     * dismissed before a new one is shown. Timer-timeout dialogs use their own key as the tag
     * instead.
     */
    public static final String IN_APP_TIP_TAG = "in_app_tip_dialog";
    /**
     * Tip keys: each is passed to the dialog builder and, for the checker's tips, to the
     * preference read flags that stop a tip from being picked again.
     */
    public static final String WIGGLY_WEIGHTS = "wiggly_weights";
    public static final String GROW_AD_FEEDING_3 = "grow_feeding_3";
    public static final String GROW_AD_FEEDING_15 = "grow_feeding_15";
    public static final String GROW_AD_FEEDING_45 = "grow_feeding_45";
    public static final String SLEEP_TIMER_TIMEOUT = "sleep_timer_timeout";
    public static final String FEEDING_TIMER_TIMEOUT = "feeding_timer_timeout";
    public static final String PUMPING_TIMER_TIMEOUT = "pumping_timer_timeout";
    public static final String DAILY_PHOTO = "daily_photo";

    /**
     * Created on the first getInstance call and kept for the process, so the registered activity
     * and checker persist across activities.
     */
    private static InAppTipManager sInstance;

    /**
     * Source retention means the annotation is dropped at compile time and has no runtime effect.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface InAppTip {}

    /**
     * The checker currently running, or null; replaced on each shouldShowAnyTip and cancelled by
     * clearRunningChecker.
     */
    private InAppTipChecker mChecker;
    /**
     * Activity that hosts the dialogs; null after unregister, which is why every UI step tests it
     * first.
     */
    private HBDeprecatedActivity mActivity;

    private InAppTipManager() {
    }

    public static InAppTipManager getInstance() {
        if (sInstance == null) {
            sInstance = new InAppTipManager();
        }
        return sInstance;
    }

    /**
     * Sets the activity used to show tips.
     */
    public void register(HBDeprecatedActivity activity) {
        // Replaces any previously registered activity without cancelling a running checker, so a
        // pending result will show on the new activity.
        mActivity = activity;
    }

    /**
     * Clears the activity, if it is the one registered, and cancels any running check.
     */
    public void unregister(HBDeprecatedActivity activity) {
        // Identity check: if a different activity has registered since, a late unregister from the
        // old one leaves the newer registration in place.
        if (mActivity != activity) {
            return;
        }
        mActivity = null;
        // Cancelling here keeps a result that arrives later from targeting an activity that is
        // gone.
        clearRunningChecker();
    }

    /**
     * Check if could show tip in app tip.
     * And make sure only one in app tip will be shown for one tick.
     */
    public void shouldShowAnyTip() {
        // Cancelling the previous checker before starting a new one keeps two checks from each
        // showing a tip; a cancelled AsyncTask gets onCancelled instead of onPostExecute.
        clearRunningChecker();
        mChecker = new InAppTipChecker();
        mChecker.execute();
    }

    /**
     * Check if should timerTimeout of member.
     */
    public void shouldShowTimerTimeouts(Member member) {
        // Returns quietly when the member is null, as when no current user is stored, or when no
        // live activity is registered.
        if (member == null || mActivity == null || mActivity.isFinishing()) {
            return;
        }

        HBPreferences preferences = HBPreferences.INSTANCE;
        // Read before the dialog so the listener can still open this entry after the stored timer
        // has been cleared.
        final RecordedEntry pumpingRecordedEntry = preferences.getTimer(member.getId(), EntryType.PUMPING);

        // Timer timeout
        if (pumpingRecordedEntry != null
                && TimeUnit.MILLISECONDS.toHours(pumpingRecordedEntry.getTotalDuration()) >= 24) {
            // toHours truncates, so a running total of 86,399,999 ms counts as 23 hours and shows
            // nothing, while 86,400,000 ms reaches 24 and shows this dialog.
            InAppTipDialogFragment.build(PUMPING_TIMER_TIMEOUT
                    , mActivity.getString(R.string.pumping_timer)
                    , mActivity.getString(R.string.pumping_timer_tip_body))
                    .negativeBtnTextResId(R.string.remove)
                    .positiveBtnTextResId(R.string.edit)
                    .show(mActivity.getFragmentManager(), PUMPING_TIMER_TIMEOUT)
                    .setListener((dialog, which) -> {
                        // Every click that reaches the listener clears the stored timer, refreshes
                        // the menu and posts OnTimerTimeout; only the positive button also opens
                        // the entry editor with the captured entry.
                        HBPreferences.Editor.edit()
                                .clearTimer(member.getId(), EntryType.PUMPING)
                                .apply();
                        if (mActivity != null) {
                            mActivity.invalidateOptionsMenu();
                        }
                        HBEventBus.getInstance().post(new OnTimerTimeout());
                        if (which == DialogInterface.BUTTON_POSITIVE && mActivity != null) {
                            mActivity.startActivity(EntryActivity.makeIntent(mActivity, pumpingRecordedEntry));
                        }
                    });
        }
    }

    /**
     * Check if should timerTimeout of baby.
     */
    public void shouldShowTimerTimeouts(Baby baby) {
        if (baby == null || mActivity == null || mActivity.isFinishing()) {
            return;
        }

        HBPreferences preferences = HBPreferences.INSTANCE;
        final RecordedEntry sleepRecordedEntry = preferences.getTimer(baby.getId(), EntryType.SLEEP);
        // Feeding and sleep are checked independently, so both dialogs can appear in one call,
        // each under its own tag.
        final RecordedEntry feedingRecordedEntry = preferences.getTimer(baby.getId(), EntryType.FEEDING);

        // Timer timeout
        if (feedingRecordedEntry != null
                && TimeUnit.MILLISECONDS.toHours(feedingRecordedEntry.getTotalDuration()) >= 12) {
            // Feeding uses a 12-hour limit: a total of 43,200,000 ms converts to exactly 12 hours
            // and shows this dialog, unlike the 24-hour sleep and pumping limits.
            InAppTipDialogFragment.build(FEEDING_TIMER_TIMEOUT
                    , mActivity.getString(R.string.feeding_timer)
                    , mActivity.getString(R.string.feeding_timer_tip_body, baby.getName()))
                    .negativeBtnTextResId(R.string.remove)
                    .positiveBtnTextResId(R.string.edit)
                    .show(mActivity.getFragmentManager(), FEEDING_TIMER_TIMEOUT)
                    .setListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Clears only this baby's feeding timer; the entry captured above
                            // still carries the recorded data for the positive branch.
                            HBPreferences.Editor.edit()
                                    .clearTimer(baby.getId(), EntryType.FEEDING)
                                    .apply();
                            if (mActivity != null) {
                                mActivity.invalidateOptionsMenu();
                            }
                            HBEventBus.getInstance().post(new OnTimerTimeout());
                            if (which == DialogInterface.BUTTON_POSITIVE && mActivity != null) {
                                mActivity.startActivity(FeedingEntryActivity.makeIntent(mActivity
                                        , feedingRecordedEntry));
                            }
                        }
                    });
        }

        // Timer timeout
        if (sleepRecordedEntry != null
                && TimeUnit.MILLISECONDS.toHours(sleepRecordedEntry.getTotalDuration()) >= 24) {
            // Same flow as the feeding dialog, but the sleep entry opens in EntryActivity rather
            // than FeedingEntryActivity.
            InAppTipDialogFragment.build(SLEEP_TIMER_TIMEOUT
                    , mActivity.getString(R.string.sleep_timer)
                    , mActivity.getString(R.string.sleep_timer_tip_body, baby.getName()))
                    .negativeBtnTextResId(R.string.remove)
                    .positiveBtnTextResId(R.string.edit)
                    .show(mActivity.getFragmentManager(), SLEEP_TIMER_TIMEOUT)
                    .setListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            HBPreferences.Editor.edit()
                                    .clearTimer(baby.getId(), EntryType.SLEEP)
                                    .apply();
                            if (mActivity != null) {
                                mActivity.invalidateOptionsMenu();
                            }
                            HBEventBus.getInstance().post(new OnTimerTimeout());
                            if (which == DialogInterface.BUTTON_POSITIVE && mActivity != null) {
                                mActivity.startActivity(EntryActivity.makeIntent(mActivity, sleepRecordedEntry));
                            }
                        }
                    });
        }
    }

    /**
     * Public so callers other than unregister and shouldShowAnyTip can stop a pending check; does
     * nothing when no checker is held.
     */
    public void clearRunningChecker() {
        if (mChecker != null) {
            // Passing true allows the background thread to be interrupted; the field is then reset
            // so the next check starts from null.
            mChecker.cancel(true);
            mChecker = null;
        }
    }

    /**
     * doInBackground decides a tip key off the main thread, then onPostExecute uses it on the main
     * thread. Returns are ordered by priority, so the wiggly-weight tip wins over any feeding tip.
     */
    private class InAppTipChecker extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            WeightDao weightDao = HBDataBase.getInstance().getSession().getWeightDao();
            FeedingDao feedingDao = HBDataBase.getInstance().getSession().getFeedingDao();

            // If the Wiggly Weight tip has not been read and a wiggly weight was recorded
            // (after the login time, when known), show the Wiggly Weight tip.
            if (!HBPreferences.INSTANCE.isInAppTipRead(InAppTipManager.WIGGLY_WEIGHTS)) {
                QueryBuilder<Weight> queryBuilder = weightDao.queryBuilder();
                Date loginTime = HBPreferences.INSTANCE.getLoginTime();
                // With no stored login time the query matches every weight with this lock status;
                // otherwise only those measured after login.
                if (loginTime == null) {
                    queryBuilder.where(WeightDao.Properties.LockStatus.eq("WWB"));
                } else {
                    queryBuilder.where(WeightDao.Properties.LockStatus.eq("WWB")
                            , WeightDao.Properties.MeasurementTime.gt(loginTime));
                }
                List<Weight> weightList = queryBuilder.list();
                if (!weightList.isEmpty()) {
                    return InAppTipManager.WIGGLY_WEIGHTS;
                }
            }

            // Feeding tips are considered only when no scale is stored in preferences.
            if (!HBPreferences.INSTANCE.hasScale()) {
                Member user = HBPreferences.INSTANCE.getCurrentUser();
                // With no current user the count uses member id 0L instead of failing on null.
                long feedingCount = feedingDao.queryBuilder()
                        .where(FeedingDao.Properties.MemberId.eq(user == null ? 0L : user.getId()))
                        .count();
                boolean hasShownAfter3Feed = HBPreferences.INSTANCE.isInAppTipRead(GROW_AD_FEEDING_3);
                boolean hasShownAfter15Feed = HBPreferences.INSTANCE.isInAppTipRead(GROW_AD_FEEDING_15);
                boolean hasShownAfter45Feed = HBPreferences.INSTANCE.isInAppTipRead(GROW_AD_FEEDING_45);

                // Showing a later tip marks the earlier ones as read.
                if (!hasShownAfter45Feed && feedingCount >= 45) {
                    // Example: 50 feedings with no tip read returns the 45 tip and marks the 3 and
                    // 15 tips read, so this checker skips them afterwards.
                    HBPreferences.Editor.edit()
                            .setReadInAppTip(GROW_AD_FEEDING_3)
                            .setReadInAppTip(GROW_AD_FEEDING_15)
                            .apply();
                    return GROW_AD_FEEDING_45;
                }

                // Reached when the 45 tip is read or fewer than 45 feedings exist: 20 feedings
                // with the 15 tip unread return it and mark only the 3 tip read.
                if (!hasShownAfter15Feed && feedingCount >= 15) {
                    HBPreferences.Editor.edit()
                            .setReadInAppTip(GROW_AD_FEEDING_3)
                            .apply();
                    return GROW_AD_FEEDING_15;
                }

                // Lowest step: 3 to 14 feedings, or more when the higher tips are already read.
                if (!hasShownAfter3Feed && feedingCount >= 3) {
                    return GROW_AD_FEEDING_3;
                }
            }

            // Null means no tip; onPostExecute then runs the timer checks instead.
            return null;
        }

        @Override
        protected void onPostExecute(String inAppTip) {
            super.onPostExecute(inAppTip);
            // The activity may have been unregistered or started finishing while the query ran.
            if (mActivity == null || mActivity.isFinishing()) {
                return;
            }

            // Timer-timeout dialogs are offered only when no tip was picked, keeping one tip
            // dialog per check; each overload handles a null baby or user itself.
            if (TextUtils.isEmpty(inAppTip)) {
                shouldShowTimerTimeouts(HBPreferences.INSTANCE.getCurrentBaby());
                shouldShowTimerTimeouts(HBPreferences.INSTANCE.getCurrentUser());
                return;
            }

            // Dismisses any earlier tip dialog under the shared tag so only one is on screen.
            UIUtil.dismissAnyPrev(mActivity.getFragmentManager(), IN_APP_TIP_TAG);
            // The cases cover every key doInBackground returns; any other key shows nothing.
            switch (inAppTip) {
                case GROW_AD_FEEDING_3:
                case GROW_AD_FEEDING_15:
                case GROW_AD_FEEDING_45:
                    InAppTipDialogFragment.build(inAppTip, R.string.intro_grow_ad_title, R.string.intro_grow_ad_body)
                            .negativeBtnTextResId(R.string.no_thanks)
                            .positiveBtnTextResId(R.string.learn_more)
                            .show(mActivity.getFragmentManager(), IN_APP_TIP_TAG)
                            .setListener((dialog, which) -> {
                                // The click can come after unregister cleared the activity, in
                                // which case nothing is started.
                                if (mActivity == null) {
                                    return;
                                }
                                // Only the positive button opens the page in a browser through
                                // ACTION_VIEW; the negative button starts nothing here.
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    mActivity.startActivity(new Intent(Intent.ACTION_VIEW
                                            , Uri.parse("https://www.vendor.example/pages/grow?utm_source=app_android&utm_medium=scp_ad")));
                                }
                            });
                    break;
                case WIGGLY_WEIGHTS:
                    InAppTipDialogFragment.build(inAppTip, R.string.wiggly_weight_tip_title, R.string.wiggly_weight_tip_body)
                            .negativeBtnTextResId(R.string.got_it)
                            .positiveBtnTextResId(R.string.learn_more)
                            .show(mActivity.getFragmentManager(), IN_APP_TIP_TAG)
                            .setListener((dialog, which) -> {
                                if (mActivity == null) {
                                    return;
                                }
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    mActivity.startActivity(new Intent(Intent.ACTION_VIEW
                                            , Uri.parse("http://www.vendor.example/pages/wiggly")));
                                }
                            });
                    break;
            }
        }
    }
}
