/*
 * Wraps the platform date picker dialog so the date-set callback fires only from the positive
 * button, using the picker's current values. Optional minimum and maximum dates can also be
 * applied. Builder gathers the context, title, initial day, month and year, the limits and the
 * listener. build() then calls the private constructor, which passes a null callback to the
 * platform class and keeps the listener in its own field for onClick.
 */
package com.lornerel.ui.dialog;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.DatePicker;

import com.lornerel.util.HBAnalyticsUtil;

import java.util.Date;

public class HBDatePickerDialog extends DatePickerDialog {

    /**
     * Invoked from onClick. Every constructor sets it.
     */
    private OnDateSetListener mListener;

    public HBDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
        super(context, callBack, year, monthOfYear, dayOfMonth);
        this.mListener = callBack;
    }

    public HBDatePickerDialog(Context context, int theme, OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
        super(context, theme, listener, year, monthOfYear, dayOfMonth);
        mListener = listener;
    }

    private HBDatePickerDialog(Builder builder) {
        // The superclass receives null, so only this class's onClick calls the builder's listener.
        this(builder.mContext, null, builder.mYear, builder.mMonthOfYear, builder.mDayOfMonth);
        if (!TextUtils.isEmpty(builder.mTitle)) {
            setTitle(builder.mTitle);
        }

        this.mListener = builder.mListener;
        // setMinDate and setMaxDate skip null limits.
        setMinDate(builder.mMinDate);
        setMaxDate(builder.mMaxDate);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Converts the date to milliseconds for the picker. If the picker throws, the error is
     * reported to analytics and the limit is dropped instead of propagating.
     */
    public void setMaxDate(Date date) {
        if (date == null) {
            return;
        }
        try {
            getDatePicker().setMaxDate(date.getTime());
        } catch (Exception e) {
            HBAnalyticsUtil.logException(e);
        }
    }

    public void setMinDate(Date date) {
        if (date == null) {
            return;
        }
        try {
            getDatePicker().setMinDate(date.getTime());
        } catch (Exception e) {
            HBAnalyticsUtil.logException(e);
        }
    }

    /**
     * Re-registers this dialog as the picker's change listener with the new date, replacing the
     * superclass handling of date changes.
     */
    @Override
    public void onDateChanged(DatePicker view, int year, int month, int day) {
        getDatePicker().init(year, month, day, this);
    }

    /**
     * Only the positive and negative ids are handled; a neutral or any other id does nothing.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case BUTTON_NEGATIVE:
                // Negative is passed to the superclass handling.
                super.onClick(dialog, which);
                break;
            case BUTTON_POSITIVE:
                // Reads the date from the picker at click time, so the date the user scrolled to
                // is the one reported.
                if (mListener != null) {
                    mListener.onDateSet(getDatePicker(), getDatePicker().getYear(), getDatePicker().getMonth(), getDatePicker().getDayOfMonth());
                }
                break;
        }
    }

    public static final class Builder {
        private Context             mContext;
        private String              mTitle;
        private OnDateSetListener   mListener;
        private Date                mMinDate;
        private Date                mMaxDate;
        /**
         * Left unset, these are 0. monthOfYear follows DatePicker's zero-based months, so 11 is
         * December.
         */
        private int                 mYear;
        private int                 mMonthOfYear;
        private int                 mDayOfMonth;

        private Builder() {}

        public Builder withTitle(String title) {
            this.mTitle = title;
            return this;
        }

        public Builder withYear(int year) {
            this.mYear = year;
            return this;
        }

        public Builder withMaxDate(Date maxDate) {
            this.mMaxDate = maxDate;
            return this;
        }

        public Builder withMinDate(Date minDate) {
            this.mMinDate = minDate;
            return this;
        }

        public Builder withDayOfMonth(int dayOfMonth) {
            this.mDayOfMonth = dayOfMonth;
            return this;
        }

        public Builder withContext(Context context) {
            this.mContext = context;
            return this;
        }

        public Builder withMonthOfYear(int monthOfYear) {
            this.mMonthOfYear = monthOfYear;
            return this;
        }

        public Builder withListener(OnDateSetListener listener) {
            this.mListener = listener;
            return this;
        }

        /**
         * Needs withContext to have been called, since mContext goes straight to the dialog
         * constructor. Other fields may be left unset.
         */
        public HBDatePickerDialog build() {
            return new HBDatePickerDialog(this);
        }
    }
}
