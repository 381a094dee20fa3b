/*
 * Shows a per-baby sleep stopwatch with start, pause/resume, save and edit-start-time controls,
 * and stores its RecordedEntry in HBPreferences after each change so config can restore it later.
 * config must run after inflation and binding: it loads the stored entry, picks a State, sets the
 * labels and starts a CounterTask when the entry is running. The click handlers move State among
 * UN_STARTED, STARTED, PAUSED and RESUMED, and cancel or replace the shared mTimer. Saving ends
 * the entry and inserts a Sleep row on a background thread, then triggers a sync, posts
 * SleepUpdated and resets the view.
 */
package com.lornerel.widget;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.CountDownTimer;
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
import com.lornerel.dao.HBDataBase;
import com.lornerel.dao.Sleep;
import com.lornerel.event.HBEventBus;
import com.lornerel.event.data.sleep.SleepUpdated;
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

public class SleepTimerView extends LinearLayout {
    /**
     * Tick period in milliseconds for CounterTask, so the counter text refreshes once a second.
     */
    private static final int COUNTER_INTERVAL = 1000;

    @BindView(R.id.counter) TextView mCounterView;
    @BindView(R.id.primary_left_label) TextView mPrimaryLeftLb;
    @BindView(R.id.primary_right_label) TextView mPrimaryRightLb;
    @BindView(R.id.edit_timer_btn) TextView mEditTimerBtn;

    /**
     * Entry loaded or created for the baby in config; its start time and total duration feed the
     * counter, the start label and the saved Sleep.
     */
    private RecordedEntry mRecordedEntry;
    private Baby mBaby;
    /**
     * Null until config runs, and the click handlers switch on it, so config has to be called
     * before any button is used.
     */
    private State mState;
    /**
     * Countdown that drives counter refreshes; start() replaces it, and the old one is cancelled
     * before pausing, saving or changing the start time so that it stops ticking.
     */
    private CountDownTimer mTimer;

    public SleepTimerView(Context context) {
        super(context);
        init(context);
    }

