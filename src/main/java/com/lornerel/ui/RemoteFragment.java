/*
 * Runs a scale screen as a state machine. The host ScaleActivity pushes a state through setState
 * and readings through setWeight, setRawWeight and setFeedingWeight. update() then shows or hides
 * the buttons, info message, progress bar and menu items for the current mState. Button and menu
 * taps either call back into the activity (doFeeding, saveFeeding, cancelFeeding,
 * startFreeRunState, doTare) or change the state directly. While a weight or feeding is being
 * taken, a one-second RxJava interval swaps in staged locking messages. The activity reference
 * lives from onAttachSafe to onDetach, and the menu item references exist only after
 * onPrepareOptionsMenu.
 */
package com.lornerel.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBar;

import com.lornerel.R;
import com.lornerel.databinding.FragmentRemoteBinding;
import com.lornerel.ui.dialog.HBAlertDialogFragment;
import com.lornerel.util.DateUtil;
import com.lornerel.util.UnitConversionUtil;
import com.trello.rxlifecycle.android.FragmentEvent;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

/**
 * Every view access in this class goes through mBinding, which the HBFragment base supplies for
 * the fragment_remote layout.
 */
public class RemoteFragment extends HBFragment<FragmentRemoteBinding> {

    public static final String TAG = RemoteFragment.class.getName();

    /**
     * Plain int states 0 to 7, not flags. SOURCE retention means only lint checks values passed to
     * setState; update() renders any unknown value through its TAKE_MEASUREMENT branch.
     */
    @SuppressWarnings({"unused", "WeakerAccess"})
    @IntDef(flag = false,
            value = {
                    STATE.TAKE_MEASUREMENT,
                    STATE.TAKING_WEIGHT,
                    STATE.TAKEN_WEIGHT,
                    STATE.TAKING_FEEDING,
                    STATE.TAKEN_FEEDING,
                    STATE.DONE_FEEDING,
                    STATE.FINISH_FEEDING,
                    STATE.TARING
            }
    )
    @Retention(RetentionPolicy.SOURCE)
    public @interface STATE {
        int TAKE_MEASUREMENT = 0;
        int TAKING_WEIGHT = 1;
        int TAKEN_WEIGHT = 2;
        int TAKING_FEEDING = 3;
        int TAKEN_FEEDING = 4;
        int DONE_FEEDING = 5;
        int FINISH_FEEDING = 6;
        int TARING = 7;
    }

    /**
     * Host activity that every click handler and onActivityCreated call into. It is null before
     * attach, after detach, and when the host is not a ScaleActivity.
     */
    private ScaleActivity mScaleActivity;

    /**
     * Starts idle, so the first update() from onActivityCreated shows the start-feeding and weight
     * buttons.
     */
    private int mState = STATE.TAKE_MEASUREMENT;

    /**
     * Null until onPrepareOptionsMenu runs; setZeroBtnVisible skips the call until then.
     */
    private MenuItem mZeroMenuItem;

    private MenuItem mStatsMenuItem;

