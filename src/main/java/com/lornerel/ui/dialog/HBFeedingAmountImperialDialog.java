/*
 * Shows an alert dialog with three number pickers (whole ounces 0–33, a tenths digit and a
 * hundredths digit) and reports the chosen amount to a listener. createAndShow stores the title
 * and the initial value in the fragment arguments and keeps the listener in a field, then shows
 * the fragment under TAG. The lifecycle steps run in order. onCreate builds the shared label
 * arrays, and onCreateDialog inflates the layout and binds the pickers. onActivityCreated then
 * parses the initial value and configures the pickers, which must already be bound. onClick
 * rebuilds a decimal number from the three picker values and hands the listener a text form and a
 * metric value.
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
import com.lornerel.model.UnitOfMeasure;
import com.lornerel.util.UIUtil;
import com.lornerel.util.UnitConversionUtil;

/**
 *
 * A dialog fragment that prompts the user to enter the feeding amount in ounces
 * using number pickers.
 */
public class HBFeedingAmountImperialDialog extends DialogFragment implements DialogInterface.OnClickListener {
    //###############################################
    //########## Static Variables ###################
    //###############################################
    private static final int MAX_INTEGER_OZ = 33;
    /**
     * The whole-ounce picker runs from 0 to 33, and each decimal picker covers a single digit from
     * 0 to 9. That is why each label array below holds exactly ten entries.
     */
    private static final int MIN_INTEGER_OZ = 0;
    private static final int MAX_F_DECIMAL_OZ = 9;
    private static final int MIN_F_DECIMAL_OZ = 0;
    private static final int MAX_S_DECIMAL_OZ = 9;
    private static final int MIN_S_DECIMAL_OZ = 0;
    /**
     * These label arrays are static, so the first instance's onCreate builds them and every later
     * instance reuses them. Index i holds the label for picker value i.
     */
    private static String[] sFOzDisplayedValues;
    private static String[] sSOzDisplayedValues;
    //###############################################
    //########## Defines ############################
    //###############################################
    public static final String TAG = HBFeedingAmountImperialDialog.class.getName();
    //###############################################
    //##########  Keys for Bundle Arguments #########
    //###############################################
    private static final String ARG_VALUE = TAG + ".value";
    /**
     * onCreateDialog prefers an integer title resource under this key over the plain title string.
     * createAndShow here only stores the string.
     */
    private static final String ARG_TITLE = TAG + ".title";
    private static final String ARG_TITLE_RES_ID = TAG + ".title_res";
    //###############################################
    //########## UI Members #########################
    //###############################################
    /**
     * Binding for {@link NumberPicker}s to set the ounce value for feeding.
     */
    @BindViews({R.id.integer_oz, R.id.first_decimal_oz, R.id.second_decimal_oz})
    NumberPicker[] mNumberPickers;
    //###############################################
    //########## Private Members ####################
    //###############################################
    /**
     * Handles when the user sets the feeding amount.
     */
    private OnFeedingAmountSetListener mListener;

    /**
     * The view inflated into this dialog.
     */
    private View mDialogView;

    /**
     * Formatter that formats the first decimal view values.
     */
    private NumberPicker.Formatter mFDecimalFormatter = new NumberPicker.Formatter() {
        @Override
        public String format(int value) {
            // The tenths digit is shown with a leading point, so value 3 reads ".3".
            return "." + value;
        }
    };

    /**
     * Formatter that formats the second decimal view values
     */
    private NumberPicker.Formatter mSDecimalFormatter = new NumberPicker.Formatter() {
        @Override
        public String format(int value) {
            // The hundredths digit is labelled through the ounces string resource, which gets the
            // digit as its format argument. getString needs the fragment attached to a context.
            return getString(R.string.ounces, value);
        }
    };

    /**
     * A convenience method for creating this dialog fragment and showing it.
     */
    public static final HBFeedingAmountImperialDialog createAndShow(final FragmentManager pFragmentManager, final String pTitle, final String pValue,
                                                                    final OnFeedingAmountSetListener pListener) {
        // The initial value is kept as text such as "4.25oz" and is parsed later in
        // onActivityCreated.
        final Bundle args = new Bundle();

        args.putString(ARG_TITLE, pTitle);
        args.putString(ARG_VALUE, pValue);

        return createAndShow(pFragmentManager, args, pListener);
    }

    /**
     * A convenience method for creating this dialog fragment and showing it.
     */
    private static final HBFeedingAmountImperialDialog createAndShow(final FragmentManager pFragmentManager, final Bundle pParams,
                                                                    final OnFeedingAmountSetListener pListener) {
        final HBFeedingAmountImperialDialog dialog = new HBFeedingAmountImperialDialog();

        // This is called with the same TAG that show uses, before the new instance is shown.
        UIUtil.dismissAnyPrev(pFragmentManager, TAG);

        // The listener lives only in a field, not in the arguments, so a fragment rebuilt by the
        // framework has no listener. The null check in onClick covers that case.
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
        if (null == sFOzDisplayedValues) {
            // Ten labels, one per digit from 0 to 9, matching the picker ranges set in
            // onActivityCreated.
            sFOzDisplayedValues = new String[10];

            for (int i = 0; i <= 9; i++) {
                sFOzDisplayedValues[i] = mFDecimalFormatter.format(i);
            }
        }

        // Build the displayed values once
        if (null == sSOzDisplayedValues) {
            sSOzDisplayedValues = new String[10];

            for (int i = 0; i <= 9; i++) {
                sSOzDisplayedValues[i] = mSDecimalFormatter.format(i);
            }
        }
    }

