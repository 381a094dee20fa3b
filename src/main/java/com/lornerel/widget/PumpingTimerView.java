/*
 * Shows and drives a pumping timer for one member. config loads any saved timer entry from
 * preferences, chooses a state, and sets the labels and counter to match. The left and right
 * buttons move the entry between states and save each change back to preferences. From a running
 * or paused state, the right button ends the entry, stores a Pumping record on a background thread
 * and resets the view. A CountDownTimer redraws the counter every second until the total would
 * pass 24 hours plus two seconds, then asks for the timeout tip. config must run after inflation
 * and before any click, because the handlers read mMember, mState and mRecordedEntry.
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
import com.lornerel.dao.HBDataBase;
import com.lornerel.dao.Member;
import com.lornerel.dao.Pumping;
import com.lornerel.event.HBEventBus;
import com.lornerel.event.data.pumping.PumpingUpdated;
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

public class PumpingTimerView extends LinearLayout {

    /**
     * Tick period in milliseconds for CounterTask, so the counter redraws once a second.
     */
    private static final int COUNTER_INTERVAL = 1000;
    @BindView(R.id.counter)
    TextView mCounterView;
    @BindView(R.id.primary_left_label)
    TextView mPrimaryLeftLb;
    @BindView(R.id.primary_right_label)
    TextView mPrimaryRightLb;
    @BindView(R.id.edit_timer_btn)
    TextView mEditTimerBtn;
    /**
     * Current button state; it stays null until config runs, and a switch on a null enum throws
     * NullPointerException.
     */
    private State mState;
    private Member mMember;
    /**
     * Timer entry for mMember; each state change is saved to preferences under the member id and
     * EntryType.PUMPING.
     */
    private RecordedEntry mRecordedEntry;
    /**
     * Latest countdown returned by start(); the handlers cancel it before pausing, ending or
     * changing the start time.
     */
    private CountDownTimer mTimer;

    public PumpingTimerView(Context context) {
        super(context);

        init(context);
    }

    public PumpingTimerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public PumpingTimerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The bound fields stay null until this runs, so config must come after inflation has
        // finished.
        ButterKnife.bind(this);
    }

    private void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);                                                              // Set linear layout orientation
        // With attachToRoot true, the layout's views become children of this view, where the bound
        // ids are looked up.
        LayoutInflater.from(context).inflate(R.layout.view_pumping_timer, this, true);          // Load xml
    }

    public void config(Member member) {
        mMember = member;

        // Restores the timer saved for this member; if none is saved, a new entry is built for the
        // member.
        RecordedEntry timer = HBPreferences.INSTANCE.getTimer(mMember.getId(), EntryType.PUMPING);

        if (timer == null) {
            timer = new RecordedEntry(mMember.getId(), EntryType.PUMPING);
        }

        mRecordedEntry = timer;

        // && binds tighter than ||, so this reads as (started and not paused) or resumed; the
        // state below is STARTED whenever isStarted is true, else RESUMED.
        if (mRecordedEntry.isStarted() && !mRecordedEntry.isPaused() || mRecordedEntry.isResumed()) {
            mTimer = start();

            mEditTimerBtn.setVisibility(VISIBLE);
            mPrimaryLeftLb.setText(R.string.pause);
            mPrimaryRightLb.setText(R.string.save);
            mEditTimerBtn.setText(getStartDatetimeString());

            mState = mRecordedEntry.isStarted() ? State.STARTED : State.RESUMED;
        } else if (mRecordedEntry.isPaused()) {
            // Paused: no countdown runs, so the counter is drawn once from the stored total.
            updateCounter();

            mState = State.PAUSED;
            mEditTimerBtn.setVisibility(VISIBLE);
            mPrimaryRightLb.setText(R.string.save);
            mPrimaryLeftLb.setText(R.string.resume);
            mEditTimerBtn.setText(getStartDatetimeString());
        } else {
            mState = State.UN_STARTED;

            // INVISIBLE keeps the edit button's space in the layout, while GONE removes the left
            // label's space.
            mPrimaryLeftLb.setVisibility(GONE);
            mEditTimerBtn.setVisibility(INVISIBLE);
            mPrimaryRightLb.setText(R.string.start);
            mCounterView.setText(String.format("%02d:%02d:%02d", 0, 0, 0));
        }
    }

    /**
     * Formats the total duration as HH:MM:SS: whole hours, then whole minutes of the remainder,
     * then whole seconds of what is left. For example, 3,725,000 ms gives 1 h, 2 min, 5 s and
     * shows as 01:02:05. Hours do not wrap, so 25 hours shows as 25.
     */
    private void updateCounter() {
        final long totalDuration = mRecordedEntry.getTotalDuration();

        mCounterView.setText(
                String.format("%02d:%02d:%02d",
                        TimeUnit.MILLISECONDS.toHours(totalDuration),
                        TimeUnit.MILLISECONDS.toMinutes(totalDuration - TimeUnit.HOURS.toMillis(TimeUnit.MILLISECONDS.toHours(totalDuration))),
                        TimeUnit.MILLISECONDS.toSeconds(totalDuration - TimeUnit.HOURS.toMillis(TimeUnit.MILLISECONDS.toHours(totalDuration)) - TimeUnit.MINUTES.toMillis(TimeUnit.MILLISECONDS.toMinutes(totalDuration - TimeUnit.HOURS.toMillis(TimeUnit.MILLISECONDS.toHours(totalDuration)))))
                )
        );
    }

    @OnClick(R.id.left_btn)
    public void onLeftBtnClicked() {
        // The left button toggles between pause and resume; in UN_STARTED it does nothing.
        switch (mState) {
            case PAUSED:
                mPrimaryLeftLb.setText(R.string.pause);
                // The entry resumes before start(), because start() sizes the countdown from the
                // entry's total duration.
                mRecordedEntry.resume();
                mState = State.RESUMED;
                mTimer = start();

                HBPreferences.Editor.edit().setTimer(mMember.getId(), EntryType.PUMPING, mRecordedEntry).apply();
                break;

            case RESUMED:
            case STARTED:
                if (mTimer != null) {
                    mTimer.cancel();
                }

                mState = State.PAUSED;
                mRecordedEntry.pause();
                mPrimaryLeftLb.setText(R.string.resume);

                HBPreferences.Editor.edit().setTimer(mMember.getId(), EntryType.PUMPING, mRecordedEntry).apply();
                break;

            default:
                break;
        }
    }

    @OnClick(R.id.right_btn)
    public void onRightBtnClicked() {
        // The right button starts a new entry, or ends and saves a running or paused one.
        switch (mState) {
            case UN_STARTED:
                // The entry starts before the timer and the label, because both read its start
                // time.
                mRecordedEntry.start();
                mState = State.STARTED;
                mTimer = start();

                mPrimaryLeftLb.setVisibility(VISIBLE);
                mPrimaryLeftLb.setText(R.string.pause);
                mPrimaryRightLb.setText(R.string.save);
                mEditTimerBtn.setVisibility(VISIBLE);
                mEditTimerBtn.setText(getStartDatetimeString());

                HBEventBus.getInstance().post(new OnTimerStarted());
                HBPreferences.Editor.edit().setTimer(mMember.getId(), EntryType.PUMPING, mRecordedEntry).apply();
                break;
            case STARTED:
            case RESUMED:
            case PAUSED:
                if (mTimer != null) {
                    mTimer.cancel();
                }

                // The entry ends before its total duration is read for the saved record; the
                // amount is fixed at 0.0 and the side at "Both".
                mRecordedEntry.end();
                mState = State.UN_STARTED;

                // Save the pumping entry
                final Pumping.Builder entryBuilder = Pumping.newBuilder();
                entryBuilder.memberId(mMember.getId()).amount(0.0);
                entryBuilder.startTime(mRecordedEntry.getStart()).side("Both");
                entryBuilder.durationInSeconds(toSeconds(mRecordedEntry.getTotalDuration()));

                // The insert runs on a worker thread. onPostExecute runs on the main thread, where
                // it triggers a sync refresh and posts PumpingUpdated with the inserted record.
                new AsyncTask<Pumping, Void, Pumping>() {
                    @Override
                    protected Pumping doInBackground(Pumping... pumpings) {
                        Pumping pumping = pumpings[0];

                        HBDataBase.getInstance().getSession().getPumpingDao().insert(pumping);

                        return pumping;
                    }

                    @Override
                    protected void onPostExecute(Pumping pumping) {
                        super.onPostExecute(pumping);

                        HBDataSyncAdapter.triggerRefresh();
                        HBEventBus.getInstance().post(new PumpingUpdated(pumping));
                    }
                }.execute(entryBuilder.build());

                // Reset timer in prefs
                HBPreferences.Editor.edit().clearTimer(mMember.getId(), EntryType.PUMPING).apply();

                // Reset timer view
                config(mMember);
                mCounterView.setText(String.format("%02d:%02d:%02d", 0, 0, 0));
        break;
            default:
                break;
        }
    }

    @OnClick(R.id.edit_timer_btn)
    void onEditTimerBtnClicked() {
        // The user picks a date, then a time, for a new start. Selectable dates run from 24 hours
        // before the current start to one minute past now; for a start at 10:00 today, the
        // earliest date is yesterday.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, 1);
        final Date maxDate = calendar.getTime();

        calendar.setTime(mRecordedEntry.getStart());
        calendar.add(Calendar.HOUR_OF_DAY, -24);
        final Date minDate = calendar.getTime();
        // Resets the calendar to the current start, which seeds the date dialog and, later, the
        // time dialog's hour and minute.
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
                    public void onDateSet(DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
                        TimePickerDialog dialog = new TimePickerDialog(getContext(),
                                new TimePickerDialog.OnTimeSetListener() {
                                    // Handles only the first onTimeSet call for this dialog; any
                                    // later call returns at once.
                                    private boolean mIsTimeSet;

                                    @Override
                                    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                                        if (mIsTimeSet) {
                                            return;
                                        }

                                        mIsTimeSet = true;

                                        // Starts from now and overwrites the date, hour and
                                        // minute; seconds and milliseconds keep their current
                                        // values.
                                        final Calendar calendar = Calendar.getInstance();

                                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                        calendar.set(Calendar.MONTH, monthOfYear);
                                        calendar.set(Calendar.MINUTE, minute);
                                        calendar.set(Calendar.YEAR, year);

                                        final Date start = calendar.getTime();

                                        // Only a start before now is accepted; a later one shows a
                                        // toast and leaves the entry unchanged.
                                        if (start.before(DateUtil.now())) {
                                            if (mTimer != null) {
                                                mTimer.cancel();
                                            }

                                            mRecordedEntry.setStartTime(start);
                                            mEditTimerBtn.setText(getStartDatetimeString());

                                            HBPreferences.Editor.edit().setTimer(mMember.getId(), EntryType.PUMPING, mRecordedEntry).apply();

                                            // At 24 hours or more no countdown is restarted: the
                                            // counter redraws once and the timeout tip is shown.
                                            // Running states get a freshly sized timer, and a
                                            // paused one only redraws.
                                            if (TimeUnit.MILLISECONDS.toHours(mRecordedEntry.getTotalDuration()) >= 24) {
                                                updateCounter();
                                                InAppTipManager.getInstance().shouldShowTimerTimeouts(mMember);
                                            } else if (mState == State.STARTED || mState == State.RESUMED) {
                                                mTimer = start();
                                            } else {
                                                updateCounter();
                                            }
                                        } else {
                                            Toast.makeText(getContext(), R.string.invalid_start_time, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                },
                                calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false
                        );

                        dialog.setTitle(R.string.edit_start_time);
                        dialog.show();
                    }
                })
                .build()
                .show();

    }

    /**
     * Only cancels the countdown; the entry and its saved copy in preferences stay as they are.
     */
    public void stopTimers() {
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    /**
     * Builds text such as the today string or a formatted day, a space, then the at_x string with
     * the hour, lowercased; only the at_x part is lowercased.
     */
    private String getStartDatetimeString() {
        final StringBuilder startTimeBuilder = new StringBuilder();

        startTimeBuilder.append(
                DateUtils.isToday(mRecordedEntry.getStart().getTime())
                        ? getContext().getString(R.string.today)
                        : DateUtil.dayOnlyFormat(mRecordedEntry.getStart())
        )
                .append(" ")
                .append(
                        (getContext().getString(R.string.at_x, DateUtil.hourFormat(mRecordedEntry.getStart())))
                                .toLowerCase()
                );

        return startTimeBuilder.toString();
    }

    /**
     * Durations under one second round up to 1, so 400 ms gives 1; longer ones are truncated, so
     * 2,500 ms gives 2.
     */
    private long toSeconds(long millis) {
        return millis < 1000 ? 1 : TimeUnit.MILLISECONDS.toSeconds(millis);
    }

    private CountDownTimer start() {
        // Sized to run out when the total reaches 24 hours plus two seconds; with 1 hour already
        // recorded, this is 23 h + 2 s = 82,802,000 ms.
        final long timerDuration = TimeUnit.HOURS.toMillis(24) - mRecordedEntry.getTotalDuration() + TimeUnit.SECONDS.toMillis(2);

        CountDownTimer countDownTimer = new CounterTask(timerDuration, COUNTER_INTERVAL);

        countDownTimer.start();

        return countDownTimer;
    }

    private enum State {
        UN_STARTED, STARTED, PAUSED, RESUMED, ENDED
    }

    /**
     * Each tick redraws from the entry's total rather than from millisUntilFinished; onFinish only
     * asks for the timeout tip.
     */
    private class CounterTask extends CountDownTimer {
        private CounterTask(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            updateCounter();
        }

        @Override
        public void onFinish() {
            InAppTipManager.getInstance().shouldShowTimerTimeouts(mMember);
        }
    }
}