    /**
     * Handle of the running locking timer, or null when none is running; stopTimer relies on the
     * null to stay idempotent.
     */
    private Subscription mLockingProgressSubscription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu and onPrepareOptionsMenu would not be
        // called, and the tare and stats items would never appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttachSafe(Context context) {
        super.onAttachSafe(context);
        // A wrong host is only logged, which leaves mScaleActivity null.
        if (context instanceof ScaleActivity) {
            mScaleActivity = (ScaleActivity) context;
        } else {
            Timber.w("RemoteFragment must be attached to a ScaleActivity");
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_remote;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only these four buttons get listeners here; weightBtn is shown and hidden but gets no
        // listener in this class.
        mBinding.saveBtn.setOnClickListener(this::onSaveBtnClicked);
        mBinding.cancelBtn.setOnClickListener(this::onCancelBtnClicked);
        mBinding.finishBtn.setOnClickListener(this::onFinishBtnClicked);
        mBinding.feedingBtn.setOnClickListener(this::onFeedingBtnClicked);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Placed here because it needs both the bound toolbar from onViewCreated and the attached
        // host activity.
        mScaleActivity.setSupportActionBar(mBinding.toolbar);

        final ActionBar actionBar = mScaleActivity.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        mScaleActivity.setToolbarTitle(R.string.hatch_grow, false);
        // The Up arrow is replaced by a close icon; the home tap itself falls through to super in
        // onOptionsItemSelected.
        actionBar.setHomeAsUpIndicator(R.drawable.ic_close_dialog);

        // Brings the views in line with mState as soon as the toolbar is ready.
        update();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.grow_remote, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Items are looked up again on every prepare, so the held references always belong to the
        // current menu.
        mStatsMenuItem = menu.findItem(R.id.stats_btn);
        mZeroMenuItem = menu.findItem(R.id.active_tare_btn);
        // Visibility is reapplied from mState, matching update().
        final boolean stats = mState == STATE.TAKEN_WEIGHT || mState == STATE.TAKEN_FEEDING
                || mState == STATE.FINISH_FEEDING;
        // Same rule as update(), traced: TAKEN_WEIGHT shows stats and hides zero; DONE_FEEDING
        // hides stats and shows zero; TARING hides both.
        setStatsBtnVisible(stats);
        setZeroBtnVisible(!stats && mState != STATE.TAKING_WEIGHT
                && mState != STATE.TAKING_FEEDING && mState != STATE.TARING);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            default:
                return super.onOptionsItemSelected(item);
            case R.id.active_tare_btn:
                // Tare asks for confirmation first. Only the positive button acts, stopping
                // free-run before taring in that order.
                new HBAlertDialogFragment.Builder(null, getString(R.string.zero_promt_msg))
                        .positiveBtnTextResId(R.string.continue_zero)
                        .show(getChildFragmentManager(), HBAlertDialogFragment.TAG)
                        .setListener((dialog, which) -> {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                mScaleActivity.stopFreeRunState();
                                mScaleActivity.doTare(null);
                            }
                        });
                return true;
            case R.id.stats_btn:
                // A weight graph opens for a taken weight, and a feeding-amount graph for a taken
                // or finishing feeding, each given the current time. The other states open
                // nothing.
                switch (mState) {
                    case STATE.TARING:
                    case STATE.TAKE_MEASUREMENT:
                    case STATE.TAKING_FEEDING:
                    case STATE.TAKING_WEIGHT:
                    case STATE.DONE_FEEDING:
                        break;
                    case STATE.TAKEN_WEIGHT:
                        startActivity(WeightsGraphActivity
                                .makeIntent(getActivity(), DateUtil.now().getTime()));
                        break;
                    case STATE.FINISH_FEEDING:
                    case STATE.TAKEN_FEEDING:
                        startActivity(FeedingsGraphActivity
                                .makeIntent(getActivity(),
                                        DateUtil.now().getTime(),
                                        FeedingsGraphActivity.FeedingGraphType.FEEDING_AMOUNT
                                ));
                        break;
                }

                // Runs for every state, so a stats tap always closes this screen, whether or not a
                // graph was opened.
                getActivity().finish();

