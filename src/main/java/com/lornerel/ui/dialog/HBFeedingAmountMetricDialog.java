/*
 * Shows an alert dialog with three single-digit pickers for the hundreds, tens and units of
 * milliliters, spanning 0–999 ml, and reports the chosen amount to a listener. createAndShow puts
 * the title and initial text in the arguments and the listener in a field. onCreate builds the
 * shared unit labels, onCreateDialog inflates and binds the pickers, and onActivityCreated seeds
 * them from the initial text. onClick joins the three digits into a number and passes it on with a
 * formatted text, using the listener type declared by the ounce dialog.
 */
package com.lornerel.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import butterknife.BindViews;
import butterknife.ButterKnife;

import com.lornerel.R;
import com.lornerel.util.UIUtil;
import com.lornerel.util.UnitConversionUtil;

/**
 * A dialog fragment that prompts the user to enter the feeding amount in milliliters
 * using number pickers.
 */
public class HBFeedingAmountMetricDialog extends DialogFragment implements DialogInterface.OnClickListener {
    //###############################################
    //########## Static Variables ###################
    //###############################################
    private static final int MAX_HUNDREDS_ML = 9;
    /**
     * Each picker holds one decimal digit from 0 to 9, so the three together span 0 to 999 ml.
     */
    private static final int MIN_HUNDREDS_ML = 0;
    private static final int MAX_TENS_ML = 9;
    private static final int MIN_TENS_ML = 0;
    private static final int MAX_UNITS_ML = 9;
    private static final int MIN_UNITS_ML = 0;
    /**
     * String representation of the milliliters values.
     */
    private static String[] sMLDisplayedValues;

    //###############################################
    //########## Defines ############################
    //###############################################
    public static final String TAG = HBFeedingAmountMetricDialog.class.getName();

    //###############################################
    //##########  Keys for Bundle Arguments #########
    //###############################################
    private static final String ARG_VALUE = TAG + ".value";
    private static final String ARG_TITLE = TAG + ".title";
    /**
     * onCreateDialog checks this key first. createAndShow here stores only the string title.
     */
    private static final String ARG_TITLE_RES_ID = TAG + ".title_res";

    //###############################################
    //########## UI Members #########################
    //###############################################
    /**
     * Binding for {@link NumberPicker}s to set the milliliter value for feeding.
     */
    @BindViews({R.id.hundreds_ml, R.id.tens_ml, R.id.units_ml})
    NumberPicker[] mNumberPickers;

    //###############################################
    //########## Private Members ####################
    //###############################################
    /**
     * Handles when the user sets the feeding milliliters.
     */
    private HBFeedingAmountImperialDialog.OnFeedingAmountSetListener mListener;

    /**
     * The view inflated into this dialog.
     */
    private View mDialogView;

    /**
     * Formatter that formats the units view values.
     */
    private NumberPicker.Formatter mUnitsFormatter = new NumberPicker.Formatter() {
        @Override
        public String format(int value) {
            // Only the units digit carries a unit label, built from the milliliters string
            // resource with the digit as its argument.
            return getString(R.string.milliliters, value);
        }
    };

    /**
     * A convenience method for creating this dialog fragment and showing it.
     */
    public static final HBFeedingAmountMetricDialog createAndShow(final FragmentManager pFragmentManager, final String pTitle, final String pValue,
                                                            final HBFeedingAmountImperialDialog.OnFeedingAmountSetListener pListener) {
        final Bundle args = new Bundle();

        args.putString(ARG_TITLE, pTitle);
        // The initial value is text such as "120ml" and is split into digits in onActivityCreated.
        args.putString(ARG_VALUE, pValue);

        return createAndShow(pFragmentManager, args, pListener);
    }

    /**
     * A convenience method for creating this dialog fragment and showing it.
     */
    private static final HBFeedingAmountMetricDialog createAndShow(final FragmentManager pFragmentManager, final Bundle pParams,
                                                             final HBFeedingAmountImperialDialog.OnFeedingAmountSetListener pListener) {
        final HBFeedingAmountMetricDialog dialog = new HBFeedingAmountMetricDialog();

        UIUtil.dismissAnyPrev(pFragmentManager, TAG);

        // The listener is held only in a field, so a fragment rebuilt by the framework has none.
        // The null check in onClick covers that case.
        dialog.mListener = pListener;
        dialog.setArguments(pParams);
        dialog.show(pFragmentManager, TAG);

        return dialog;
    }

