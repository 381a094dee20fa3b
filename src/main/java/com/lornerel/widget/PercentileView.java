/*
 * Compound view that shows where a weight or length falls among percentiles, as a progress bar and
 * a label such as 42nd%. It inflates its own layout as children and binds the bar and label once
 * inflation finishes. setPercentile gets the value from PercentileUtil, picks the bar colour by
 * entry type and hides the view when no percentile is available.
 */
package com.lornerel.widget;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lornerel.R;
import com.lornerel.dao.Baby;
import com.lornerel.model.EntryType;
import com.lornerel.util.PercentileUtil;
import com.lornerel.util.UnitConversionUtil;

import java.util.Date;

public class PercentileView extends RelativeLayout {
  @BindView(R.id.progress)
  public ProgressBar mProgressBar;

  @BindView(R.id.value)
  public TextView mValue;

  public PercentileView(Context context) {
    super(context);
    init(context);
  }

  public PercentileView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public PercentileView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  private void init(Context context) {
    LayoutInflater inflater = LayoutInflater.from(context);
    // attachToRoot true makes the layout's views children of this RelativeLayout, so the bound ids
    // are found under this view.
    inflater.inflate(R.layout.percentile_view, this, true);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    // Binding waits for onFinishInflate so the fields are set only after the view's children
    // exist.
    ButterKnife.bind(this);
  }

  /**
   * @param entryType - The entry type to calculate the percentile for (weight or length).
   * @param baby - The baby whose percentile should be calculated.
   * @param babyDate - The date of the entry.
   * @param value - The metric weight or length value.
   */
  public void setPercentile(EntryType entryType, Baby baby, Date babyDate, Double value) {

    int percentile;

    switch (entryType) {
      case WEIGHT:
        // The value goes through toKilograms before the weight lookup; length is passed on as
        // given.
        percentile = PercentileUtil.calcWeightPercentile(
            baby,
            babyDate,
            UnitConversionUtil.toKilograms(value));
        mProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_teal));
        break;

      case LENGTH:
        percentile = PercentileUtil.calcLengthPercentile(baby, babyDate, value);
        mProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_yellow));
        break;
      default:
        throw new IllegalStateException("Unsupported entry type, " + entryType);
    }

    mProgressBar.setProgress(percentile);
    // A percentile of -1 hides the view; the progress and text are still set.
    setVisibility(percentile == -1 ? View.INVISIBLE : View.VISIBLE);
    // For example, 42 is shown as 42, a superscript "nd" and "%".
    mValue.setText(Html.fromHtml(percentile+"<sup>"+ordinalSuffix(percentile)+"</sup>%"));
  }

  private static String ordinalSuffix(int number) {
    // Suffix comes from the last two digits: 11 to 13 (also 111, 112, 113) take th, otherwise the
    // last digit picks st, nd or rd, so 23 gives rd and 101 gives st.
    int lastTwo = Math.abs(number) % 100;
    if (lastTwo >= 11 && lastTwo <= 13) {
      return "th";
    }
    switch (lastTwo % 10) {
      case 1:
        return "st";
      case 2:
        return "nd";
      case 3:
        return "rd";
      default:
        return "th";
    }
  }
}