                return true;
        }
    }

    @Override
    public void onDetach() {
        // Cleared before super so no later call on this fragment reaches a detached activity.
        mScaleActivity = null;
        super.onDetach();
    }

    /**
     * The null check lets update() run before the menu is prepared.
     */
    private void setZeroBtnVisible(boolean visible) {
        if (mZeroMenuItem != null) {
            mZeroMenuItem.setVisible(visible);
        }
    }

    private void setStatsBtnVisible(boolean visible) {
        if (mStatsMenuItem != null) {
            mStatsMenuItem.setVisible(visible);
        }
    }

    /**
     * Each branch sets every view explicitly, so nothing from the previous state leaks through.
     * This method touches views, which is why setState posts it to the UI thread rather than
     * calling it.
     */
    private void update() {
        switch (mState) {
            case STATE.TAKE_MEASUREMENT:
            default:
                mBinding.measurementText.setVisibility(View.VISIBLE);
                mBinding.measurementText.setBackgroundResource(R.drawable.scale_weight_display_bg);

                stopTimer();
                mBinding.infoMessage.setVisibility(View.VISIBLE);
                mBinding.infoMessage.setText(R.string.what_to_do);
                mBinding.progressBar.setVisibility(View.GONE);
                mBinding.feedingBtn.setVisibility(View.VISIBLE);
                mBinding.feedingBtn.setText(R.string.start_feeding);
                mBinding.saveBtn.setVisibility(View.GONE);
                mBinding.cancelBtn.setVisibility(View.GONE);
                mBinding.finishBtn.setVisibility(View.GONE);
                mBinding.weightBtn.setVisibility(View.VISIBLE);


                setZeroBtnVisible(true);
                setStatsBtnVisible(false);

                break;
            case STATE.TAKING_WEIGHT:
            case STATE.TAKING_FEEDING:

                mBinding.measurementText.setVisibility(View.VISIBLE);
                mBinding.measurementText.setBackgroundResource(R.drawable.scale_weight_display_bg);

                // No info text is set in this branch; the timer's first tick at second 0 writes
                // it.
                startTimer();
                mBinding.infoMessage.setVisibility(View.VISIBLE);
                mBinding.progressBar.setVisibility(View.VISIBLE);
                mBinding.saveBtn.setVisibility(View.GONE);
                mBinding.cancelBtn.setVisibility(View.GONE);
                mBinding.finishBtn.setVisibility(View.GONE);
                mBinding.weightBtn.setVisibility(View.GONE);
                mBinding.feedingBtn.setVisibility(View.GONE);


                setZeroBtnVisible(false);
                setStatsBtnVisible(false);

                break;
            case STATE.TAKEN_WEIGHT:

                mBinding.measurementText.setVisibility(View.VISIBLE);
                mBinding.measurementText.setBackgroundResource(R.drawable.scale_weight_display_bg);

                // Ends any running locking timer so it cannot overwrite the weight_saved text.
                stopTimer();
                mBinding.infoMessage.setVisibility(View.VISIBLE);
                mBinding.infoMessage.setText(R.string.weight_saved);
                mBinding.progressBar.setVisibility(View.GONE);
                mBinding.saveBtn.setVisibility(View.GONE);
                mBinding.cancelBtn.setVisibility(View.GONE);
                mBinding.weightBtn.setVisibility(View.GONE);
                mBinding.feedingBtn.setVisibility(View.GONE);
                mBinding.finishBtn.setVisibility(View.VISIBLE);

                setZeroBtnVisible(false);
                setStatsBtnVisible(true);

                break;

            case STATE.TAKEN_FEEDING:
                mBinding.measurementText.setVisibility(View.VISIBLE);
                mBinding.measurementText.setBackgroundResource(R.drawable.scale_weight_display_bg);

                stopTimer();
                mBinding.infoMessage.setVisibility(View.VISIBLE);
                // The feeding_saved string is parsed as HTML, unlike the plain text in the other
                // states.
                mBinding.infoMessage.setText(Html.fromHtml(getString(R.string.feeding_saved)));
                mBinding.progressBar.setVisibility(View.GONE);
                mBinding.saveBtn.setVisibility(View.GONE);
                mBinding.cancelBtn.setVisibility(View.GONE);
                mBinding.weightBtn.setVisibility(View.GONE);
                mBinding.feedingBtn.setVisibility(View.GONE);
                mBinding.finishBtn.setVisibility(View.VISIBLE);

                setZeroBtnVisible(false);
                setStatsBtnVisible(true);

                break;

            case STATE.DONE_FEEDING:
                mBinding.measurementText.setVisibility(View.VISIBLE);
                mBinding.measurementText.setBackgroundResource(R.drawable.scale_weight_display_bg);

                stopTimer();
                mBinding.infoMessage.setVisibility(View.VISIBLE);
                mBinding.infoMessage.setText(R.string.done_feeding);
                mBinding.progressBar.setVisibility(View.GONE);
                mBinding.saveBtn.setVisibility(View.VISIBLE);
                mBinding.saveBtn.setText(R.string.calc_feeding);
                mBinding.weightBtn.setVisibility(View.GONE);
                mBinding.finishBtn.setVisibility(View.GONE);
                mBinding.feedingBtn.setVisibility(View.GONE);
                mBinding.cancelBtn.setVisibility(View.VISIBLE);

                setZeroBtnVisible(true);
                setStatsBtnVisible(false);
                break;

            case STATE.FINISH_FEEDING:
                // FINISH_FEEDING is the only state that clears the display background; every other
                // branch puts it back.
                mBinding.measurementText.setBackground(null);
                mBinding.measurementText.setVisibility(View.VISIBLE);
                stopTimer();
                mBinding.infoMessage.setVisibility(View.GONE);
                mBinding.progressBar.setVisibility(View.GONE);
                mBinding.saveBtn.setVisibility(View.VISIBLE);
                mBinding.saveBtn.setText(R.string.save);
                mBinding.feedingBtn.setVisibility(View.VISIBLE);
                mBinding.feedingBtn.setText(R.string.feed_more);
                mBinding.weightBtn.setVisibility(View.GONE);
                mBinding.finishBtn.setVisibility(View.GONE);
                mBinding.cancelBtn.setVisibility(View.VISIBLE);

                setZeroBtnVisible(false);
                setStatsBtnVisible(true);
                break;

            // Unlike the other branches, this one neither starts nor stops the timer.
            case STATE.TARING:

                mBinding.measurementText.setVisibility(View.VISIBLE);
                mBinding.measurementText.setBackgroundResource(R.drawable.scale_weight_display_bg);
                mBinding.infoMessage.setVisibility(View.GONE);
                mBinding.progressBar.setVisibility(View.VISIBLE);
                mBinding.saveBtn.setVisibility(View.GONE);
                mBinding.cancelBtn.setVisibility(View.GONE);
                mBinding.finishBtn.setVisibility(View.GONE);
                mBinding.weightBtn.setVisibility(View.GONE);
                mBinding.feedingBtn.setVisibility(View.GONE);


                setZeroBtnVisible(false);
                setStatsBtnVisible(false);

                break;
        }
    }

    /**
     * Any negative value gets a leading minus sign. For example, -2.0 oz yields "-" followed by
     * the formatted text; zero and positive values are shown unchanged.
     */
    public void setWeight(double weightOz) {
        final StringBuilder builder = new StringBuilder(
                UnitConversionUtil.displayWeightAsPreferred(weightOz, false));
        if (weightOz < 0.0) {
            builder.insert(0, "-");
        }
        mBinding.measurementText.setText(builder);
        mBinding.wheelView.setWeight(weightOz);
    }

    /**
     * A raw integer reading moves only the wheel and leaves the text display as it was.
     */
    public void setRawWeight(int rawWeight) {
        mBinding.wheelView.setWeight((double) rawWeight);
    }

    /**
     * The feeding amount is formatted, inserted into the baby_ate HTML string, and sent to the
     * wheel as well.
     */
    public void setFeedingWeight(double weightOz) {
        mBinding.measurementText.setText(Html.fromHtml(getString(R.string.baby_ate,
                UnitConversionUtil.displayFeedingAsPreferred(weightOz, false))));
        mBinding.wheelView.setWeight(weightOz);
    }

    public void setState(@STATE int state) {
        // Assigned immediately so menu and click handlers see the new state before the posted
        // redraw runs.
        mState = state;
        // Posting defers the view changes to the root view's UI thread. If several calls come in
        // quickly, each posted update renders whatever mState holds when it runs.
        mBinding.getRoot().post(this::update);
    }

    public void setIntermediateMsg(@StringRes int messageId) {
        // A running timer may replace this text at its next stage (second 5, 10 or 20).
        mBinding.infoMessage.setText(messageId);
    }

    private void onFeedingBtnClicked(View view) {
        // In FINISH_FEEDING this button reads feed_more, so a tap returns to DONE_FEEDING and
        // restarts free-run. In any other state the tap starts a feeding through the activity.
        if (mState == STATE.FINISH_FEEDING) {
            setState(STATE.DONE_FEEDING);
            mScaleActivity.startFreeRunState();
        } else {
            mScaleActivity.doFeeding(view);
        }
    }

    private void onSaveBtnClicked(View view) {
        // The save button acts only in these two states. Its label is calc_feeding in DONE_FEEDING
        // and save in FINISH_FEEDING; other states ignore the tap.
        switch (mState) {
            case STATE.DONE_FEEDING:
                mScaleActivity.doFeeding(view);
                break;
            case STATE.FINISH_FEEDING:
                mScaleActivity.saveFeeding(view);
                break;
        }
    }

    private void onCancelBtnClicked(View view) {
        new HBAlertDialogFragment.Builder(R.string.cancel_feeding, R.string.delete_feeding_warn)
                .positiveBtnTextResId(android.R.string.yes)
                .negativeBtnTextResId(android.R.string.no)
                .show(getChildFragmentManager(), HBAlertDialogFragment.TAG)
                .setListener((dialog, which) -> {
                    // Any answer other than yes just dismisses. Yes cancels the feeding in the
                    // activity, then returns to the idle layout.
                    if (which != DialogInterface.BUTTON_POSITIVE) {
                        dialog.dismiss();
                    } else {
                        mScaleActivity.cancelFeeding(null);
                        setState(STATE.TAKE_MEASUREMENT);
                    }
                });
    }

    private void onFinishBtnClicked(View view) {
        getActivity().finish();
    }

    /*
     * Timer
     */

    public void startTimer() {
        // Stopping first ensures only one interval ever writes to infoMessage.
        stopTimer();
        // Ticks come every second from 0, starting immediately, on the io scheduler. take(30) ends
        // after tick 29, and bindUntilEvent ends earlier on pause. observeOn moves handling to the
        // main thread so views can be touched.
        mLockingProgressSubscription = Observable.interval(0, 1, TimeUnit.SECONDS,
                Schedulers.io())
                .compose(bindUntilEvent(FragmentEvent.PAUSE))
                .take(30)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(second -> {
                    // The message changes only at seconds 0, 5, 10 and 20; other ticks leave the
                    // text alone.
                    if (second == 0) {
                        mBinding.infoMessage.setText(R.string.locking_in_1);
                    } else if (second == 5) {
                        mBinding.infoMessage.setText(R.string.locking_in_2);
                    } else if (second == 10) {
                        mBinding.infoMessage.setText(R.string.locking_in_3);
                    } else if (second == 20) {
                        mBinding.infoMessage.setText(R.string.locking_in_4);
                    }
                });
    }

    /**
     * Safe to call repeatedly: the reference is nulled once unsubscribed.
     */
    public void stopTimer() {
        if (mLockingProgressSubscription != null) {
            mLockingProgressSubscription.unsubscribe();
            mLockingProgressSubscription = null;
        }
    }

}