    //###############################################
    //########## Overridden Methods##################
    //###############################################
    @Override
    public void onCreate(final Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);

        // Build the displayed values once
        if (null == sMLDisplayedValues) {
            // Ten labels for the units picker's 0–9 range. They are static, so they are built once
            // and shared by all instances.
            sMLDisplayedValues = new String[10];

            for (int i = 0; i <= 9; i++) {
                sMLDisplayedValues[i] = mUnitsFormatter.format(i);
            }
        }
    }

    @Override
    public Dialog onCreateDialog(final Bundle pSavedInstanceState) {
        final Bundle args = getArguments();
        final LayoutInflater inflater = LayoutInflater.from(getActivity());
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        mDialogView = inflater.inflate(R.layout.dialog_feeding_input_metric, null);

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

        int selectedHundredsMl = 0;
        int selectedTensMl = 0;
        int selectedUnitsMl = 0;
        // Removing the unit turns "120ml" into "120". A missing value argument would mean replace
        // is called on null.
        final String args = getArguments().getString(ARG_VALUE).replace("ml", "");

        // Texts longer than three characters are not parsed, and neither is an empty text. Both
        // leave every picker at 0.
        if (!TextUtils.isEmpty(args) && args.length() <= 3) {
            // Digits are read from the right so shorter texts still work. "120" gives hundreds 1,
            // tens 2 and units 0. "45" has no third-from-last character, so hundreds stays 0, tens
            // is 4 and units is 5.
            selectedHundredsMl = (args.length() - 3) < 0 ? 0 : Integer.parseInt(args.substring(args.length() - 3, args.length() - 2));
            selectedTensMl = (args.length() - 2) < 0 ? 0 : Integer.parseInt(args.substring(args.length() - 2, args.length() - 1));
            selectedUnitsMl = (args.length() - 1) < 0 ? 0 : Integer.parseInt(args.substring(args.length() - 1, args.length()));
        }

        // Hundreds milliliter value
        mNumberPickers[0].setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // The hundreds and tens pickers show plain digits with no formatter; only the units picker
        // is labelled.
        mNumberPickers[0].setMinValue(MIN_HUNDREDS_ML);
        mNumberPickers[0].setMaxValue(MAX_HUNDREDS_ML);
        mNumberPickers[0].setValue(selectedHundredsMl);

        // Tens milliliter value
        mNumberPickers[1].setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mNumberPickers[1].setMinValue(MIN_TENS_ML);
        mNumberPickers[1].setMaxValue(MAX_TENS_ML);
        mNumberPickers[1].setValue(selectedTensMl);

        // Units milliliter value
        mNumberPickers[2].setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // The labels are set before the 0–9 range and setValue comes last, so the ten entries
        // match the range when it is applied.
        mNumberPickers[2].setDisplayedValues(sMLDisplayedValues);
        mNumberPickers[2].setFormatter(mUnitsFormatter);
        mNumberPickers[2].setMinValue(MIN_UNITS_ML);
        mNumberPickers[2].setMaxValue(MAX_UNITS_ML);
        mNumberPickers[2].setValue(selectedUnitsMl);
    }

    @Override
    public void onClick(final DialogInterface pDialog, final int pButtonType) {
        switch (pButtonType) {
            case DialogInterface.BUTTON_POSITIVE:
                // Starting from the empty literal makes + join the digits as text instead of
                // adding them. Digits 0, 4 and 5 give "045", which parses to 45.0.
                final String amountBuilder = "" +
                        mNumberPickers[0].getValue() +
                        mNumberPickers[1].getValue() +
                        mNumberPickers[2].getValue();

                double milliliters = Double.parseDouble(amountBuilder);
                // The listener's text comes from formatMetricFeeding, and the number is passed on
                // as milliliters unchanged.
                String formattedString = UnitConversionUtil.formatMetricFeeding(milliliters);
                if (null != mListener) {
                    mListener.onFeedingAmountSet(formattedString, milliliters);
                }
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                // Cancel closes the dialog without notifying the listener.
                dismiss();
                break;
            default:
                break;
        }
    }
}