    public SleepTimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SleepTimerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Binding here, once the inflated children exist, fills the @BindView fields and attaches
        // the click handlers through SleepTimerView_ViewBinding; config uses these fields, so it
        // must come later.
        ButterKnife.bind(this);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        // With attachToRoot true the layout's views become children of this LinearLayout, which
        // the binding then searches.
        LayoutInflater.from(context).inflate(R.layout.view_sleep_timer, this, true);
    }

    /**
     * Restores the view from the entry stored for this baby and SLEEP, or from a fresh unstarted
     * entry when none is stored.
     */
    public void config(Baby baby) {
        this.mBaby = baby;
        RecordedEntry recordedEntry = HBPreferences.INSTANCE.getTimer(mBaby.getId(), EntryType.SLEEP);
        if (recordedEntry == null)
            recordedEntry = new RecordedEntry(mBaby.getId(), EntryType.SLEEP);

        mRecordedEntry = recordedEntry;

        // Runs the counter when the entry is started and not paused, or when it is resumed,
        // because && binds tighter than ||.
        if (mRecordedEntry.isStarted() && !mRecordedEntry.isPaused()||mRecordedEntry.isResumed()) {
            mTimer = start();

            mEditTimerBtn.setVisibility(VISIBLE);
            mPrimaryLeftLb.setText(R.string.pause);
            mPrimaryRightLb.setText(R.string.save);
            mEditTimerBtn.setText(getStartDatetimeString());
            // isStarted() is checked first, so only an entry not reporting started maps to
            // RESUMED.
            mState = mRecordedEntry.isStarted() ? State.STARTED : State.RESUMED;
        } else if (mRecordedEntry.isPaused()) {
            // No timer is started for a paused entry; the counter shows the frozen total once.
            updateCounter();
            mState = State.PAUSED;
            mEditTimerBtn.setVisibility(VISIBLE);
            mPrimaryRightLb.setText(R.string.save);
            mPrimaryLeftLb.setText(R.string.resume);
            mEditTimerBtn.setText(getStartDatetimeString());
        } else {
            // The left pause/resume label is hidden and the right label offers start.
            mState = State.UN_STARTED;
            mPrimaryLeftLb.setVisibility(GONE);
            mEditTimerBtn.setVisibility(INVISIBLE);
            mPrimaryRightLb.setText(R.string.start);
            mCounterView.setText(String.format("%02d:%02d:%02d",0,0,0));
        }
    }

    /**
     * Splits the total duration into parts; for example, 3,725,000 ms gives 1 h, the 125,000 ms
     * left gives 2 min and the 5,000 ms left gives 5 s, shown as 01:02:05. Hours do not wrap, so
     * 25 hours shows as 25.
     */
    private void updateCounter(){
        TextView counterView = mCounterView;
        long totalDuration = mRecordedEntry.getTotalDuration();
        long hours = TimeUnit.MILLISECONDS.toHours(totalDuration);
        long minutes =
            TimeUnit.MILLISECONDS.toMinutes(totalDuration - TimeUnit.HOURS
                .toMillis(hours));
        long seconds =
            TimeUnit.MILLISECONDS.toSeconds(
                totalDuration - TimeUnit.HOURS.toMillis(hours)
                    - TimeUnit.MINUTES.toMillis(minutes));
        counterView.setText(String.format("%02d:%02d:%02d",hours,minutes,seconds));
    }

    /**
     * Toggles pause and resume; in UN_STARTED no case matches and the click does nothing.
     */
    @OnClick(R.id.left_btn)
    public void onLeftBtnClicked() {
        switch (mState){
            case STARTED:
            case RESUMED:
                if(mTimer!=null)
                    mTimer.cancel();
                mState = State.PAUSED;
                mRecordedEntry.pause();
                mPrimaryLeftLb.setText(R.string.resume);
                // Storing the entry after each change means a later config restores the paused
                // state.
                HBPreferences.Editor.edit().setTimer(mBaby.getId(),EntryType.SLEEP,mRecordedEntry).apply();
                break;
            case PAUSED:
                mPrimaryLeftLb.setText(R.string.pause);
                mRecordedEntry.resume();
                mState = State.RESUMED;
                // A fresh countdown is sized from the total duration after resume.
                mTimer = start();
                HBPreferences.Editor.edit().setTimer(mBaby.getId(),EntryType.SLEEP,mRecordedEntry).apply();
                break;
        }
    }


    /**
     * Starts the timer from UN_STARTED, or saves it from any running or paused state.
     */
    @OnClick(R.id.right_btn)
    public void onRightBtnClicked() {
        switch (mState){
            case UN_STARTED:
                mRecordedEntry.start();
                mState = State.STARTED;
                mTimer = start();
                mPrimaryLeftLb.setVisibility(VISIBLE);
                mPrimaryLeftLb.setText(R.string.pause);
                mPrimaryRightLb.setText(R.string.save);
                mEditTimerBtn.setVisibility(VISIBLE);
                mEditTimerBtn.setText(getStartDatetimeString());
                HBEventBus.getInstance().post(new OnTimerStarted());
                HBPreferences.Editor.edit().setTimer(mBaby.getId(),EntryType.SLEEP,mRecordedEntry).apply();
                break;
            case STARTED:
            case RESUMED:
            case PAUSED:
                if(mTimer!=null)
                    mTimer.cancel();
                mRecordedEntry.end();
                mState = State.UN_STARTED;
                Sleep.Builder builder = Sleep.newBuilder();
                // Baby and member ids come from the current baby and user in HBPreferences, not
                // from mBaby.
                Long babyId = HBPreferences.INSTANCE.getCurrentBaby().getId();
                Long memberId = HBPreferences.INSTANCE.getCurrentUser().getId();
                builder.endTime(mRecordedEntry.getEnd());
                builder.babyId(babyId).memberId(memberId);
                builder.startTime(mRecordedEntry.getStart());
                builder.durationInSeconds(toSeconds(mRecordedEntry.getTotalDuration()));
                // builder.build() runs on the main thread before execute; the insert runs in the
                // background, and onPostExecute then runs on the main thread to trigger a sync and
                // post the new Sleep.
                new AsyncTask<Sleep, Void, Sleep>() {
                    @Override
                    protected Sleep doInBackground(Sleep... sleeps) {
                        Sleep sleep = sleeps[0];
                        HBDataBase.getInstance().getSession().getSleepDao().insert(sleep);
                        return sleep;
                    }

                    @Override
                    protected void onPostExecute(Sleep sleep) {
                        super.onPostExecute(sleep);
                        HBDataSyncAdapter.triggerRefresh();
                        HBEventBus.getInstance().post(new SleepUpdated(sleep));
                    }
                }.execute(builder.build());
                // The stored timer must be cleared before config; otherwise config would reload
                // the ended entry instead of creating a fresh unstarted one.
                HBPreferences.Editor.edit().clearTimer(mBaby.getId(), EntryType.SLEEP).apply();
                config(mBaby);
                mCounterView.setText(String.format("%02d:%02d:%02d",0,0,0));
                break;
        }
    }

    @OnClick(R.id.edit_timer_btn)
    void onEditTimerBtnClicked() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, 1);
        Date maxDate=calendar.getTime();
        calendar.setTime(mRecordedEntry.getStart());
        calendar.add(Calendar.HOUR_OF_DAY,-24);
        Date minDate = calendar.getTime();
        // Resetting to the current start seeds the date picker, and later the time picker's hour
        // and minute.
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
                public void onDateSet(DatePicker view, final int year, final int monthOfYear,
                    final int dayOfMonth) {
                    TimePickerDialog dialog =
                        new TimePickerDialog(getContext(),
                            new TimePickerDialog.OnTimeSetListener() {

                                // Makes the body of onTimeSet run once for this dialog; any later
                                // call returns at once.
                                private boolean mIsTimeSet;

                                @Override
                                public void onTimeSet(TimePicker view, int hour, int minute) {
                                    if (mIsTimeSet) {
                                        return;
                                    } else
                                        mIsTimeSet = true;
                                    // Starting from now keeps the current seconds and
                                    // milliseconds; only the year, month, day, hour and minute are
                                    // replaced.
                                    Calendar cal = Calendar.getInstance();
                                    cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                    cal.set(Calendar.HOUR_OF_DAY, hour);
                                    cal.set(Calendar.MONTH, monthOfYear);
                                    cal.set(Calendar.MINUTE, minute);
                                    cal.set(Calendar.YEAR, year);
                                    // Only a start before now is accepted; otherwise a toast is
                                    // shown and the entry is unchanged.
                                    if (cal.getTime().before(DateUtil.now())) {
                                        // Cancelled first because the new start changes the total
                                        // duration the countdown was sized from.
                                        if(mTimer!=null)
                                            mTimer.cancel();
                                        mRecordedEntry.setStartTime(cal.getTime());
                                        mEditTimerBtn.setText(getStartDatetimeString());
                                        HBPreferences.Editor.edit()
                                            .setTimer(mBaby.getId(), EntryType.SLEEP,
                                                mRecordedEntry)
                                            .apply();
                                        // Once the new start makes the total 24 hours or more, the
                                        // counter is not restarted; it is refreshed once and the
                                        // timeouts tip is requested.
                                        if(TimeUnit.MILLISECONDS.toHours(mRecordedEntry.getTotalDuration())>=24){
                                            updateCounter();
                                            InAppTipManager.getInstance().shouldShowTimerTimeouts(mBaby);
                                        }else{
                                            // Below 24 hours a running entry gets a new countdown
                                            // sized to the new total, while a paused one only
                                            // refreshes the counter.
                                            if(mState == State.STARTED || mState==State.RESUMED){
                                                mTimer = start();
                                            }
                                            else{
                                                updateCounter();
                                            }
                                        }
                                    } else
                                        Toast.makeText(getContext(), R.string.invalid_start_time,
                                            Toast.LENGTH_SHORT).show();
                                }
                            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
                            false);
                    dialog.setTitle(R.string.edit_start_time);
                    dialog.show();
                }
            })
            .build()
            .show();

    }

    /**
     * Cancels pending ticks only; the stored entry and State are left as they are.
     */
    public void stopTimers() {
        if(mTimer!=null)
            mTimer.cancel();
    }

    /**
     * Gives the today string when the start falls on today, else DateUtil.dayOnlyFormat, then a
     * space and the at_x text with the hour; only that second part is lower-cased.
     */
    private String getStartDatetimeString(){
        StringBuilder builder = new StringBuilder();
        builder.append(DateUtils.isToday(mRecordedEntry.getStart().getTime())  ? getContext().getString(R.string.today) :
            DateUtil.dayOnlyFormat(mRecordedEntry.getStart()))
            .append(" ")
            .append(getContext().getString(R.string.at_x,DateUtil.hourFormat(mRecordedEntry.getStart()))
        .toLowerCase());
        return builder.toString();
    }

    /**
     * Durations under one second are raised to 1000 ms, so a saved sleep lasts at least 1 second;
     * for example, 400 ms saves as 1 and 90,500 ms as 90.
     */
    private long toSeconds(long duration) {
        duration = duration< 1000?1000:duration;
        return TimeUnit.MILLISECONDS.toSeconds(duration);
    }

    /**
     * Runs until the total reaches 24 hours plus 2 seconds; with 1 hour already recorded, it lasts
     * 23 h 2 s before onFinish requests the timeouts tip.
     */
    private CountDownTimer start(){
        long start24Hours = TimeUnit.HOURS.toMillis(24)-mRecordedEntry.getTotalDuration()+TimeUnit.SECONDS.toMillis(2);
        CounterTask counterTask = new CounterTask(start24Hours,COUNTER_INTERVAL);
        counterTask.start();
        return counterTask;
    }

    /**
     * Serves as a one-second ticker and a 24-hour alarm; the remaining time it tracks is never
     * shown.
     */
    private class CounterTask extends CountDownTimer {

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done
         *                          and {@link #onFinish()} is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        private CounterTask(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);

        }

        /**
         * Redraws from the entry's total duration rather than from millisUntilFinished, so the
         * display follows the entry.
         */
        @Override
        public void onTick(long millisUntilFinished) {
            updateCounter();
        }

        @Override
        public void onFinish() {
            InAppTipManager.getInstance().shouldShowTimerTimeouts(mBaby);
        }
    }

    /**
     * Chooses which action the left and right buttons perform.
     */
    private enum State {
        UN_STARTED,STARTED, PAUSED, RESUMED, ENDED
    }
}
