/*
 * Times a feeding as either a bottle session or a nursing session split between left and right
 * sides, then saves it as a Feeding record. The session's times live in a RecordedEntry that
 * config loads from HBPreferences. Each button handler changes that entry, moves mState between
 * un-started, started, paused and resumed, and relabels the buttons; handlers that change the
 * timing write the entry back, so the timer survives the view being recreated. Up to three
 * CountDownTimers tick once a second: one redraws the total, the others redraw the left or right
 * side's time. Saving cancels them, inserts the Feeding on a background thread, clears the stored
 * timer and runs config again.
 */
package com.lornerel.widget;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lornerel.HBPreferences;
import com.lornerel.R;
import com.lornerel.dao.Baby;
import com.lornerel.dao.Feeding;
import com.lornerel.dao.HBDataBase;
import com.lornerel.event.HBEventBus;
import com.lornerel.event.data.feeding.FeedingUpdated;
import com.lornerel.event.system.timer.OnTimerStarted;
import com.lornerel.model.EntryType;
import com.lornerel.model.RecordedEntry;
import com.lornerel.session.InAppTipManager;
import com.lornerel.sync.HBDataSyncAdapter;
import com.lornerel.ui.dialog.HBDatePickerDialog;
import com.lornerel.util.DateUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Button roles change with mState and mMethod. Before a start, the left and right buttons choose
 * nursing or bottle, and the aux button backs out of the nursing choice. Once running, the left
 * and middle buttons pause, resume or switch to the left and right sides, and the right button
 * saves. config must be called before any click, since the handlers switch on mState and use mBaby
 * and mRecordedEntry, which only config sets.
 */
public class FeedingTimerView extends LinearLayout {
    /**
     * Tick period in milliseconds for every CounterTask, so each visible counter redraws once a
     * second.
     */
    private static final int COUNTER_INTERVAL = 1000;
    /**
     * Sentinel key for updateCounter meaning the side that is not being timed; it is not a Feeding
     * source and only selects which label to refresh.
     */
    private static final String INACTIVE_TIMER = "inactive_timer";

    @BindView(R.id.aux_btn) LinearLayout mAuxBtn;
    @BindView(R.id.middle_btn) LinearLayout mMiddleBtn;
    @BindView(R.id.left_btn) LinearLayout mLeftButton;
    @BindView(R.id.right_btn) LinearLayout mRightButton;

    @BindView(R.id.counter) TextView mCounterView;
    @BindView(R.id.edit_timer_btn) TextView mEditTimerBtn;
    @BindView(R.id.primary_left_label) TextView mPrimaryLeftLb;
    @BindView(R.id.secondary_left_label) TextView mSecondaryLeftLb;
    @BindView(R.id.primary_right_label) TextView mPrimaryRightLb;
    @BindView(R.id.secondary_right_label) TextView mSecondaryRightLb;
    @BindView(R.id.primary_middle_label) TextView mPrimaryMiddleLb;
    @BindView(R.id.secondary_middle_label) TextView mSecondaryMiddleLb;

    /**
     * "Bottle" or "Nursing" once chosen, null while no method has been picked; it is kept in step
     * with the method set on mRecordedEntry.
     */
    private String mMethod;
    /**
     * Side being timed, or last timed, during nursing: "Left" or "Right" for a single side,
     * "Both_Ending_Left" or "Both_Ending_Right" once the user has switched sides, naming the side
     * in use after the switch.
     */
    private String mSource;
    /**
     * Side of an earlier feeding, supplied by setLastSideSource; only used to show the last-side
     * hint under the matching button when nursing is chosen.
     */
    private String mLastSideSource;

    /**
     * mTimer redraws the total counter, mLeftTimer the left-side label and mRightTimer the
     * right-side label. Each field holds the latest started timer, so an older one has to be
     * cancelled before the field is overwritten, or it keeps ticking with no reference left to
     * cancel it.
     */
    private CountDownTimer mTimer;
    private CountDownTimer mLeftTimer;
    private CountDownTimer mRightTimer;
    /**
     * Supplies the start time and the total, left and right durations the counters show; it is the
     * object stored in HBPreferences and later turned into a Feeding.
     */
    private RecordedEntry mRecordedEntry;
    /**
     * Null until config runs; every click handler switches on it.
     */
    private State mState;
    private Baby mBaby;

    public FeedingTimerView(Context context) {
        super(context);
        init(context);
    }

