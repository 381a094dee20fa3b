/*
 * Shows a date between left and right arrow buttons, inflating its own layout and binding the
 * child views and click handlers with ButterKnife. Callers push state in through setShowingDate,
 * which sets the label text, the calendar icon and which arrows are enabled. Taps go out only as
 * events posted on the shared HBEventBus, and the click handlers do not change the date
 * themselves.
 */
package com.lornerel.widget;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lornerel.R;
import com.lornerel.event.HBEventBus;
import com.lornerel.event.system.dashboard.OnSwitchDate;
import com.lornerel.event.system.dashboard.OnSwitchDateBackward;
import com.lornerel.event.system.dashboard.OnSwitchDateForward;
import com.lornerel.util.DateUtil;

import java.util.Date;

public class DateIndicator extends LinearLayout {

    private Date mShowingDate;

    @BindView(R.id.date) TextView mDateLbl;
    @BindView(R.id.left_btn) ImageButton mLeftBtn;
    @BindView(R.id.right_btn) ImageButton mRightBtn;

    public DateIndicator(Context context) {
        super(context);
        init(context);
    }

    public DateIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DateIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public DateIndicator(Context context, AttributeSet attrs, int defStyleAttr,
                              int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing this as root with attach set to true adds the inflated views under this view, so
        // the bind call right after can find them by id.
        inflater.inflate(R.layout.view_date_indicator, this, true);
        ButterKnife.bind(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binds a second time once XML inflation has finished, reassigning the same fields and
        // click listeners that init already set up.
        ButterKnife.bind(this);
    }

    /**
     *
     * Set the showing date
     *
     * @param date the date to show
     * @param leftEnabled whether the left button is enabled
     * @param rightEnabled whether the right button is enabled
     */
    public void setShowingDate(final Date date, boolean leftEnabled, boolean rightEnabled) {
        mShowingDate = date;

        // A null date throws here. isToday checks against the device's current local day, so the
        // upper-cased today label appears only for that day and any other date gets the short
        // readable format.
        if (DateUtils.isToday(mShowingDate.getTime())) {
            // Today
            mDateLbl.setText(getResources().getString(R.string.today).toUpperCase());
        } else {
            mDateLbl.setText(DateUtil.readableShortDateFormat(mShowingDate));
        }

        // The arrow states are taken from the caller as given, not worked out from the date; a
        // disabled arrow gets no clicks and so posts no event.
        mRightBtn.setEnabled(rightEnabled);
        mLeftBtn.setEnabled(leftEnabled);

        // The icon argument is an int resource id, and the three zeros leave the top, right and
        // bottom drawables empty, so only a left icon is shown.
        mDateLbl.setCompoundDrawablesWithIntrinsicBounds(DateUtil.getIconCal(getContext(), mShowingDate), 0, 0, 0);
    }

    @OnClick (R.id.date)
    public void onDateClicked(View view) {
        // None of the three events carries a date, so subscribers decide what a tap means.
        HBEventBus.getInstance().post(new OnSwitchDate());
    }

    @OnClick (R.id.right_btn)
    public void onRightBtnClicked(View view) {
        HBEventBus.getInstance().post(new OnSwitchDateForward());
    }

    @OnClick (R.id.left_btn)
    public void onLeftBtnClicked(View view) {
        HBEventBus.getInstance().post(new OnSwitchDateBackward());
    }
}
