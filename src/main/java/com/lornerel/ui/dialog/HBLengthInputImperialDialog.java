/*
 * Shows a three-wheel picker for a length in inches, with one wheel each for tens, units and the
 * first decimal digit, and reports the picked value to a listener. createAndShow stores the title
 * and current value as fragment arguments and keeps the listener on the instance. onCreate fills
 * the shared decimal labels, and onCreateDialog builds the AlertDialog and binds the pickers.
 * onActivityCreated then parses the stored value into those pickers, so it depends on both earlier
 * steps. Pressing Done joins the digits back into a number and passes the inches text and its
 * metric conversion to the listener.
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
 * Custom length input picker dialog.
 *
 */
public class HBLengthInputImperialDialog extends DialogFragment implements DialogInterface.OnClickListener {
	
	/**
	 * Serves as the fragment tag and as the prefix of every argument key.
	 */
	public static final String TAG = HBLengthInputImperialDialog.class.getName();
	
	private static final String 									ARG_TITLE					= TAG + ".title";
	private static final String ARG_VALUE = TAG + ".value";
	/**
	 * When present, this integer title resource is used in onCreateDialog instead of the ARG_TITLE
	 * string.
	 */
	private static final String ARG_TITLE_RES_ID				= TAG + ".title_res";

	/**
	 * Each wheel holds one decimal digit, so every range is 0 to 9 and the wheels together span
	 * 0.0 to 99.9 inches.
	 */
	private static final int MIN_TENS_IN = 0;
	private static final int MIN_UNITS_IN = 0;
	private static final int MIN_F_DECIMAL_IN = 0;

	private static final int MAX_TENS_IN = 9;
	private static final int MAX_UNITS_IN = 9;
	private static final int MAX_F_DECIMAL_IN = 9;

	/**
	 * Labels the decimal wheel: a value of 5 becomes "." followed by the R.string.inches text
	 * formatted with 5.
	 */
	private NumberPicker.Formatter mFDecimalFormatter = new NumberPicker.Formatter() {

		@Override
		public String format(int value) {
			return "." + getString(R.string.inches, value);
		}
	};

    /**
     * Static, so the first instance's onCreate builds the decimal labels and later instances reuse
     * them; index i holds the label for wheel value i.
     */
    private static String[]              sFDisplayedValues;
	private View mDialogView;
	private OnLengthAmountSetListener mListener;

    /**
     * Index 0 is the tens wheel, 1 the units wheel and 2 the first-decimal wheel;
     * onActivityCreated and onClick rely on that order.
     */
    @BindViews({R.id.tens_in, R.id.units_in, R.id.first_decimal_in}) NumberPicker[]                    mNumberPickers;

	public static final HBLengthInputImperialDialog createAndShow(final FragmentManager theFragmentManager,
			final String theTitle, final String theValue, final OnLengthAmountSetListener theLengthAmountListener) {
		Bundle aBundle = new Bundle();
		aBundle.putString(ARG_TITLE, theTitle);
		aBundle.putString(ARG_VALUE, theValue);

		return createAndShow(theFragmentManager, aBundle, theLengthAmountListener);
	}

	private static final HBLengthInputImperialDialog createAndShow(final FragmentManager theFragmentManager,
			final Bundle theArgumentsBundle, final OnLengthAmountSetListener theLengthAmountListener) {
		// create dialog
		final HBLengthInputImperialDialog aResultDialog = new HBLengthInputImperialDialog();

		// UIUtil.dismissAnyPrev receives the same TAG that show then registers this dialog under.
		UIUtil.dismissAnyPrev(theFragmentManager, TAG);
		// The listener lives only on this instance and is not part of the arguments bundle.
		aResultDialog.mListener = theLengthAmountListener;
		aResultDialog.setArguments(theArgumentsBundle);
		aResultDialog.show(theFragmentManager, TAG);

		return aResultDialog;
	}

	@Override
	public void onCreate(final Bundle theSavedInstanceState) {
		super.onCreate(theSavedInstanceState);
        if (sFDisplayedValues == null) {
			sFDisplayedValues = new String[MAX_F_DECIMAL_IN + 1];
			for (int i = 0; i <= MAX_F_DECIMAL_IN; i++) {
				sFDisplayedValues[i] = mFDecimalFormatter.format(i);
			}
		}
	}

