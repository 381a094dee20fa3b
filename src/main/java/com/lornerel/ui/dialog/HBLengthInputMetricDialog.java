/*
 * Shows a three-wheel picker for a length in centimeters, with wheels for meters, tens of
 * centimeters and single centimeters, and reports the whole centimeter count to a listener of the
 * imperial dialog's callback type. createAndShow stores the title and current value as arguments
 * and keeps the listener on the instance. onCreate fills the shared labels for the meter and
 * centimeter wheels, and onCreateDialog builds the AlertDialog and binds the pickers.
 * onActivityCreated then reads the value into the wheels, relying on both earlier steps. Done
 * joins the three digits into one number.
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

/**
 * Custom length input picker dialog.
 *
 */
public class HBLengthInputMetricDialog extends DialogFragment implements DialogInterface.OnClickListener {
	
	public static final String TAG = HBLengthInputMetricDialog.class.getName();
	
	private static final String 									ARG_TITLE					= TAG + ".title";
	private static final String ARG_VALUE = TAG + ".value";
	private static final String ARG_TITLE_RES_ID				= TAG + ".title_res";

	/**
	 * The meters wheel offers only 0 and 1, so the dialog covers 0 to 199 cm; the two centimeter
	 * wheels each hold one digit.
	 */
	private static final int MIN_M = 0;
	private static final int MIN_TENS_CM = 0;
	private static final int MIN_UNITS_CM = 0;

	private static final int MAX_M = 1;
	private static final int MAX_TENS_CM = 9;
	private static final int MAX_UNITS_CM = 9;

	/**
	 * Label for the meters wheel: R.string.meters formatted with the wheel value.
	 */
	private NumberPicker.Formatter mMetersFormatter = new NumberPicker.Formatter() {

		@Override
		public String format(int value) {
			return (getString(R.string.meters, value));
		}
	};

	/**
	 * Label for the single-centimeter wheel: R.string.centimeters formatted with the digit. The
	 * tens wheel gets no labels and shows plain digits.
	 */
	private NumberPicker.Formatter mUnitsFormatter = new NumberPicker.Formatter() {

		@Override
		public String format(int value) {
			return (getString(R.string.centimeters, value));
		}
	};
	
    /**
     * Static label arrays shared by all instances and built once in onCreate; index i labels wheel
     * value i.
     */
    private static String[]              sMDisplayedValues;
	private static String[] sUDisplayedValues;
	private View mDialogView;
	/**
	 * Typed with the imperial dialog's listener interface, but here both callback arguments carry
	 * centimeters. Only createAndShow sets it, and it is not kept in the arguments, so a
	 * re-created dialog has none.
	 */
	private HBLengthInputImperialDialog.OnLengthAmountSetListener mListener;

    /**
     * Index 0 is meters, 1 tens of centimeters and 2 single centimeters; parsing and onClick
     * depend on this order.
     */
    @BindViews({R.id.meters, R.id.tens_cm, R.id.units_cm}) NumberPicker[]                    mNumberPickers;

	public static final HBLengthInputMetricDialog createAndShow(final FragmentManager theFragmentManager,
																  final String theTitle, final String theValue, final HBLengthInputImperialDialog.OnLengthAmountSetListener theLengthAmountListener) {
		Bundle aBundle = new Bundle();
		aBundle.putString(ARG_TITLE, theTitle);
		aBundle.putString(ARG_VALUE, theValue);

		return createAndShow(theFragmentManager, aBundle, theLengthAmountListener);
	}

	private static final HBLengthInputMetricDialog createAndShow(final FragmentManager theFragmentManager,
																   final Bundle theArgumentsBundle, final HBLengthInputImperialDialog.OnLengthAmountSetListener theLengthAmountListener) {
		// create dialog
		final HBLengthInputMetricDialog aResultDialog = new HBLengthInputMetricDialog();

		// UIUtil.dismissAnyPrev receives the same TAG that show then registers this dialog under.
		UIUtil.dismissAnyPrev(theFragmentManager, TAG);
		aResultDialog.mListener = theLengthAmountListener;
		aResultDialog.setArguments(theArgumentsBundle);
		aResultDialog.show(theFragmentManager, TAG);

		return aResultDialog;
	}
	
	@Override
	public void onCreate(final Bundle theSavedInstanceState) {
		super.onCreate(theSavedInstanceState);
        if (sMDisplayedValues == null) {
			sMDisplayedValues = new String[MAX_M + 1];
	        for (int m = 0; m <= MAX_M; m ++) {
	            sMDisplayedValues[m] = mMetersFormatter.format(m);
	        }
        }

        if (sUDisplayedValues == null) {
			sUDisplayedValues = new String[MAX_UNITS_CM + 1];
	        for (int u = 0; u <= MAX_UNITS_CM; u ++) {
	            sUDisplayedValues[u] = mUnitsFormatter.format(u);
	        }
        }
	}