    @Override
    public Dialog onCreateDialog(final Bundle pSavedInstanceState) {
        final Bundle args = getArguments();
        final LayoutInflater inflater = LayoutInflater.from(getActivity());
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // The view is inflated with no parent because the AlertDialog supplies the container
        // through setView.
        mDialogView = inflater.inflate(R.layout.dialog_feeding_input_imperial, null);

        // Bind the views.
        ButterKnife.bind(this, mDialogView);

        builder.setView(mDialogView);
        // Both buttons are routed to onClick, which tells them apart by button type.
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

        int selectedIntegerOz = 0;
        int selectedFDecimalOz = 0;
        int selectedSDecimalOz = 0;
        // Removing the unit turns "4.25oz" into "4.25". The value argument must be present, or
        // replace is called on null.
        final String args = getArguments().getString(ARG_VALUE).replace("oz", "");

        // Only texts of at most five characters are parsed, so the largest accepted form is like
        // "33.99". An empty or longer text leaves all three pickers at 0. Parsing expects a point
        // followed by at least two digits.
        if (!TextUtils.isEmpty(args) && args.length() <= 5) {
            final String[] splitString = args.split("\\.");
            // For example, "4.25" splits into "4" and "25", giving 4 whole ounces, tenths 2 and
            // hundredths 5. Any further fraction digit is ignored.
            selectedIntegerOz = Integer.parseInt(splitString[0]);
            selectedFDecimalOz = Integer.parseInt(String.valueOf(splitString[1].charAt(0)));
            selectedSDecimalOz = Integer.parseInt(String.valueOf(splitString[1].charAt(1)));
        }


        // Integer ounces
        mNumberPickers[0].setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // The whole-ounce picker gets no displayed values or formatter, so it shows plain numbers.
        // Blocking descendant focus keeps the picker's inner text field from taking focus and
        // opening the keyboard.
        mNumberPickers[0].setMinValue(MIN_INTEGER_OZ);
        mNumberPickers[0].setMaxValue(MAX_INTEGER_OZ);
        mNumberPickers[0].setValue(selectedIntegerOz);


        // First decimal ounces value
        mNumberPickers[1].setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // The ten labels are set before the 0–9 range, so they match the range when it is applied.
        // setValue comes last so the initial value lands inside the final range.
        mNumberPickers[1].setDisplayedValues(sFOzDisplayedValues);
        mNumberPickers[1].setFormatter(mFDecimalFormatter);
        mNumberPickers[1].setMinValue(MIN_F_DECIMAL_OZ);
        mNumberPickers[1].setMaxValue(MAX_F_DECIMAL_OZ);
        mNumberPickers[1].setValue(selectedFDecimalOz);

        // Second decimal ounces value
        mNumberPickers[2].setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mNumberPickers[2].setDisplayedValues(sSOzDisplayedValues);
        mNumberPickers[2].setFormatter(mSDecimalFormatter);
        mNumberPickers[2].setMinValue(MIN_S_DECIMAL_OZ);
        mNumberPickers[2].setMaxValue(MAX_S_DECIMAL_OZ);
        mNumberPickers[2].setValue(selectedSDecimalOz);
    }

    @Override
    public void onClick(final DialogInterface pDialog, final int pButtonType) {
        switch (pButtonType) {
            case DialogInterface.BUTTON_POSITIVE:
                // The amount is rebuilt as decimal text. Pickers showing 4, 2 and 5 give "4.25",
                // which parses to 4.25.
                final StringBuilder amountBuilder = new StringBuilder();
                amountBuilder.append(mNumberPickers[0].getValue());

                final int firstDecimalOz = mNumberPickers[1].getValue();
                amountBuilder.append(".").append(firstDecimalOz);


                final int secondDecimalOz = mNumberPickers[2].getValue();

                amountBuilder.append(secondDecimalOz);
                double oz = Double.parseDouble(amountBuilder.toString());
                if (null != mListener) {
                    // The text comes from extractOz applied to the ounce value. The number passed
                    // is that value converted from imperial to metric, matching the
                    // millilitersValue parameter of the interface.
                    mListener.onFeedingAmountSet(UnitConversionUtil.extractOz(oz),
                            UnitConversionUtil.convertWeight(oz, true, UnitOfMeasure.imperial, UnitOfMeasure.metric));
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

    //###############################################
    //########## Inner Classes ######################
    //###############################################

    /**
     * Listener that handles the set values from the feeding amount dialogs.
     */
    public interface OnFeedingAmountSetListener {

        /**
         * Called when the feeding amount has been set.
         */
        void onFeedingAmountSet(final String pValueText, final double millilitersValue);
    }
}
