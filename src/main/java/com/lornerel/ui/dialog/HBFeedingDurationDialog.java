/*
 * Shows an alert dialog with one picker for whole minutes (0 to 59) and reports the choice to a
 * listener as display text and a count of seconds. createAndShow stores the title, an initial
 * duration in seconds and a short-format flag in the arguments. It shows the fragment only when
 * the fragment manager exists and is not destroyed, returning null otherwise. onCreate builds the
 * shared minute labels, and onCreateDialog inflates and binds the picker. onActivityCreated turns
 * the initial seconds into a minute value, and onClick converts the picked minutes back to
 * seconds.
 */
package com.lornerel.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import butterknife.BindViews;
import butterknife.ButterKnife;

import com.lornerel.R;
import com.lornerel.util.DateUtil;
import com.lornerel.util.UIUtil;

import java.util.concurrent.TimeUnit;

/**
 * A dialog fragment that prompts the user to enter the breast feeding duration
 * using a number picker.
 */
public class HBFeedingDurationDialog extends DialogFragment implements DialogInterface.OnClickListener {
    //###############################################
    //########## Static Variables ###################
    //###############################################
    private static final int MAX_MINUTES = 59;
    /**
     * The picker range 0–59 matches the sixty labels built in onCreate.
     */
    private static final int MIN_MINUTES = 0;
    /**
     * String representation of the minutes values.
     */
    private static String[] sMinsDisplayedValues;
    //###############################################
    //########## Defines ############################
    //###############################################
    public static final String TAG = HBFeedingDurationDialog.class.getName();
    //###############################################
    //##########  Keys for Bundle Arguments #########
    //###############################################
    private static final String ARG_VALUE = TAG + ".value";
    private static final String ARG_TITLE = TAG + ".title";
    private static final String ARG_TITLE_RES_ID = TAG + ".title_res";
    /**
     * This flag is read into mUseShortFormat in onActivityCreated.
     */
    private static final String ARG_SHORT_FORMAT = TAG + ".short_format";
    //###############################################
    //########## UI Members #########################
    //###############################################
    /**
     * Binding for {@link NumberPicker}s to set the minutes for feeding.
     */
    @BindViews(R.id.minutes)
    NumberPicker[] mNumberPickers;
    //###############################################
    //########## Private Members ####################
    //###############################################
    /**
     * Handles when the user sets the breast feeding duration.
     */
    private OnFeedingDurationSetListener mListener;

    /**
     * The view inflated into this dialog.
     */
    private View mDialogView;

    /**
     * Whether the short format was requested.
     */
    private boolean mUseShortFormat;

    /**
     * Formatter that formats the minutes view values.
     */
    private NumberPicker.Formatter mMinutesFormatter = new NumberPicker.Formatter() {
        @Override
        public String format(int value) {
            // Each minute label comes from the x_min string resource with the minute count as its
            // argument.
            return getString(R.string.x_min, value);
        }
    };

    /**
     * A convenience method for creating this dialog fragment and showing it.
     */
    public static final HBFeedingDurationDialog createAndShow(final FragmentManager pFragmentManager, final String pTitle, final long pValue,
                                                              final boolean pUseShortFormat, final OnFeedingDurationSetListener pListener) {
        final Bundle args = new Bundle();

        args.putString(ARG_TITLE, pTitle);
        // The initial duration is passed in seconds, not minutes.
        args.putLong(ARG_VALUE, pValue);
        args.putBoolean(ARG_SHORT_FORMAT, pUseShortFormat);

        return createAndShow(pFragmentManager, args, pListener);
    }

    /**
     * A convenience method for creating this dialog fragment and showing it.
     */
    private static final HBFeedingDurationDialog createAndShow(final FragmentManager pFragmentManager, final Bundle pParams,
                                                               final OnFeedingDurationSetListener pListener) {
        // Nothing is shown without a live fragment manager.
        if (null != pFragmentManager && !pFragmentManager.isDestroyed()) {
            final HBFeedingDurationDialog dialog = new HBFeedingDurationDialog();

            UIUtil.dismissAnyPrev(pFragmentManager, TAG);

            // The listener lives only in a field, so a fragment rebuilt by the framework has none.
            // The null checks in onClick cover that case.
            dialog.mListener = pListener;
            dialog.setArguments(pParams);
            dialog.show(pFragmentManager, TAG);

            return dialog;
        }

        // Callers must handle a null result when the manager is missing or destroyed.
        return null;
    }