    public FeedingTimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FeedingTimerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Fields are bound only here, which Android calls when this view is inflated from XML; the
     * views inflated in init are already children by then.
     */
    @Override protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
    }

    /**
     * Inflates the child layout with attachToRoot true, so its views become children of this
     * LinearLayout, stacked vertically.
     */
    private void init(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_feeding_timer, this, true);
    }

    public void config(Baby baby) {
        config(baby, null);
    }

    /**
     * Loads the stored timer for the baby, or a fresh entry when none is stored, then rebuilds
     * labels, visibility, counters and running timers to match its state. A null or empty
     * scpFeedingKey leaves any key already on the entry unchanged; a non-empty one is copied into
     * the Feeding when it is saved.
     */
    public void config(Baby baby, final String scpFeedingKey) {
        mBaby = baby;
        mRecordedEntry = HBPreferences.INSTANCE.getTimer(mBaby.getId(), EntryType.FEEDING);
        if (mRecordedEntry == null) {
            mRecordedEntry = new RecordedEntry(mBaby.getId(), EntryType.FEEDING);
        }

        if (!TextUtils.isEmpty(scpFeedingKey)) {
            mRecordedEntry.setScpFeedingKey(scpFeedingKey);
        }

        mSource = mRecordedEntry.getSource();
        mMethod = mRecordedEntry.getMethod();

        // Started or resumed state
        if ((mRecordedEntry.isStarted() && !mRecordedEntry.isPaused()) || mRecordedEntry.isResumed()) {
            // A running session restarts its timers here. The total is not drawn directly because
            // the total timer's ticks redraw it, while the side not being timed never ticks and is
            // drawn once below.
            switch (mMethod) {
                case "Bottle": {
                    mTimer = start(null);
                    mPrimaryLeftLb.setText(R.string.pause);
                    break;
                }

                case "Nursing":
                    switch (mSource) {
                        case "Left": {
                            mTimer = start(null);
                            mLeftTimer = start("Left");
                            mPrimaryLeftLb.setText(R.string.pause);
                            mPrimaryMiddleLb.setText(R.string.switch_to_right);
                            break;
                        }
                        case "Right": {
                            mTimer = start(null);
                            mRightTimer = start("Right");
                            mPrimaryMiddleLb.setText(R.string.pause);
                            mPrimaryLeftLb.setText(R.string.switch_to_left);
                            break;
                        }
                        case "Both_Ending_Left": {
                            mTimer = start(null);
                            mLeftTimer = start("Left");
                            mPrimaryLeftLb.setText(R.string.pause);
                            mPrimaryMiddleLb.setText(R.string.switch_to_right);
                            break;
                        }
                        case "Both_Ending_Right": {
                            mTimer = start(null);
                            mRightTimer = start("Right");
                            mPrimaryMiddleLb.setText(R.string.pause);
                            mPrimaryLeftLb.setText(R.string.switch_to_left);
                            break;
                        }
                    }

                    // Only the running side has a ticking timer, so the other side's frozen time
                    // is drawn once: for Left it lands on the middle label, for Right on the left
                    // label.
                    updateCounter(INACTIVE_TIMER);
                    mMiddleBtn.setVisibility(VISIBLE);
                    mSecondaryLeftLb.setVisibility(VISIBLE);
                    mSecondaryMiddleLb.setVisibility(VISIBLE);
                    break;
            }

            mAuxBtn.setVisibility(GONE);
            mEditTimerBtn.setVisibility(VISIBLE);
            mPrimaryRightLb.setText(R.string.save);
            mEditTimerBtn.setText(getStartDatetimeString());
            // STARTED when the entry reports isStarted, RESUMED otherwise; the button handlers
            // treat the two alike.
            mState = mRecordedEntry.isStarted() ? State.STARTED : State.RESUMED;
        } else if (mRecordedEntry.isPaused()) { // Paused state
            // Nothing ticks while paused, so the active side's time, the other side's time and
            // then the total are each drawn once from the stored durations.
            switch (mMethod) {
                case "Bottle":
                    mPrimaryLeftLb.setText(R.string.resume);
                    break;

                case "Nursing":
                    switch (mSource) {
                        case "Left":
                        case "Both_Ending_Left":
                            updateCounter("Left");
                            mPrimaryLeftLb.setText(R.string.resume);
                            mPrimaryMiddleLb.setText(R.string.switch_to_right);
                            break;

                        case "Right":
                        case "Both_Ending_Right":
                            updateCounter("Right");
                            mPrimaryMiddleLb.setText(R.string.resume);
                            mPrimaryLeftLb.setText(R.string.switch_to_left);
                            break;
                    }

                    updateCounter(INACTIVE_TIMER);
                    mMiddleBtn.setVisibility(VISIBLE);
                    mSecondaryLeftLb.setVisibility(VISIBLE);
                    mSecondaryMiddleLb.setVisibility(VISIBLE);
                    break;
            }

            updateCounter(null);
            mState = State.PAUSED;
            mAuxBtn.setVisibility(GONE);
            mEditTimerBtn.setVisibility(VISIBLE);
            mPrimaryRightLb.setText(R.string.save);
            mEditTimerBtn.setText(getStartDatetimeString());
        } else { // Un-started state
            // No session in progress: show the method choice, with Nursing on the left button and
            // Bottle on the right, and a zeroed counter.
            mState = State.UN_STARTED;
            mAuxBtn.setVisibility(GONE);
            mMiddleBtn.setVisibility(GONE);
            mEditTimerBtn.setVisibility(GONE);
            mSecondaryLeftLb.setVisibility(INVISIBLE);
            mPrimaryLeftLb.setText(R.string.nursing_tab);
            mSecondaryRightLb.setVisibility(INVISIBLE);
            mPrimaryRightLb.setText(R.string.bottle_tab);
            mCounterView.setText(String.format("%02d:%02d:%02d", 0, 0, 0));
        }
    }

    /**
     * Formats a duration from mRecordedEntry as HH:MM:SS into one label chosen by source. Null or
     * empty means the total on the main counter; a side name means that side's own label;
     * INACTIVE_TIMER means the label of the side opposite the entry's current source. Left time
     * always goes to the secondary left label and right time to the secondary middle label.
     */
    private void updateCounter(String source) {
        long ms = 0L;
        TextView targetView = mCounterView;

        if (TextUtils.isEmpty(source))  {
            ms = mRecordedEntry.getTotalDuration();
        } else {
            switch (source) {
                // The opposite side is worked out from the entry's stored source, not from
                // mSource, so callers set the entry's source before calling this.
                case INACTIVE_TIMER:
                    switch (mRecordedEntry.getSource()) {
                        case "Left":
                        case "Both_Ending_Left":
                            targetView = mSecondaryMiddleLb;
                            ms = mRecordedEntry.getRightDuration();
                            break;

                        case "Right":
                        case "Both_Ending_Right":
                            targetView = mSecondaryLeftLb;
                            ms = mRecordedEntry.getLeftDuration();
                            break;

                        // A source that is not a side falls back to the total on the main counter.
                        default:
                            targetView = mCounterView;
                            ms = mRecordedEntry.getTotalDuration();
                            break;
                    }

                    break;

                case "Left":
                case "Both_Ending_Left":
                    targetView = mSecondaryLeftLb;
                    ms = mRecordedEntry.getLeftDuration();
                    break;

                case "Right":
                case "Both_Ending_Right":
                    targetView = mSecondaryMiddleLb;
                    ms = mRecordedEntry.getRightDuration();
                    break;

                default:
                    targetView = mCounterView;
                    ms = mRecordedEntry.getTotalDuration();
                    break;
            }
        }

        // Peels off whole hours, then minutes, then seconds, truncating each. Example: 3,725,400
        // ms gives 1 h leaving 125,400, then 2 min leaving 5,400, then 5 s, shown as 01:02:05.
        long hours = TimeUnit.MILLISECONDS.toHours(ms);
        ms -= TimeUnit.HOURS.toMillis(hours);

        long minutes = TimeUnit.MILLISECONDS.toMinutes(ms);
        ms -= TimeUnit.MINUTES.toMillis(minutes);

        long seconds = TimeUnit.MILLISECONDS.toSeconds(ms);

        targetView.setText(String.format("%02d:%02d:%02d", hours, minutes, seconds));
    }

    /**
     * Backs out of the nursing side choice: cancels any timers, clears the method and source,
     * restores the Nursing and Bottle choice and removes the stored timer for the baby. The aux
     * button is made visible only after Nursing is picked, and it is hidden again once a side
     * starts.
     */
    @OnClick(R.id.aux_btn) public void onAuxBtnClicked() {
        if (mTimer != null) {
            mTimer.cancel();
        }

        if (mLeftTimer != null) {
            mLeftTimer.cancel();
        }

        if (mRightTimer != null) {
            mRightTimer.cancel();
        }

        mMethod = null;
        mSource = null;
        mState = State.UN_STARTED;
        mAuxBtn.setVisibility(GONE);
        mMiddleBtn.setVisibility(GONE);
        mSecondaryLeftLb.setVisibility(INVISIBLE);
        mPrimaryLeftLb.setText(R.string.nursing_tab);
        mSecondaryRightLb.setVisibility(INVISIBLE);
        mPrimaryRightLb.setText(R.string.bottle_tab);
        mCounterView.setText(String.format("%02d:%02d:%02d", 0, 0, 0));
        HBPreferences.Editor.edit().clearTimer(mBaby.getId(), EntryType.FEEDING).apply();
    }

    /**
     * In UN_STARTED this button picks Nursing, cancels a Bottle choice or starts the left side.
     * While running it pauses the left side or switches from right to left. While paused it
     * resumes.
     */
    @OnClick(R.id.left_btn) public void onLeftBtnClicked() {
        switch (mState) {
            case UN_STARTED:
                // First press with no method chosen: this switches to the Left/Right side choice
                // without starting or storing anything. It shows the last-side hint under the
                // button of the side used before.
                if (TextUtils.isEmpty(mMethod)) {
                    mMethod = "Nursing";
                    mRecordedEntry.setMethod("Nursing");
                    mMiddleBtn.setVisibility(GONE);
                    mAuxBtn.setVisibility(VISIBLE);
                    mPrimaryLeftLb.setText(R.string.left);
                    mPrimaryRightLb.setText(R.string.right);

                    if (!TextUtils.isEmpty(mLastSideSource)) {
                        mSecondaryLeftLb.setText(R.string.last_side);
                        mSecondaryRightLb.setText(R.string.last_side);

                        switch (mLastSideSource) {
                            case "Left":
                            case "Both_Ending_Left":
                                mSecondaryLeftLb.setVisibility(VISIBLE);
                                break;

                            case "Right":
                            case "Both_Ending_Right":
                                mSecondaryRightLb.setVisibility(VISIBLE);
                                break;
                        }
                    } else {
                        mSecondaryLeftLb.setVisibility(INVISIBLE);
                        mSecondaryRightLb.setVisibility(INVISIBLE);
                    }

                    return;
                }

                switch (mMethod) {
                    // With Bottle chosen this button reads Cancel, so it returns to the method
                    // choice without writing to the stored timer.
                    case "Bottle":
                        mMethod = null;
                        mSource = null;
                        mMiddleBtn.setVisibility(GONE);
                        mSecondaryLeftLb.setVisibility(INVISIBLE);
                        mPrimaryLeftLb.setText(R.string.nursing_tab);
                        mSecondaryRightLb.setVisibility(INVISIBLE);
                        mPrimaryRightLb.setText(R.string.bottle_tab);
                        break;

                    // Starts nursing on the left. The entry's source and start are set before the
                    // timers, so the counters and the start label read the new values; then
                    // OnTimerStarted is posted and the entry stored.
                    case "Nursing":
                        mSource = "Left";
                        mRecordedEntry.setSource("Left");
                        mRecordedEntry.start();
                        mState = State.STARTED;
                        mTimer = start(null);
                        mLeftTimer = start("Left");
                        updateCounter(INACTIVE_TIMER);
                        mPrimaryLeftLb.setText(R.string.pause);
                        mSecondaryLeftLb.setVisibility(VISIBLE);
                        mAuxBtn.setVisibility(GONE);
                        mMiddleBtn.setVisibility(VISIBLE);
                        mSecondaryMiddleLb.setVisibility(VISIBLE);
                        mPrimaryMiddleLb.setText(R.string.switch_to_right);
                        mPrimaryRightLb.setText(R.string.save);
                        mSecondaryRightLb.setVisibility(INVISIBLE);
                        mEditTimerBtn.setVisibility(VISIBLE);
                        mEditTimerBtn.setText(getStartDatetimeString());
                        HBEventBus.getInstance().post(new OnTimerStarted());
                        HBPreferences.Editor.edit().setTimer(mBaby.getId(), EntryType.FEEDING, mRecordedEntry).apply();
                        break;
                }

                break;

            // While running, the total timer is cancelled and the entry paused in every case. For
            // nursing on the right, this pause is followed at once by a resume on the left, which
            // is how a side switch is recorded.
            case STARTED:
            case RESUMED:
                if (mTimer != null) {
                    mTimer.cancel();
                }

                mRecordedEntry.pause();

                switch (mMethod) {
                    default:
                        mState = State.PAUSED;
                        mPrimaryLeftLb.setText(R.string.resume);
                        break;

                    case "Nursing":
                        switch (mSource) {
                            case "Left":
                            case "Both_Ending_Left":
                                if (mLeftTimer != null) {
                                    mLeftTimer.cancel();
                                }

                                mState = State.PAUSED;
                                mPrimaryLeftLb.setText(R.string.resume);
                                break;

                            case "Right":
                            case "Both_Ending_Right":
                                if (mRightTimer != null) {
                                    mRightTimer.cancel();
                                }

                                // Example: running on Right and pressing this button cancels the
                                // right timer, pauses and then resumes the entry, sets
                                // Both_Ending_Left and starts the total and left timers. The right
                                // label is redrawn once and then stays frozen.
                                mSource = "Both_Ending_Left";
                                mRecordedEntry.setSource("Both_Ending_Left");
                                updateCounter(INACTIVE_TIMER);
                                mPrimaryLeftLb.setText(R.string.pause);
                                mPrimaryMiddleLb.setText(R.string.switch_to_right);
                                mRecordedEntry.resume();
                                mState = State.RESUMED;
                                mTimer = start(null);
                                mLeftTimer = start("Left");
                                break;
                        }
                        break;
                }

                HBPreferences.Editor.edit().setTimer(mBaby.getId(), EntryType.FEEDING, mRecordedEntry).apply();
                break;

            // Resuming from pause: for nursing paused on the right, pressing the left button also
            // switches the source to Both_Ending_Left before the entry resumes and is stored.
            case PAUSED:
                switch (mMethod) {
                    case "Nursing":
                        switch (mSource) {
                            case "Right":
                            case "Both_Ending_Right":
                                mSource = "Both_Ending_Left";
                                mRecordedEntry.setSource("Both_Ending_Left");
                                mPrimaryMiddleLb.setText(R.string.switch_to_right);
                                break;
                        }
                        break;
                }

                mPrimaryLeftLb.setText(R.string.pause);
                mRecordedEntry.resume();
                mState = State.RESUMED;
                mTimer = start(null);
                mLeftTimer = start("Left");

                HBPreferences.Editor.edit().setTimer(mBaby.getId(), EntryType.FEEDING, mRecordedEntry).apply();
                break;
        }
    }

    /**
     * Mirrors the left button for the right side. It pauses a right-side session or switches a
     * left-side session to Both_Ending_Right. From pause it resumes on the right, switching first
     * if the pause was on the left.
     */
    @OnClick(R.id.middle_btn) public void onMiddleBtnClicked() {
        if (mState == State.STARTED || mState == State.RESUMED) {
            if (mTimer != null) {
                mTimer.cancel();
            }

            mRecordedEntry.pause();

            switch (mSource) {
                case "Right":
                case "Both_Ending_Right":
                    if (mRightTimer != null) {
                        mRightTimer.cancel();
                    }

                    mState = State.PAUSED;
                    mPrimaryMiddleLb.setText(R.string.resume);
                    break;

                case "Left":
                case "Both_Ending_Left":
                    if (mLeftTimer != null) {
                        mLeftTimer.cancel();
                    }

                    // The side switch again appears as a pause then a resume on the entry, with
                    // the left label frozen by the INACTIVE_TIMER redraw.
                    mSource = "Both_Ending_Right";
                    mRecordedEntry.setSource("Both_Ending_Right");
                    updateCounter(INACTIVE_TIMER);
                    mPrimaryMiddleLb.setText(R.string.pause);
                    mPrimaryLeftLb.setText(R.string.switch_to_left);
                    mRecordedEntry.resume();
                    mState = State.RESUMED;
                    mTimer = start(null);
                    mRightTimer = start("Right");
                    break;
            }
        } else {
            switch (mSource) {
                case "Left":
                case "Both_Ending_Left":
                    mSource = "Both_Ending_Right";
                    mRecordedEntry.setSource("Both_Ending_Right");
                    mPrimaryLeftLb.setText(R.string.switch_to_left);
                    break;
            }

            mPrimaryMiddleLb.setText(R.string.pause);
            mRecordedEntry.resume();
            mState = State.RESUMED;
            mTimer = start(null);
            mRightTimer = start("Right");
        }

        // Every path through this handler changes the entry, so it is stored once at the end.
        HBPreferences.Editor.edit().setTimer(mBaby.getId(), EntryType.FEEDING, mRecordedEntry).apply();
    }

    /**
     * Before a start, this button picks Bottle, starts the bottle timer or starts nursing on the
     * right. In any running or paused state it saves the session as a Feeding.
     */
    @OnClick(R.id.right_btn) public void onRightBtnClicked() {
        switch (mState) {
            case UN_STARTED:
                // First press only chooses Bottle and relabels the buttons to Cancel and Start;
                // nothing is started or stored until the next press.
                if (TextUtils.isEmpty(mMethod)) {
                    mMethod = "Bottle";
                    mRecordedEntry.setMethod("Bottle");
                    mPrimaryLeftLb.setText(R.string.cancel);
                    mPrimaryRightLb.setText(R.string.start);
                    break;
                }

                mState = State.STARTED;

                switch (mMethod) {
                    case "Bottle":
                        mRecordedEntry.start();
                        mTimer = start(null);
                        mPrimaryLeftLb.setText(R.string.pause);
                        mPrimaryRightLb.setText(R.string.save);
                        mEditTimerBtn.setVisibility(VISIBLE);
                        mEditTimerBtn.setText(getStartDatetimeString());
                        break;

                    case "Nursing":
                        mSource = "Right";
                        mRecordedEntry.setSource("Right");
                        mRecordedEntry.start();
                        mTimer = start(null);
                        mRightTimer = start("Right");
                        updateCounter(INACTIVE_TIMER);
                        mSecondaryLeftLb.setVisibility(VISIBLE);
                        mPrimaryLeftLb.setText(R.string.switch_to_left);
                        mAuxBtn.setVisibility(GONE);
                        mMiddleBtn.setVisibility(VISIBLE);
                        mPrimaryMiddleLb.setText(R.string.pause);
                        mSecondaryMiddleLb.setVisibility(VISIBLE);
                        mPrimaryRightLb.setText(R.string.save);
                        mSecondaryRightLb.setVisibility(INVISIBLE);
                        mEditTimerBtn.setVisibility(VISIBLE);
                        mEditTimerBtn.setText(getStartDatetimeString());
                        break;
                }

                // Both start paths post OnTimerStarted and store the entry once here.
                HBEventBus.getInstance().post(new OnTimerStarted());
                HBPreferences.Editor.edit().setTimer(mBaby.getId(), EntryType.FEEDING, mRecordedEntry).apply();
                break;

            case STARTED:
            case RESUMED:
            case PAUSED:
                if (mTimer != null) {
                    mTimer.cancel();
                }

                if (mLeftTimer != null) {
                    mLeftTimer.cancel();
                }

                if (mRightTimer != null) {
                    mRightTimer.cancel();
                }

                // The entry is ended before the builder reads getEnd and the durations from it.
                mRecordedEntry.end();
                mState = State.UN_STARTED;

                Feeding.Builder feedingBuilder = Feeding.newBuilder();
                // The baby and user ids come from the current baby and user in HBPreferences, not
                // from mBaby.
                final Long babyId = HBPreferences.INSTANCE.getCurrentBaby().getId();
                final Long userId = HBPreferences.INSTANCE.getCurrentUser().getId();

                feedingBuilder.scpFeedingKey(mRecordedEntry.getScpFeedingKey());

                feedingBuilder.babyId(babyId)
                        .memberId(userId)
                        .manualEntry(true);
                // Timer-made records carry amount 0.0 and category "Timed", with manualEntry set
                // to true.
                feedingBuilder.feedingSource(mRecordedEntry.getSource())
                        .amount(0.0D);
                feedingBuilder.endTime(mRecordedEntry.getEnd())
                        .feedingCategory("Timed");
                feedingBuilder.feedingMethod(mRecordedEntry.getMethod())
                        .startTime(mRecordedEntry.getStart());

                // Which duration fields are set follows the method and final source. Bottle gets
                // only the total; a single nursing side gets that side plus the total; either
                // Both_Ending source gets both sides plus the total. Each value goes through
                // toSeconds, so anything under a second counts as one, and then through
                // DateUtil.roundSeconds.
                switch (mRecordedEntry.getMethod()) {
                    case "Bottle":
                        feedingBuilder.durationInSeconds(
                                DateUtil.roundSeconds(toSeconds(mRecordedEntry.getTotalDuration())));
                        break;

                    case "Nursing":
                        switch (mRecordedEntry.getSource()) {
                            case "Right":
                                feedingBuilder.durationRight(
                                        DateUtil.roundSeconds(toSeconds(mRecordedEntry.getRightDuration())));
                                feedingBuilder.durationInSeconds(
                                        DateUtil.roundSeconds(toSeconds(mRecordedEntry.getTotalDuration())));
                                break;

                            case "Left":
                                feedingBuilder.durationLeft(
                                        DateUtil.roundSeconds(toSeconds(mRecordedEntry.getLeftDuration())));
                                feedingBuilder.durationInSeconds(
                                        DateUtil.roundSeconds(toSeconds(mRecordedEntry.getTotalDuration())));
                                break;

                            case "Both_Ending_Left":
                            case "Both_Ending_Right":
                                feedingBuilder.durationLeft(
                                        DateUtil.roundSeconds(toSeconds(mRecordedEntry.getLeftDuration())));
                                feedingBuilder.durationRight(
                                        DateUtil.roundSeconds(toSeconds(mRecordedEntry.getRightDuration())));
                                feedingBuilder.durationInSeconds(
                                        DateUtil.roundSeconds(toSeconds(mRecordedEntry.getTotalDuration())));
                                break;
                        }
                        break;
                }

                // The insert runs in doInBackground, off the main thread. The sync refresh and the
                // FeedingUpdated event fire from onPostExecute on the main thread after the insert
                // returns.
                new AsyncTask<Feeding, Void, Feeding>() {
                    @Override protected Feeding doInBackground(Feeding... feedings) {
                        Feeding feeding = feedings[0];
                        HBDataBase.getInstance().getSession().getFeedingDao().insert(feeding);
                        return feeding;
                    }

                    @Override protected void onPostExecute(Feeding feeding) {
                        super.onPostExecute(feeding);
                        HBDataSyncAdapter.triggerRefresh();
                        HBEventBus.getInstance().post(new FeedingUpdated(feeding));
                    }
                }.execute(feedingBuilder.build());

                // The stored timer is cleared before config re-reads it, so the view is rebuilt
                // from whatever HBPreferences returns afterwards.
                HBPreferences.Editor.edit().clearTimer(mBaby.getId(), EntryType.FEEDING).apply();
                config(mBaby);
                // config copied mSource and mMethod from the reloaded entry; nulling them makes
                // the UN_STARTED handlers see no method chosen.
                mSource = null;
                mMethod = null;
                break;
        }
    }

    /**
     * Edits the start time with a date picker and then a time picker. Dates are limited from 12
     * hours before the current start up to one minute from now, and both pickers open on the
     * current start.
     */
    @OnClick(R.id.edit_timer_btn) void onEditTimerBtnClicked() {
        final Calendar calendar = Calendar.getInstance();
        // Example: at 10:00 with a start of 09:30, the allowed range runs from 21:30 the previous
        // day to 10:01.
        calendar.add(Calendar.MINUTE, 1);

        Date maxDate = calendar.getTime();

        calendar.setTime(mRecordedEntry.getStart());
        calendar.add(Calendar.HOUR_OF_DAY, -12);

        Date minDate = calendar.getTime();

        calendar.setTime(mRecordedEntry.getStart());

        HBDatePickerDialog.newBuilder()
                .withContext(getContext())
                .withMaxDate(maxDate)
                .withMinDate(minDate)
                .withTitle(getContext().getString(R.string.edit_start_time))
                .withDayOfMonth(calendar.get(Calendar.DAY_OF_MONTH))
                .withMonthOfYear(calendar.get(Calendar.MONTH))
                .withYear(calendar.get(Calendar.YEAR))
                .withListener(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, final int year, final int monthOfYear,
                            final int dayOfMonth) {
                        // The time picker shows a 12-hour clock because is24HourView is false.
                        TimePickerDialog timePickerDialog = new TimePickerDialog(getContext(),
                                new TimePickerDialog.OnTimeSetListener() {
                                    private boolean mIsTimeSet;

                                    @Override
                                    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                                        // mIsTimeSet lets this listener act once; a second
                                        // onTimeSet call on the same dialog is ignored.
                                        if (mIsTimeSet) {
                                            return;
                                        }

                                        mIsTimeSet = true;

                                        // Starts from the current moment and overwrites date, hour
                                        // and minute, so seconds and milliseconds are those of now
                                        // rather than zero.
                                        final Calendar calendar = Calendar.getInstance();
                                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                        calendar.set(Calendar.MONTH, monthOfYear);
                                        calendar.set(Calendar.MINUTE, minute);
                                        calendar.set(Calendar.YEAR, year);

                                        // Only a start strictly before now is accepted; otherwise
                                        // the entry and the timers are left as they were and a
                                        // toast is shown.
                                        if (calendar.getTime().before(DateUtil.now())) {
                                            // All timers are cancelled first because their
                                            // countdown lengths came from the old start; any new
                                            // ones are started below from the updated total.
                                            if (mTimer != null) {
                                                mTimer.cancel();
                                            }

                                            if (mLeftTimer != null) {
                                                mLeftTimer.cancel();
                                            }

                                            if (mRightTimer != null) {
                                                mRightTimer.cancel();
                                            }

                                            mRecordedEntry.setStartTime(calendar.getTime());
                                            mEditTimerBtn.setText(getStartDatetimeString());
                                            HBPreferences.Editor.edit().setTimer(mBaby.getId(),
                                                    EntryType.FEEDING, mRecordedEntry).apply();

                                            // With 12 h or more recorded, the timers stay
                                            // cancelled, the total redraws once and the timeout
                                            // tip is offered.
                                            if (TimeUnit.MILLISECONDS.toHours(
                                                    mRecordedEntry.getTotalDuration()) >= Feeding.MAX_DURATION) {
                                                updateCounter(null);
                                                InAppTipManager.getInstance().shouldShowTimerTimeouts(mBaby);
                                                return;
                                            }

                                            // A running session gets a fresh total timer and a
                                            // timer for the side in use. In any other state
                                            // nothing ticks, so the total and both side labels are
                                            // redrawn once.
                                            if (mState == State.STARTED || mState == State.RESUMED) {
                                                // Restart timers
                                                mTimer = start(null);

                                                // A bottle session has no side, so the empty-source
                                                // check skips the side timer.
                                                if (!TextUtils.isEmpty(mSource)) {
                                                    switch (mSource) {
                                                        case "Right":
                                                        case "Both_Ending_Right":
                                                            mRightTimer = start("Right");
                                                            break;

                                                        case "Left":
                                                        case "Both_Ending_Left":
                                                            mLeftTimer = start("Left");
                                                            break;
                                                    }
                                                }
                                            } else {
                                                updateCounter(null);
                                                updateCounter("Left");
                                                updateCounter("Right");
                                            }
                                        } else {
                                            Toast.makeText(getContext(), R.string.invalid_start_time, Toast.LENGTH_SHORT)
                                                    .show();
                                        }
                                    }
                                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
                        timePickerDialog.setTitle(R.string.edit_start_time);
                        timePickerDialog.show();
                    }
                }).build().show();
    }

    private long toSeconds(long milliseconds) {
        // minimum duration must be one second
        if (milliseconds < 1000) {
            return 1L;
        }

        // Above one second the value is truncated: 1,500 ms gives 1 and 61,999 ms gives 61.
        return TimeUnit.MILLISECONDS.toSeconds(milliseconds);
    }

    /**
     * Builds the start label: the "today" text when the start falls on the current date, otherwise
     * DateUtil.dayOnlyFormat of it. Then a space and the at_x string around the formatted hour,
     * all lower-cased.
     */
    private String getStartDatetimeString() {
        StringBuilder builder = new StringBuilder();

        builder.append(DateUtils.isToday(mRecordedEntry.getStart().getTime()) ?
                getContext().getString(R.string.today) : DateUtil.dayOnlyFormat(mRecordedEntry.getStart()));

        builder.append(" ").append(
                getContext().getString(R.string.at_x, DateUtil.hourFormat(mRecordedEntry.getStart())).toLowerCase());

        return builder.toString();
    }

    /**
     * Starts a CounterTask for the total (source null) or for one side, running until the total
     * would pass 12 hours. Example: with 3 h already recorded the countdown is 9 h 2 s, that is
     * 32,402,000 ms, ticking each second.
     */
    private CountDownTimer start(final @Feeding.Source String source) {
        // Counts down to the 12-hour limit, with a 2-second margin
        long timeDiff = TimeUnit.HOURS.toMillis(12) - mRecordedEntry.getTotalDuration() +
                TimeUnit.SECONDS.toMillis(2);

        // The timer is started before it is returned, so callers only store it. A non-positive
        // length makes Android's CountDownTimer call onFinish straight away.
        CountDownTimer counterTask = new CounterTask(source, timeDiff, COUNTER_INTERVAL);
        counterTask.start();

        return counterTask;
    }

    /**
     * Cancels all three timers without pausing, ending or storing the entry. The stored state is
     * unchanged, so config can restart the counters later.
     */
    public void stopTimers() {
        if (mTimer != null) {
            mTimer.cancel();
        }

        if (mLeftTimer != null) {
            mLeftTimer.cancel();
        }

        if (mRightTimer != null) {
            mRightTimer.cancel();
        }
    }

    /**
     * Only read by the first left-button press in UN_STARTED, so it has to be set before that
     * press to show the hint.
     */
    public void setLastSideSource(@Feeding.Source String lastSideSource) {
        mLastSideSource = lastSideSource;
    }

    /**
     * An inner class, so each tick can call updateCounter on this view; mSource selects the label
     * exactly as updateCounter's argument does.
     */
    private class CounterTask extends CountDownTimer {
        private @Feeding.Source String mSource;

        private CounterTask(final @Feeding.Source String source, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            mSource = source;
        }

        /**
         * The remaining time passed in is ignored; each tick reads the durations afresh from
         * mRecordedEntry.
         */
        @Override public void onTick(long l) {
            updateCounter(mSource);
        }

        /**
         * Side timers do nothing when they run out.
         */
        @Override public void onFinish() {
            // If inactive timer has reached 12 hours, show tip
            if (mSource == null) {
                InAppTipManager.getInstance().shouldShowTimerTimeouts(mBaby);
            }
        }
    }

    /**
     * The buttons handle STARTED and RESUMED alike; config chooses between them from the stored
     * entry.
     */
    private enum State {
        UN_STARTED,
        STARTED,
        PAUSED,
        RESUMED,
        ENDED
    }
}
