/*
 * Shows a three-wheel picker dialog for a whole number of milliliters from 0 to 999 and reports
 * the choice through a listener. createAndShow puts the title and starting value in the arguments
 * and the listener in a field. onCreate builds the shared labels for the units wheel, and
 * onCreateDialog inflates and binds the hundreds, tens and units pickers. onActivityCreated
 * spreads the starting digits over the wheels, and onClick joins them back into a number.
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

public class HBPumpingAmountMetricDialog extends DialogFragment implements DialogInterface.OnClickListener {

  public static final String TAG = HBPumpingAmountMetricDialog.class.getName();

  private final static String ARG_VALUE = TAG + ".value";

  private final static String ARG_TITLE = TAG + ".title";

  private final static String ARG_TITLE_RES_ID = TAG + ".title_res";

  /**
   * Each wheel holds one decimal digit, from 0 to 9.
   */
  private final static int MIN_HUNDREDS_ML = 0;

  private final static int MIN_TENS_ML = 0;

  private final static int MIN_UNITS_ML = 0;

  private final static int MAX_HUNDREDS_ML = 9;

  private final static int MAX_TENS_ML = 9;

  private final static int MAX_UNITS_ML = 9;

  /**
   * Labels for the units wheel, built once and shared by all instances. The length comes from
   * MAX_HUNDREDS_ML, but it equals the ten values of the units wheel because every maximum is 9.
   */
  private static String[] sMLDisplayedValues;

  @BindViews({
      R.id.hundreds_ml,
      R.id.tens_ml,
      R.id.units_ml
  })
  NumberPicker[] mNumberPickers;

  private View mDialogView;

  /**
   * Set only by createAndShow and not kept in the arguments; onClick checks it for null.
   */
  private HBFeedingAmountImperialDialog.OnFeedingAmountSetListener mListener;

  /**
   * Formats a units digit through the milliliters string resource.
   */
  private NumberPicker.Formatter mUnitsFormatter = new NumberPicker.Formatter() {
    @Override
    public String format(final int i) {
      return getString(R.string.milliliters, i);
    }
  };

  public static final HBPumpingAmountMetricDialog createAndShow(final FragmentManager fm, final String title, final String baseValue, final HBFeedingAmountImperialDialog.OnFeedingAmountSetListener listener) {
    final Bundle args = new Bundle();
    args.putString(ARG_TITLE,title);
    args.putString(ARG_VALUE,baseValue);

    return createAndShow(fm,args,listener);
  }

  /**
   * Closes any dialog shown under the same tag first, and assigns the listener before show.
   */
  private static final HBPumpingAmountMetricDialog createAndShow(final FragmentManager fm,
      final Bundle args, HBFeedingAmountImperialDialog.OnFeedingAmountSetListener listener) {
    final HBPumpingAmountMetricDialog fragment = new HBPumpingAmountMetricDialog();

    final String tag = TAG;
    UIUtil.dismissAnyPrev(fm,tag);

    fragment.mListener = listener;

    fragment.setArguments(args);
    fragment.show(fm,tag);

    return fragment;
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if(sMLDisplayedValues == null) {
      sMLDisplayedValues = new String[MAX_HUNDREDS_ML + 1];

      for(int i = 0; i <= MAX_HUNDREDS_ML; i++) {
        sMLDisplayedValues[i] = mUnitsFormatter.format(i);
      }
    }
  }

  @Override
  public Dialog onCreateDialog(final Bundle savedInstanceState) {
    final Bundle args = getArguments();
    final LayoutInflater inflater = LayoutInflater.from(getActivity());
    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

    // Binding fills mNumberPickers in the order hundreds, tens, units; the index-based code below
    // depends on that order.
    mDialogView = inflater.inflate(R.layout.dialog_feeding_input_metric, null);

    ButterKnife.bind(this, mDialogView);

    builder.setView(mDialogView);
    builder.setPositiveButton(R.string.done,this);
    builder.setNegativeButton(R.string.cancel,this);

    if(args.containsKey(ARG_TITLE_RES_ID)) {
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
    // Removes the unit, so "120ml" becomes "120".
    final String base = args.getString(ARG_VALUE).replace("ml", "");

    int firstNumberPicker = MIN_HUNDREDS_ML;
    int secondNumberPicker = MIN_TENS_ML;
    int thirdNumberPicker = MIN_UNITS_ML;

    // Digits are read right-aligned from the end of the string, and any position before its start
    // gives 0: "120" fills 1, 2, 0, while "45" fills 0, 4, 5. Strings longer than three characters
    // leave every wheel at zero.
    if(!TextUtils.isEmpty(base) && base.length() <= 3) {
      int index = base.length() - 3;

      firstNumberPicker = index < 0 ? 0 : Integer.parseInt(base.substring(index,index + 1));

      index = base.length() - 2;

      secondNumberPicker = index < 0 ? 0 : Integer.parseInt(base.substring(index,index + 1));

      index = base.length() - 1;

      thirdNumberPicker = index < 0 ? 0 : Integer.parseInt(base.substring(index,index + 1));
    }

    // Blocking descendant focus stops the text field inside each picker from taking focus, so
    // values change only by scrolling.
    mNumberPickers[0].setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    mNumberPickers[0].setMinValue(MIN_HUNDREDS_ML);
    mNumberPickers[0].setMaxValue(MAX_HUNDREDS_ML);
    mNumberPickers[0].setValue(firstNumberPicker);

    mNumberPickers[1].setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    mNumberPickers[1].setMinValue(MIN_TENS_ML);
    mNumberPickers[1].setMaxValue(MAX_TENS_ML);
    mNumberPickers[1].setValue(secondNumberPicker);

    mNumberPickers[2].setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    // Only the units wheel carries the unit label; the displayed values take precedence over the
    // formatter.
    mNumberPickers[2].setDisplayedValues(sMLDisplayedValues);
    mNumberPickers[2].setFormatter(mUnitsFormatter);
    mNumberPickers[2].setMinValue(MIN_UNITS_ML);
    mNumberPickers[2].setMaxValue(MAX_UNITS_ML);
    mNumberPickers[2].setValue(thirdNumberPicker);
  }

  @Override
  public void onClick(final DialogInterface dialogInterface, final int which) {
    switch(which) {
      case Dialog.BUTTON_POSITIVE:
        final StringBuilder sb = new StringBuilder();
        // Concatenating the digits gives the amount directly: 0, 4 and 5 make "045", which parses
        // to 45.0.
        sb
            .append(mNumberPickers[0].getValue())
            .append(mNumberPickers[1].getValue())
            .append(mNumberPickers[2].getValue());
        final double metricFeeding = Double.parseDouble(sb.toString());

        if (mListener != null) {
          // The listener receives the formatted text and the raw milliliter number, with no
          // conversion.
          mListener.onFeedingAmountSet(UnitConversionUtil.formatMetricFeeding(metricFeeding), metricFeeding);
        }
        break;
      case Dialog.BUTTON_NEGATIVE:
        dismiss();
        break;
    }
  }

}
