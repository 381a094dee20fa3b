/*
 * Shows a three-wheel picker dialog for an amount in ounces with two decimal places, from 0.00 to
 * 33.99, and reports the choice through a listener. createAndShow puts the title and starting
 * value in the arguments and the listener in a field. onCreate builds the shared digit labels, and
 * onCreateDialog inflates and binds the pickers. onActivityCreated parses the starting value into
 * the wheels, and onClick joins the three digits back into a number for the listener.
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

public class HBPumpingAmountImperialDialog extends DialogFragment implements DialogInterface.OnClickListener {

  public static final String TAG = HBPumpingAmountImperialDialog.class.getName();

  private final static String ARG_VALUE = TAG + ".value";

  private final static String ARG_TITLE = TAG + ".title";

  private final static String ARG_TITLE_RES_ID = TAG + ".title_res";

  /**
   * Bounds of the three wheels: whole ounces run from 0 to 33, and the tenths and hundredths each
   * run from 0 to 9.
   */
  private final static int MIN_INTEGER_OZ = 0;

  private final static int MIN_F_DECIMAL_OZ = 0;

  private final static int MIN_S_DECIMAL_OZ = 0;

  private final static int MAX_INTEGER_OZ = 33;

  private final static int MAX_F_DECIMAL_OZ = 9;

  private final static int MAX_S_DECIMAL_OZ = 9;

  /**
   * Label arrays for the tenths and hundredths wheels, built once in onCreate and then shared by
   * every instance of this dialog; their length of ten matches the 0 to 9 range of each wheel.
   */
  private static String[] sFOzDisplayedValues;

  private static String[] sSOzDisplayedValues;

  @BindViews({
      R.id.integer_oz,
      R.id.first_decimal_oz,
      R.id.second_decimal_oz
  })
  NumberPicker[] mNumberPickers;

  private View mDialogView;

  /**
   * Labels a tenths digit with a leading point, so 2 shows as ".2".
   */
  private NumberPicker.Formatter mFDecimalFormatter = new NumberPicker.Formatter() {
    @Override
    public String format(final int i) {
      return "." + i;
    }
  };

  /**
   * Labels a hundredths digit through the ounces string resource; getString needs the fragment
   * attached, which holds when onCreate calls it.
   */
  private NumberPicker.Formatter mSDecimalFormatter = new NumberPicker.Formatter() {
    @Override
    public String format(final int i) {
      return getString(R.string.ounces, i);
    }
  };

  /**
   * Held only in this field and not in the arguments, so only createAndShow sets it; onClick skips
   * the callback when it is null.
   */
  private HBFeedingAmountImperialDialog.OnFeedingAmountSetListener mListener;

  public static final HBPumpingAmountImperialDialog createAndShow(final FragmentManager fm,
      final String title, final String baseValue,
      final HBFeedingAmountImperialDialog.OnFeedingAmountSetListener listener) {
    final Bundle args = new Bundle();
    args.putString(ARG_TITLE, title);
    args.putString(ARG_VALUE, baseValue);

    return createAndShow(fm, args, listener);
  }

  /**
   * Dismisses any dialog already shown under the same tag before showing this one. The listener is
   * assigned before show, so it is in place before any button press.
   */
  private static final HBPumpingAmountImperialDialog createAndShow(final FragmentManager fm,
      final Bundle args, final HBFeedingAmountImperialDialog.OnFeedingAmountSetListener listener) {
    final HBPumpingAmountImperialDialog fragment = new HBPumpingAmountImperialDialog();
    final String tag = TAG;
    UIUtil.dismissAnyPrev(fm, tag);

    fragment.mListener = listener;

    fragment.setArguments(args);
    fragment.show(fm, tag);

    return fragment;
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (sFOzDisplayedValues == null) {
      sFOzDisplayedValues = new String[MAX_F_DECIMAL_OZ + 1];

      for (int i = 0; i <= MAX_F_DECIMAL_OZ; i++) {
        sFOzDisplayedValues[i] = mFDecimalFormatter.format(i);
      }
    }

    if (sSOzDisplayedValues == null) {
      sSOzDisplayedValues = new String[MAX_S_DECIMAL_OZ + 1];

      for (int i = 0; i <= MAX_S_DECIMAL_OZ; i++) {
        sSOzDisplayedValues[i] = mSDecimalFormatter.format(i);
      }
    }
  }

  @Override
  public Dialog onCreateDialog(final Bundle savedInstanceState) {
    final Bundle args = getArguments();
    final LayoutInflater inflater = LayoutInflater.from(getActivity());
    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

    // The view is inflated without a parent because the AlertDialog holds it. Binding right after
    // fills mNumberPickers in the order whole, tenths, hundredths, which the index-based code
    // below relies on.
    mDialogView = inflater.inflate(R.layout.dialog_feeding_input_imperial, null);

    ButterKnife.bind(this, mDialogView);

    builder.setView(mDialogView);
    builder.setPositiveButton(R.string.done, this);
    builder.setNegativeButton(R.string.cancel, this);

    // A title resource id takes precedence over a title string; createAndShow only puts the
    // string.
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
    // Strips the unit, so a value such as "4.25oz" becomes "4.25".
    final String base = args.getString(ARG_VALUE)
        .replace("oz", "");
    int firstNumberPicker = MIN_INTEGER_OZ;
    int secondNumberPicker = MIN_F_DECIMAL_OZ;
    int thirdNumberPicker = MIN_S_DECIMAL_OZ;

    // Values of up to five characters, such as "33.99", are split at the point: "4.25" sets the
    // wheels to 4, 2 and 5. An empty value leaves every wheel at zero.
    if (!TextUtils.isEmpty(base) && base.length() <= 5) {
      final String[] digits = base.split("\\.");

      firstNumberPicker = Integer.parseInt(digits[0]);
      secondNumberPicker = Integer.parseInt(String.valueOf(digits[1].charAt(0)));
      thirdNumberPicker = Integer.parseInt(String.valueOf(digits[1].charAt(1)));
    }

    // Blocking descendant focus keeps the picker's text field from taking focus, so the value
    // changes only by scrolling.
    mNumberPickers[0].setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    mNumberPickers[0].setMinValue(MIN_INTEGER_OZ);
    mNumberPickers[0].setMaxValue(MAX_INTEGER_OZ);
    mNumberPickers[0].setValue(firstNumberPicker);

    mNumberPickers[1].setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    // Once displayed values are set, NumberPicker shows those labels instead of the formatter
    // output; here both produce the same text.
    mNumberPickers[1].setDisplayedValues(sFOzDisplayedValues);
    mNumberPickers[1].setFormatter(mFDecimalFormatter);
    mNumberPickers[1].setMinValue(MIN_F_DECIMAL_OZ);
    mNumberPickers[1].setMaxValue(MAX_F_DECIMAL_OZ);
    mNumberPickers[1].setValue(secondNumberPicker);

    mNumberPickers[2].setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    mNumberPickers[2].setDisplayedValues(sSOzDisplayedValues);
    mNumberPickers[2].setFormatter(mSDecimalFormatter);
    mNumberPickers[2].setMinValue(MIN_S_DECIMAL_OZ);
    mNumberPickers[2].setMaxValue(MAX_S_DECIMAL_OZ);
    mNumberPickers[2].setValue(thirdNumberPicker);
  }

  @Override
  public void onClick(final DialogInterface dialogInterface, final int which) {
    switch (which) {
      case DialogInterface.BUTTON_POSITIVE:
        final StringBuilder sb = new StringBuilder();
        // Digits are joined as whole, point, tenths, hundredths: wheels 4, 2 and 5 give "4.25",
        // which parses to 4.25 ounces.
        sb.append(mNumberPickers[0].getValue());
        sb.append(".").append(mNumberPickers[1].getValue());
        sb.append(mNumberPickers[2].getValue());
        double ouncesToSend = Double.parseDouble(sb.toString());

        if (mListener != null) {
          // The listener gets the result of extractOz on the ounce amount, plus the same amount
          // converted from imperial to metric.
          mListener.onFeedingAmountSet(UnitConversionUtil.extractOz(ouncesToSend),
              (UnitConversionUtil.convertWeight(ouncesToSend, true,
                  UnitOfMeasure.imperial, UnitOfMeasure.metric)));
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

}
