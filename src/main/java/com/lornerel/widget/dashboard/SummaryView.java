/*
 * Shows a collapsible dashboard card that sums up one day of a baby's feedings, sleeps, diapers,
 * weight, pumping and length. A caller hands in a summary entry through setSummaryEntry, and
 * update then fills every label from it. Rows for the most recent event of each kind are shown
 * only when the shown day is today. The header listener flips the entry's expanded flag, saves
 * that choice in preferences under SUMMARY and then posts a toggle event. Both the header listener
 * and update use that flag to attach or detach the summary container, so the two stay in step.
 */
package com.lornerel.widget.dashboard;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import com.lornerel.HBPreferences;
import com.lornerel.R;
import com.lornerel.dao.Baby;
import com.lornerel.dao.Diaper;
import com.lornerel.dao.Feeding;
import com.lornerel.dao.Length;
import com.lornerel.dao.Pumping;
import com.lornerel.dao.Sleep;
import com.lornerel.dao.Weight;
import com.lornerel.databinding.ViewSummaryBinding;
import com.lornerel.event.HBEventBus;
import com.lornerel.event.system.dashboard.OnSectionHeaderToggle;
import com.lornerel.model.UnitOfMeasure;
import com.lornerel.ui.DashboardFragment;
import com.lornerel.ui.MainActivity;
import com.lornerel.ui.SecondaryActivity;
import com.lornerel.util.DateUtil;
import com.lornerel.util.UnitConversionUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class SummaryView extends LinearLayout
{
  /**
   * Key stored in the preferences' collapsed-section set while this card is collapsed, and removed
   * again when it is expanded.
   */
  public static final String SUMMARY                         = "SUMMARY";

  // UI section
  private ViewSummaryBinding mBinding;

  /**
   * Entry supplied by setSummaryEntry and read on every update. Its expanded flag is shared state
   * that the header listener changes, so a header click relies on an entry having been set first.
   */
  private DashboardFragment.DashboardData.SummaryEntry mSummaryEntry;

  private View.OnClickListener mHeaderClickListener = new View.OnClickListener()
  {
    @Override
    public void onClick(View v)
    {
      // One editor collects the collapsed-section change, and the apply call below writes it after
      // the branch.
      final HBPreferences.Editor editor = HBPreferences.Editor.edit();
      if(SummaryView.this.mSummaryEntry.isExpanded())
      {
        SummaryView.this.mSummaryEntry.setExpanded(false);

        editor.addCollapsedSection(SUMMARY);

        // Collapsing removes the container from this layout rather than hiding it, so only the
        // header stays as a child.
        SummaryView.this.removeView(SummaryView.this.mBinding.summaryContainer);
        SummaryView.this.mBinding.toggleBtn.setImageResource(R.drawable.ic_arrow_down);
      }
      else
      {
        SummaryView.this.mSummaryEntry.setExpanded(true);

        // addView appends, so the container is placed after the header that init inflated.
        SummaryView.this.addView(SummaryView.this.mBinding.summaryContainer);
        editor.removeCollapsedSection(SUMMARY);
        SummaryView.this.mBinding.toggleBtn.setImageResource(R.drawable.ic_arrow_up);
      }

      editor.apply();
      // The event is posted after the preference is applied, so a listener that reads preferences
      // already sees the new state.
      HBEventBus.getInstance().post(new OnSectionHeaderToggle());
    }
  };

  // The numbers passed to makeIntent select the add screen to open
  private View.OnClickListener mAddFeedingClickListener = new View.OnClickListener()
  {
    public void onClick(View v)
    {
      getContext().startActivity(SecondaryActivity.makeIntent(v.getContext(), MainActivity.SECTION_FEEDING));
    }
  };

  private View.OnClickListener mAddSleepClickListener = new View.OnClickListener()
  {
    public void onClick(View v)
    {
      getContext().startActivity(SecondaryActivity.makeIntent(v.getContext(), MainActivity.SECTION_SLEEP));
    }
  };

  private View.OnClickListener mAddDiaperClickListener = new View.OnClickListener()
  {
    public void onClick(View v)
    {
      getContext().startActivity(SecondaryActivity.makeIntent(v.getContext(), MainActivity.SECTION_DIAPER));
    }
  };

  private View.OnClickListener mAddWeightClickListener = new View.OnClickListener()
  {
    public void onClick(View v)
    {
      getContext().startActivity(SecondaryActivity.makeIntent(v.getContext(), MainActivity.SECTION_WEIGHT));
    }
  };

  private View.OnClickListener mAddPumpingClickListener = new View.OnClickListener()
  {
    public void onClick(View v)
    {
      getContext().startActivity(SecondaryActivity.makeIntent(v.getContext(), MainActivity.SECTION_PUMPING));
    }
  };

  private View.OnClickListener mAddLengthClickListener = new View.OnClickListener()
  {
    public void onClick(View v)
    {
      getContext().startActivity(SecondaryActivity.makeIntent(v.getContext(), MainActivity.SECTION_LENGTH));
    }
  };

  /**
   * Every constructor ends in init, so the binding and click listeners exist however the view is
   * created, whether from code or from XML.
   */
  public SummaryView(Context context)
  {
    super(context);
    init(context);
  }

  public SummaryView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    init(context);
  }

  public SummaryView(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  public SummaryView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
  {
    super(context, attrs, defStyleAttr, defStyleRes);
    init(context);
  }

  private void init(Context context)
  {
    setOrientation(VERTICAL);

    LayoutInflater inflater = LayoutInflater.from(context);

    // With attachToParent true, the inflated layout's views become children of this vertical
    // layout, and mBinding keeps references to them for update and the listeners.
    mBinding = DataBindingUtil.inflate(inflater, R.layout.view_summary, this, true);
    mBinding.header.setOnClickListener(mHeaderClickListener);

    mBinding.addSleepBtn.setOnClickListener(mAddSleepClickListener);

    mBinding.addDiaperBtn.setOnClickListener(mAddDiaperClickListener);

    mBinding.addLengthBtn.setOnClickListener(mAddLengthClickListener);

    mBinding.addWeightBtn.setOnClickListener(mAddWeightClickListener);

    mBinding.addFeedingBtn.setOnClickListener(mAddFeedingClickListener);

    mBinding.addPumpingBtn.setOnClickListener(mAddPumpingClickListener);
  }

  // UI methods
  private void update()
  {
    // Guard so that update does nothing while no binding exists.
    if(mBinding == null)
    {
      return;
    }

    String notAvailableText = getContext().getString(R.string.card_empty);
    Baby baby = mSummaryEntry.getBaby();
    Calendar yestCal = Calendar.getInstance();
    Date shownDate = mSummaryEntry.getShowingDate();
    UnitOfMeasure uom = HBPreferences.INSTANCE.getPreferredUnit();
    // Worked out once here and then used for each recent-event block below to decide between
    // showing and hiding it.
    boolean isInToday = DateUtils.isToday(mSummaryEntry.getShowingDate().getTime());

    // Calendar.add steps back across month and year ends, so on the first of a month this gives
    // the last day of the month before. getDay then normalises it, and equals can only match a
    // shownDate that has the same normalised form.
    yestCal.add(Calendar.DAY_OF_YEAR, -1);
    Date yestDate = DateUtil.getDay(yestCal.getTime());

    // Init Date and age
    StringBuilder sB = new StringBuilder();
    // Header label: "today", then "yesterday", otherwise a short locale date. The
    // birth-to-shown-date age is then appended after a dash.
    if(DateUtils.isToday(shownDate.getTime()))
    {
      sB.append(getContext().getString(R.string.today));
    }
    else if(yestDate.equals(shownDate))
    {
      sB.append(getContext().getString(R.string.yesterday));
    }
    else
    {
      sB.append(SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT).format(shownDate));
    }

    sB.append(" - ").append(DateUtil.formatElapsedDays(baby.getBirthDate(), shownDate));
    mBinding.headerText.setText(sB);

    // Init feedings
    mBinding.totalNumFeedingsLb.setText(String.valueOf(mSummaryEntry.getNumFeedings()));
    double totalFeedingAmount = mSummaryEntry.getTotalFeedAmount();
    long totalFeedingTime = mSummaryEntry.getTotalFeedDuration();
    // Three cases. If the amount is 0 and the duration is above 0, the duration total is shown;
    // for example, amount 0 and duration 1200 shows the formatted 1200. If the amount is above 0,
    // the amount is shown in the preferred unit. If both are 0, the not-available text is shown.
    if(totalFeedingAmount == 0 && totalFeedingTime > 0)
    {
      // only time is known
      mBinding.totalAmountFeedingLb.setText(getContext().getString(R.string.x_total, DateUtil.formatElapsedSeconds(totalFeedingTime, DateUtil.SHORT)));
    }
    else
    {
      // Metric amounts go through formatMetricFeeding, and any other unit goes through extractOz.
      mBinding.totalAmountFeedingLb.setText(totalFeedingAmount > 0 ?
                                            getContext().getString(R.string.x_total, (uom == UnitOfMeasure.metric ?
                                                                                      UnitConversionUtil.formatMetricFeeding(totalFeedingAmount) :
                                                                                      UnitConversionUtil.extractOz(totalFeedingAmount)))
                                                                                      : notAvailableText);
    }

    if(isInToday)
    {
      // now show the last feeding
      Feeding lastFeeding = mSummaryEntry.getLastFeeding();

      if(lastFeeding == null)
      {
        mBinding.lastFedLb.setText(notAvailableText);
        mBinding.feedingTypeLbl.setVisibility(View.GONE);
      }
      else
      {
        // The feeding source is checked first, and the feeding method is read only when the source
        // is empty. So a bottle method with a known source never reaches the second switch.
        if(!TextUtils.isEmpty(lastFeeding.getFeedingSource()))
        {
          mBinding.feedingTypeLbl.setVisibility(View.VISIBLE);

          switch (lastFeeding.getFeedingSource())
          {
            // All three bottle-like sources share the badge "B", while single-side sources show
            // their first letter.
            case "Bottle":
            case "Breastmilk":
            case "Formula":
              mBinding.feedingTypeLbl.setText(String.valueOf("Bottle".charAt(0)));
              break;
            case "Left":
              mBinding.feedingTypeLbl.setText(String.valueOf("Left".charAt(0)));
              break;
            case "Right":
              mBinding.feedingTypeLbl.setText(String.valueOf("Right".charAt(0)));
              break;
            // When both sides were used, the badge shows only the ending side.
            case "Both_Ending_Left":
              mBinding.feedingTypeLbl.setText("L");
              break;
            case "Both_Ending_Right":
              mBinding.feedingTypeLbl.setText("R");
              break;
            // For an unrecognised source the badge is hidden, though it was made visible just
            // above.
            default:
              mBinding.feedingTypeLbl.setVisibility(GONE);
              break;
          }
        }
        else if(!TextUtils.isEmpty(lastFeeding.getFeedingMethod()))
        {
          switch (lastFeeding.getFeedingMethod())
          {
            case "Bottle":
              mBinding.feedingTypeLbl.setVisibility(View.VISIBLE);
              mBinding.feedingTypeLbl.setText(String.valueOf("Bottle".charAt(0)));
              break;
            default:
              mBinding.feedingTypeLbl.setVisibility(GONE);
              break;
          }
        }
        else
        {
          mBinding.feedingTypeLbl.setVisibility(GONE);
        }

        // Seconds from the feeding start until now. Anything up to 60 seconds reads as "now"; for
        // example, 45 seconds shows "now" and 90 seconds shows the formatted elapsed time.
        int lastFeedingTime = DateUtil.countSeconds(lastFeeding.getStartTime(), DateUtil.now());
        mBinding.lastFedLb.setText(lastFeedingTime <= TimeUnit.MINUTES.toSeconds(1) ?
                                   getContext().getString(R.string.now) :
                                   DateUtil.formatElapsedSeconds(lastFeedingTime, DateUtil.SHORT));
      }

      // The recent-event box is only shown for today, because the elapsed time is measured against
      // the current clock and not against the shown date.
      mBinding.feedingAgoBox.setVisibility(View.VISIBLE);
    }
    else
    {
      mBinding.feedingAgoBox.setVisibility(View.GONE);
    }

    // Init sleep
    mBinding.totalNumSleepsLb.setText(String.valueOf(mSummaryEntry.getNumSleeps()));
    long totalSleptTime = mSummaryEntry.getTotalSleptTime();
    // A zero total sleep time shows the not-available text instead of a zero duration.
    mBinding.totalAmountSleepLb.setText(totalSleptTime > 0 ? getContext().getString(R.string.x_total, DateUtil.formatElapsedSeconds(totalSleptTime, DateUtil.SHORT)) : notAvailableText);

    if(isInToday)
    {
      // now show the last sleep
      Sleep lastSleep = mSummaryEntry.getLastSleep();
      if(lastSleep == null)
      {
        mBinding.lastSleptLb.setText(notAvailableText);
      }
      else
      {
        // Sleep is measured from its end time, while feedings and pumpings are measured from their
        // start time.
        int lastSleptTime = DateUtil.countSeconds(lastSleep.getEndTime(), DateUtil.now());
        mBinding.lastSleptLb.setText(lastSleptTime <= TimeUnit.MINUTES.toSeconds(1) ?
                                   getContext().getString(R.string.now) :
                                   DateUtil.formatElapsedSeconds(lastSleptTime, DateUtil.SHORT));
      }

      mBinding.sleepAgoBox.setVisibility(View.VISIBLE);
    }
    else
    {
      mBinding.sleepAgoBox.setVisibility(View.GONE);
    }

    // Init diapers
    mBinding.totalNumDiapersLb.setText(String.valueOf(mSummaryEntry.getNumDiapers()));
    // The text comes straight from the entry, with no number formatting done here.
    mBinding.totalNumDipaersPerTypeLb.setText(mSummaryEntry.getNumTotalDiapersPerType());

    if(isInToday)
    {
      // now show the last diaper
      Diaper lastDiaper = mSummaryEntry.getLastDiaper();
      if(lastDiaper == null)
      {
        mBinding.lastDiaperLb.setText(notAvailableText);
      }
      else
      {
        int diaperTime = DateUtil.countSeconds(lastDiaper.getDiaperDate(), DateUtil.now());
        mBinding.lastDiaperLb.setText(diaperTime <= TimeUnit.MINUTES.toSeconds(1) ?
                                   getContext().getString(R.string.now) :
                                   DateUtil.formatElapsedSeconds(diaperTime, DateUtil.SHORT));
      }

      mBinding.diaperAgoBox.setVisibility(View.VISIBLE);
    }
    else
    {
      mBinding.diaperAgoBox.setVisibility(View.GONE);
    }

    // Init weight
    Weight lastWeight = mSummaryEntry.getLatestWeight();
    // The weight row appears if the day has any weights or a latest weight exists at all, so a
    // weight from another day keeps the row visible.
    if(mSummaryEntry.getNumWeights() > 0 || lastWeight != null)
    {
      // The amount is shown only when the latest weight's normalised day equals the shown date,
      // otherwise the not-available text is shown. The manual-entry flag is passed through to the
      // unit display.
      mBinding.weightAmountLb.setText(lastWeight != null && DateUtil.getDay(lastWeight.getMeasurementTime()).equals(shownDate) ?
                                    UnitConversionUtil.displayWeightAsPreferred(lastWeight.getWeight(), lastWeight.getManualEntry()) : notAvailableText);
      mBinding.totalNumWeightsLb.setText(String.valueOf(mSummaryEntry.getNumWeights()));

      if(isInToday)
      {
        // now show the last weight
        if(lastWeight == null)
        {
          mBinding.lastWeightLb.setText(notAvailableText);
        }
        else
        {
          int lastWeightTime = DateUtil.countSeconds(lastWeight.getMeasurementTime(), DateUtil.now());
          mBinding.lastWeightLb.setText(lastWeightTime <= TimeUnit.MINUTES.toSeconds(1) ?
                                    getContext().getString(R.string.now) :
                                    DateUtil.formatElapsedSeconds(lastWeightTime, DateUtil.SHORT));
        }

        mBinding.weightAgoBox.setVisibility(View.VISIBLE);
      }
      else
      {
        mBinding.weightAgoBox.setVisibility(View.GONE);
      }

      mBinding.weightRow.setVisibility(View.VISIBLE);
    }
    else
    {
      mBinding.weightRow.setVisibility(View.GONE);
    }

    Pumping lastPumping = mSummaryEntry.getLastPumping();
    // Same visibility rule as weight: the row is shown when there is a count above 0 or a latest
    // pumping exists.
    if(mSummaryEntry.getNumPumpings() > 0 || lastPumping != null)
    {
      mBinding.totalNumPumpingLb.setText(String.valueOf(mSummaryEntry.getNumPumpings()));
      double totalPumpingAmount = mSummaryEntry.getTotalPumpingAmount();
      long totalPumpingTime = mSummaryEntry.getTotalPumpingDuration();
      // Same three-way choice as the feeding total: duration only, amount in the preferred unit,
      // or not available.
      if(totalPumpingAmount == 0 && totalPumpingTime > 0)
      {
        // only time is known
        mBinding.totalAmountPumpingLb.setText(getContext().getString(R.string.x_total, DateUtil.formatElapsedSeconds(totalPumpingTime, DateUtil.SHORT)));
      }
      else
      {
        mBinding.totalAmountPumpingLb.setText(totalPumpingAmount > 0 ?
                                              getContext().getString(R.string.x_total, (uom == UnitOfMeasure.metric ?
                                                                                        UnitConversionUtil.formatMetricFeeding(totalPumpingAmount) :
                                                                                        UnitConversionUtil.extractOz(totalPumpingAmount)))
                                                                                        : notAvailableText);
      }

      if(isInToday)
      {
        // now show the last pumping
        if(lastPumping == null)
        {
          mBinding.lastPumpingLb.setText(notAvailableText);
          mBinding.pumpingSideLbl.setVisibility(View.GONE);
        }
        else
        {
          if(TextUtils.isEmpty(lastPumping.getSide()))
          {
            mBinding.pumpingSideLbl.setVisibility(View.GONE);
          }
          else
          {
            mBinding.pumpingSideLbl.setVisibility(View.VISIBLE);
            // The side badge is the first character of the stored side string. The emptiness check
            // above ensures charAt(0) has a character to read.
            mBinding.pumpingSideLbl.setText(String.valueOf(lastPumping.getSide().charAt(0)));
          }

          int lastPumpingTime = DateUtil.countSeconds(lastPumping.getStartTime(), DateUtil.now());
          mBinding.lastPumpingLb.setText(lastPumpingTime <= TimeUnit.MINUTES.toSeconds(1) ? getContext().getString(R.string.now) :
                                         DateUtil.formatElapsedSeconds(lastPumpingTime, DateUtil.SHORT));
        }

        mBinding.pumpingAgoBox.setVisibility(View.VISIBLE);
      }
      else
      {
        mBinding.pumpingAgoBox.setVisibility(View.GONE);
      }

      mBinding.pumpingRow.setVisibility(VISIBLE);
    }
    else
    {
      mBinding.pumpingRow.setVisibility(View.GONE);
    }

    Length lastLength = mSummaryEntry.getLatestLength();
    // The length count is set before the null check, so it is filled in even when the row ends up
    // hidden.
    mBinding.totalNumLengthLb.setText(String.valueOf(mSummaryEntry.getNumLengths()));

    // Unlike weight and pumping, only the presence of a latest length decides whether the row is
    // shown.
    if(lastLength != null)
    {
      // Here the raw measurement date is compared with shownDate, with no getDay step, and the
      // value is shown only when they are equal.
      mBinding.lengthAmountLb.setText(lastLength.getMeasurementDate().equals(shownDate) ?
                                      UnitConversionUtil.displayLengthAsPreferred(lastLength.getLength()) : notAvailableText);

      if(isInToday)
      {
        mBinding.lengthAgoBox.setVisibility(View.VISIBLE);

        // now show the last length
        int lastLengthTime = DateUtil.countSeconds(lastLength.getMeasurementDate(), DateUtil.now());
        mBinding.lastLengthLb.setText(lastLengthTime <= TimeUnit.MINUTES.toSeconds(1) ?
                                   getContext().getString(R.string.now) :
                                   DateUtil.formatElapsedSeconds(lastLengthTime, DateUtil.SHORT));
      }
      else
      {
        mBinding.lengthAgoBox.setVisibility(View.GONE);
      }

      mBinding.lengthRow.setVisibility(VISIBLE);
    }
    else
    {
      mBinding.lengthRow.setVisibility(View.GONE);
    }

    // Brings the attached state of the container in line with the entry's flag after each refresh.
    // A new entry can have a different flag than the one last set by a click.
    if(mSummaryEntry.isExpanded())
    {
      mBinding.toggleBtn.setImageResource(R.drawable.ic_arrow_up);
      // The parent check avoids adding a view that is already attached; Android rejects a child
      // that already has a parent.
      if(mBinding.summaryContainer.getParent() == null)
      {
        addView(mBinding.summaryContainer);
      }
    }
    else
    {
      mBinding.toggleBtn.setImageResource(R.drawable.ic_arrow_down);
      // The container is removed only if it is currently a child of this layout.
      if(indexOfChild(mBinding.summaryContainer) >= 0)
      {
        removeView(mBinding.summaryContainer);
      }
    }
  }

  // Setters

  public void setSummaryEntry(DashboardFragment.DashboardData.SummaryEntry summaryEntry)
  {
    // The entry is stored before the refresh, because update reads everything from mSummaryEntry.
    this.mSummaryEntry = summaryEntry;

    update();
  }
}