    //###############################################
    //########## Overridden Methods##################
    //###############################################
    @Override
    public void onCreate(final Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);

        if (null == sMinsDisplayedValues) {
            // Sixty labels, one per minute from 0 to 59. They are static, so the first instance
            // builds them for all.
            sMinsDisplayedValues = new String[60];

            for (int i = 0; i <= 59; i++) {
                sMinsDisplayedValues[i] = mMinutesFormatter.format(i);
            }
        }
    }

    @Override
    public Dialog onCreateDialog(final Bundle pSavedInstanceState) {
        final Bundle args = getArguments();
        final LayoutInflater inflater = LayoutInflater.from(getActivity());
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        mDialogView = inflater.inflate(R.layout.dialog_feeding_duration_input, null);

        // Bind the views.
        ButterKnife.bind(this, mDialogView);

        builder.setView(mDialogView);
        builder.setPositiveButton(R.string.done, this);
        builder.setNegativeButton(R.string.cancel, this);

        if (args.containsKey(ARG_TITLE_RES_ID)) {
            builder.setTitle(args.getInt(ARG_TITLE_RES_ID));
        } else {
            builder.setTitle(args.getString(ARG_TITLE));
        }

        return builder.create();
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final Bundle args = getArguments();
        // getLong yields 0 when the key is absent, which leaves the picker at 0.
        final long feedingDurationSeconds = args.getLong(ARG_VALUE);
        mUseShortFormat = args.getBoolean(ARG_SHORT_FORMAT);
        int selectedMinutes = 0;

        // Durations under a minute skip the division and stay at 0.
        if (feedingDurationSeconds >= 60) {
            // The cast applies before the division, so the seconds are converted to int and then
            // divided: 125 seconds gives 2. Results above 59, such as 3600 seconds giving 60, fall
            // back to 0 instead of being clamped to 59.
            selectedMinutes = (int) feedingDurationSeconds / 60;

            if ((selectedMinutes < 0) || (selectedMinutes > 59)) {
                selectedMinutes = 0;
            }
        }

        // Minutes
        mNumberPickers[0].setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // The labels are set before the range, and setValue comes last, so the value lands in the
        // final 0–59 range.
        mNumberPickers[0].setDisplayedValues(sMinsDisplayedValues);
        mNumberPickers[0].setFormatter(mMinutesFormatter);
        mNumberPickers[0].setMinValue(MIN_MINUTES);
        mNumberPickers[0].setMaxValue(MAX_MINUTES);
        mNumberPickers[0].setValue(selectedMinutes);
    }

    @Override
    public void onClick(final DialogInterface pDialog, final int pButtonType) {
        switch (pButtonType) {
            case DialogInterface.BUTTON_POSITIVE:
                final int mins = mNumberPickers[0].getValue();
                // The picked minutes become seconds, so 3 minutes gives 180.
                final Long seconds = TimeUnit.MINUTES.toSeconds(mins);

                // Zero minutes uses the sdu_minutes string with 0 as its argument. Any other value
                // is formatted from the seconds by DateUtil.formatElapsedSeconds in SHORT style.
                // Both branches pass the seconds as an int.
                if (mins == 0) {
                    if (null != mListener) {
                        mListener.onFeedingDurationSet(getString(R.string.sdu_minutes, mins), seconds.intValue());
                    }
                } else {
                    if (null != mListener) {
                        mListener.onFeedingDurationSet(DateUtil.formatElapsedSeconds(seconds, DateUtil.SHORT), seconds.intValue());
                    }
                }
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                // Cancel closes the dialog without calling the listener.
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Listener that handles the set values from the breast feeding dialog.
     */
    public interface OnFeedingDurationSetListener {
        /**
         * Called when breast feeding duration has been set.
         */
        void onFeedingDurationSet(final String pValueText, final int pValueSeconds);
    }
}