	@Override
	public Dialog onCreateDialog(final Bundle theSavedInstanceState) {
		Bundle aBundle = getArguments();
		LayoutInflater aLayoutInflater = LayoutInflater.from(getActivity());
		AlertDialog.Builder aDialogBuilder = new AlertDialog.Builder(getActivity());

		// get the dialog view
		mDialogView = aLayoutInflater.inflate(R.layout.dialog_length_input_metric, null);
        ButterKnife.bind(this, mDialogView);

		aDialogBuilder.setView(mDialogView);
		aDialogBuilder.setPositiveButton(R.string.done, this);
		aDialogBuilder.setNegativeButton(R.string.cancel, this);

		if (aBundle.containsKey(ARG_TITLE_RES_ID)) {
			aDialogBuilder.setTitle(aBundle.getInt(ARG_TITLE_RES_ID));
		} else {
			aDialogBuilder.setTitle(aBundle.getString(ARG_TITLE));
		}

		return aDialogBuilder.create();
	}
	
	@Override
	public void onActivityCreated(final Bundle theSavedInstanceState) {
		super.onActivityCreated(theSavedInstanceState);

		final String aRecordedLength = getArguments().getString(ARG_VALUE);
		int aMeters = 0;
		int aTensOfCentimeters = 0;
		int aUnitsCentimeters = 0;

		// Strips "cm" and reads the digits right-aligned, from the third-last, second-last and
		// last characters: "175cm" gives 1, 7, 5; "42cm" gives 0, 4, 2; "8" gives 0, 0, 8. A
		// negative start index means that digit is absent, so it stays 0. An empty result, or one
		// longer than three characters, leaves every wheel at 0.
		String aLengthInputWithoutUnitOfMeasure = aRecordedLength.replace("cm", "");

		if (!TextUtils.isEmpty(aLengthInputWithoutUnitOfMeasure)) {
			if (aLengthInputWithoutUnitOfMeasure.length()<=3) {

				int aStartIndex = aLengthInputWithoutUnitOfMeasure.length() - 3;
				// Each substring spans exactly the one character at aStartIndex.
				int aEndIndex = aStartIndex + 1;
				if (aStartIndex<0) {
					aMeters = 0;
				} else {
					aMeters = Integer.parseInt(aLengthInputWithoutUnitOfMeasure.substring(aStartIndex, aEndIndex));
				}

				aStartIndex = aLengthInputWithoutUnitOfMeasure.length() - 2;
				aEndIndex = aStartIndex + 1;
				if (aStartIndex<0) {
					aTensOfCentimeters = 0;
				} else {
					aTensOfCentimeters = Integer.parseInt(aLengthInputWithoutUnitOfMeasure.substring(aStartIndex, aEndIndex));
				}

				aStartIndex = aLengthInputWithoutUnitOfMeasure.length() - 1;
				aEndIndex = aStartIndex + 1;
				if (aStartIndex<0) {
					aUnitsCentimeters = 0;
				} else {
					aUnitsCentimeters = Integer.parseInt(aLengthInputWithoutUnitOfMeasure.substring(aStartIndex, aEndIndex));
				}
			}
		}

		// Blocking descendant focus keeps the wheel's text field from taking focus, so the user
		// scrolls to a value instead of typing it.
		mNumberPickers[0].setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		// The label count must match the range: two meter labels for values 0 and 1.
		mNumberPickers[0].setDisplayedValues(sMDisplayedValues);
		mNumberPickers[0].setFormatter(mMetersFormatter);
		mNumberPickers[0].setMinValue(MIN_M);
		mNumberPickers[0].setMaxValue(MAX_M);
		mNumberPickers[0].setValue(aMeters);

		mNumberPickers[1].setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		mNumberPickers[1].setMinValue(MIN_TENS_CM);
		mNumberPickers[1].setMaxValue(MAX_TENS_CM);
		mNumberPickers[1].setValue(aTensOfCentimeters);

		mNumberPickers[2].setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		mNumberPickers[2].setDisplayedValues(sUDisplayedValues);
		mNumberPickers[2].setFormatter(mUnitsFormatter);
		mNumberPickers[2].setMinValue(MIN_UNITS_CM);
		mNumberPickers[2].setMaxValue(MAX_UNITS_CM);
		mNumberPickers[2].setValue(aUnitsCentimeters);
	}

	@Override
	public void onClick(DialogInterface theDialogInterface, int theWhich) {
		switch (theWhich) {
		// Done needs no explicit dismiss, because AlertDialog button clicks close the dialog on
		// their own.
		case DialogInterface.BUTTON_NEGATIVE:
			dismiss();
			break;
		case DialogInterface.BUTTON_POSITIVE:
			// Joins the three digits as text, so wheels 1, 7, 5 give "175", and 0, 4, 2 give
			// "042", which parses to 42.
			Double aLengthInput = Double.parseDouble("" + mNumberPickers[0].getValue() + mNumberPickers[1].getValue()
					+ mNumberPickers[2].getValue());
			
			if (mListener != null) {
				// Both arguments are the whole centimeter count, one formatted through
				// R.string.centimeters and one passed as the number itself.
				mListener.onLengthAmountSet(getString(R.string.centimeters, aLengthInput.intValue()),
						aLengthInput.intValue());
			}
			
			break;
		}
	}
}