	@Override
	public Dialog onCreateDialog(final Bundle theSavedInstanceState) {
		Bundle aBundle = getArguments();
		LayoutInflater aLayoutInflater = LayoutInflater.from(getActivity());
		AlertDialog.Builder aDialogBuilder = new AlertDialog.Builder(getActivity());

		// get the dialog view
		mDialogView = aLayoutInflater.inflate(R.layout.dialog_length_input_imperial, null);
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
		int aTensIn = 0;
		int aUnitsIn = 0;
		int aFirstDecimalPlaceIn = 0;

		// Strips "in" and splits on the dot: "12.5in" gives tens 1, units 2 and decimal 5, while
		// "7.3in" gives units 7 and decimal 3. An empty result, or one longer than four
		// characters, leaves all three wheels at 0.
		String aLengthInputWithoutUnitOfMeasure = aRecordedLength.replace("in", "");

		if (!TextUtils.isEmpty(aLengthInputWithoutUnitOfMeasure)) {
			if (aLengthInputWithoutUnitOfMeasure.length()<=4) {
				final String[] aStrHolder = aLengthInputWithoutUnitOfMeasure.split("\\.");

				// A two-character whole part fills both tens and units; any other length
				// contributes only its first character, as the units digit.
				if (aStrHolder[0].length()==2) {
					aTensIn = Integer.parseInt(String.valueOf(aStrHolder[0].charAt(0)));
					aUnitsIn = Integer.parseInt(String.valueOf(aStrHolder[0].charAt(1)));
				} else {
					aUnitsIn = Integer.parseInt(String.valueOf(aStrHolder[0].charAt(0)));
				}
				aFirstDecimalPlaceIn = Integer.parseInt(String.valueOf(aStrHolder[1].charAt(0)));
			}

		}

		// Blocking descendant focus stops the wheel's text field from taking focus, so the user
		// scrolls to a value instead of typing it.
		mNumberPickers[0].setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		mNumberPickers[0].setMinValue(MIN_TENS_IN);
		mNumberPickers[0].setMaxValue(MAX_TENS_IN);
		mNumberPickers[0].setValue(aTensIn);

		mNumberPickers[1].setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		mNumberPickers[1].setMinValue(MIN_UNITS_IN);
		mNumberPickers[1].setMaxValue(MAX_UNITS_IN);
		mNumberPickers[1].setValue(aUnitsIn);

		mNumberPickers[2].setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		// Displayed values are indexed from the minimum value, so the ten labels map to wheel
		// values 0 to 9.
		mNumberPickers[2].setDisplayedValues(sFDisplayedValues);
		mNumberPickers[2].setFormatter(mFDecimalFormatter);
		mNumberPickers[2].setMinValue(MIN_F_DECIMAL_IN);
		mNumberPickers[2].setMaxValue(MAX_F_DECIMAL_IN);
		mNumberPickers[2].setValue(aFirstDecimalPlaceIn);
	}

	@Override
	public void onClick(DialogInterface theDialogInterface, int theWhich) {
		switch (theWhich) {
		case DialogInterface.BUTTON_NEGATIVE:
			dismiss();
			break;
		case DialogInterface.BUTTON_POSITIVE:
			// Joining the digits rebuilds the decimal text: wheels 0, 7 and 3 give "07.3", which
			// parses to 7.3.
			StringBuilder aLengthInputBuilder = new StringBuilder();
			aLengthInputBuilder.append(mNumberPickers[0].getValue());
			aLengthInputBuilder.append(mNumberPickers[1].getValue());
			final int aFirstDecimalPlaceIn = mNumberPickers[2].getValue();
			aLengthInputBuilder.append(".").append(aFirstDecimalPlaceIn);

			final double aLengthInput = Double.parseDouble(aLengthInputBuilder.toString());
			
			// mListener is null after the framework re-creates the dialog; otherwise it receives the
			// inches text and the metric value from convertLength.
			if (mListener != null) {
				mListener.onLengthAmountSet(getString(R.string.inches, aLengthInput),
						UnitConversionUtil.convertLength(aLengthInput, UnitOfMeasure.imperial, UnitOfMeasure.metric));
			}
			
			break;
		}
	}
	
	/**
	 * Callback shared by both length dialogs: the metric dialog uses this interface too.
	 * theLengthInput is display text and theMetricLength is the numeric metric value.
	 */
	public interface OnLengthAmountSetListener {
		
		public void onLengthAmountSet(String theLengthInput, double theMetricLength);
	}
}
