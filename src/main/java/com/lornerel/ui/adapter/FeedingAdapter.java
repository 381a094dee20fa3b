/*
 * Turns a list of feedings into list rows: each day from DateUtil.getDay gets a divider row
 * carrying that day's feeding count, total amount and total duration, followed by one row per
 * feeding. updateEntries rebuilds the inherited entry and date lists under the inherited lock. It
 * creates a divider the first time a day is seen and adds every feeding's figures to the most
 * recently created divider. onCreateViewHolder and onBindViewHolder handle feeding rows themselves
 * and pass divider rows to the base adapter. A feeding row shows its amount and/or duration, a
 * type stamp, a left/right split and a note marker, and a click opens FeedingEntryActivity with
 * the id stored in the row's tag.
 */
package com.lornerel.ui.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.lornerel.HBPreferences;
import com.lornerel.R;
import com.lornerel.dao.Feeding;
import com.lornerel.model.UnitOfMeasure;
import com.lornerel.ui.FeedingEntryActivity;
import com.lornerel.util.DateUtil;
import com.lornerel.util.UnitConversionUtil;

import io.github.inflationx.calligraphy3.TypefaceUtils;

import java.util.Date;
import java.util.List;

public class FeedingAdapter extends EntryAdapter<Feeding> {

    /**
     * Divider row for one day that accumulates totals while updateEntries walks that day's
     * feedings; all three totals start at zero.
     */
    private static class FeedingDividerEntry extends DividerEntry {
        private double mAmount;
        private long mNumSeconds;
        private int mNumFeedings;

        public FeedingDividerEntry(Date day, Context context) {
            super(day, context);
        }

        public void addAmount(double amount) {
            mAmount += amount;
        }

        public void addSeconds(long seconds) {
            // Each feeding's seconds are rounded before being summed, so the total is a sum of
            // rounded values rather than a rounded sum.
            mNumSeconds += DateUtil.roundSeconds(seconds);
        }

        public void increaseFeedingCount() {
            mNumFeedings++;
        }

        public String getSideLbl() {
            return mContext.getString(R.string.x_feedings, mNumFeedings);
        }

        /**
         * Reads the preferred unit on each call, so the amount is formatted in whatever unit is
         * current at that moment; zero amount and zero seconds give an empty string.
         */
        public String getSecondaryLbl() {
            StringBuilder builder = new StringBuilder();
            UnitOfMeasure preferredUnit = HBPreferences.INSTANCE.getPreferredUnit();
            if (mAmount > 0) {
                builder.append(preferredUnit == UnitOfMeasure.metric ? UnitConversionUtil.formatMetricFeeding(
                        mAmount) : UnitConversionUtil.extractOz(mAmount));
            }
            // The separator depends only on whether the amount part was written, not on whether a
            // duration part follows.
            if (builder.length() > 0) {
                builder.append(" ");
            }
            if (mNumSeconds > 0) {
                builder.append(mContext.getString(R.string.for_x,
                        DateUtil.formatElapsedSeconds(mNumSeconds, DateUtil.LONG)));
            }
            return builder.toString();
        }
    }

    /**
     * Wraps one feeding as a list entry dated by its start time, which updateEntries uses to pick
     * the day divider.
     */
    private static class FeedingEntry implements Entry<Feeding> {
        private Feeding mFeeding;

        private FeedingEntry(Feeding f) {
            mFeeding = f;
        }

        public Type getType() {
            return Type.ENTRY;
        }

        public Feeding getEntry() {
            return mFeeding;
        }

        public Long getId() {
            return mFeeding.getId();
        }

        public Date getDate() {
            return mFeeding.getStartTime();
        }

        public String getMainLbl() {
            return null;
        }

        public String getSideLbl() {
            return DateUtil.hourFormat(mFeeding.getStartTime());
        }

        public String getSecondaryLbl() {
            return null;
        }

        public boolean hasNote() {
            return !TextUtils.isEmpty(mFeeding.getDetails());
        }
    }

    /**
     * Feeding row holder that adds the type stamp and the left/right split label to the base
     * holder's views; the constructor is private, so only this adapter creates it.
     */
    public static class FeedingViewHolder extends BaseViewHolder {

        @BindView(R.id.feeding_type_lbl) TextView mFeedingTypeLbl;
        @BindView(R.id.split_duration_lbl) TextView mSplitDurationLbl;

        private FeedingViewHolder(View view) {
            super(view);
        }
    }

    public FeedingAdapter(Context context) {
        super(context);
    }

    public void updateEntries(List<Feeding> feedings) {
        // Both lists are cleared and refilled inside the lock so entries and dates stay consistent
        // with each other; the notify call happens after the lock is released.
        synchronized (mLock) {
            mDates.clear();
            mEntries.clear();

            // Totals go to whichever divider was created most recently, so feedings of one day
            // land under one divider only when they arrive next to each other in the input.
            FeedingDividerEntry currentDayFeeding = null;
            for (Feeding feeding : feedings) {
                Entry entry = newEntry(feeding);
                Date feedingDay = DateUtil.getDay(entry.getDate());

                // Example: feedings at 08:00 and 14:00 on the same day give one divider followed
                // by two entries, and the divider shows a count of 2.
                if (!mDates.contains(feedingDay)) {
                    currentDayFeeding = new FeedingDividerEntry(feedingDay, mContext);
                    mEntries.add(currentDayFeeding);
                    mDates.add(feedingDay);
                }
                // Add to totals
                if (TextUtils.isEmpty(feeding.getFeedingSource())) {
                    if (TextUtils.isEmpty(feeding.getFeedingMethod())) {
                        currentDayFeeding.addSeconds(feeding.getDurationInSeconds());
                    }
                    else {
                        switch (feeding.getFeedingMethod()) {
                            case "Bottle":
                                // Bottle, total duration
                                currentDayFeeding.addSeconds(feeding.getDurationInSeconds());
                                break;
                            default:
                                currentDayFeeding.addSeconds(feeding.getRoundedTotalDuration());
                                break;
                        }

                    }
                }
                else {
                    // Bottle, Formula and Breastmilk sources count the raw duration; every other
                    // source, such as Left, Right or Both, counts the rounded total duration.
                    switch (feeding.getFeedingSource()) {
                        case "Bottle":
                        case "Formula":
                        case "Breastmilk":
                            // Bottle, total duration
                            currentDayFeeding.addSeconds(feeding.getDurationInSeconds());
                            break;
                        // Left/Right/Both
                        default:
                            currentDayFeeding.addSeconds(feeding.getRoundedTotalDuration());
                            break;
                    }
                }
                // Convert to user's preferred unit for totalling
                currentDayFeeding.addAmount(UnitConversionUtil.convertWeight(feeding.getAmount(), feeding
                        .getManualEntry(), UnitOfMeasure.metric, HBPreferences.INSTANCE.getPreferredUnit()));
                // Every feeding increments the count, including ones with no amount and no
                // duration.
                currentDayFeeding.increaseFeedingCount();

                mEntries.add(entry);
            }
        }
        notifyDataSetChanged();
    }

    protected Entry<Feeding> newEntry(Feeding entry) {
        return new FeedingEntry(entry);
    }

    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        // The view type is an Entry.Type ordinal; only ENTRY gets the feeding layout, and every
        // other type is built by the base adapter.
        Entry.Type entryType = Entry.Type.values()[type];
        switch (entryType) {
            case ENTRY:
                return new FeedingViewHolder(mInflater.inflate(R.layout.list_item_feeding_entry, parent, false));
            default:
                return super.onCreateViewHolder(parent, type);
        }
    }

    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // ENTRY rows are bound entirely here without the base bind, so the shared labels, click
        // listener, tag and note marker are all set in this branch.
        Entry.Type entryType = Entry.Type.values()[holder.getItemViewType()];
        switch (entryType) {
            case ENTRY:
                FeedingViewHolder viewHolder = (FeedingViewHolder)holder;
                Entry entry = mEntries.get(position);
                Feeding feeding = (Feeding)entry.getEntry();

                StringBuilder sbuild = new StringBuilder();
                // isDuration tests the rounded total duration for every feeding, and isAmount
                // treats a null amount as no amount; together these flags pick the label layout in
                // bindFeedingLabels.
                boolean isDuration = feeding.getRoundedTotalDuration() > 0;
                boolean isAmount = feeding.getAmount() != null && feeding.getAmount() > 0;
                bindFeedingLabels(viewHolder, isAmount, isDuration, feeding);

                // Rows of the Timed_SCP category, or with lock statuses FW1 and FW2 together, get
                // red labels; all others are reset to the default colour, which matters because
                // holders are reused.
                if ("Timed_SCP".equals(feeding.getFeedingCategory())
                        || ("FW1".equals(feeding.getLockStatus1()) && "FW2".equals(feeding.getLockStatus2()))) {
                    viewHolder.mMainLbl.setTextColor(mContext.getResources().getColor(R.color.persian_red));
                    viewHolder.mSecondaryLbl.setTextColor(mContext.getResources().getColor(R.color.persian_red));
                }
                else {
                    viewHolder.mMainLbl.setTextColor(mContext.getResources().getColor(R.color.tuatara));
                    viewHolder.mSecondaryLbl.setTextColor(mContext.getResources().getColor(R.color.tuatara));
                }

                // The stamp background is set even when the stamp ends up hidden below.
                viewHolder.mFeedingTypeLbl.setBackgroundResource(feeding.getManualEntry() ? R.drawable.stamp_green
                        : R.drawable.stamp_red);
                // The stamp text comes from the source first, and from the method only when the
                // source is empty; any unmatched value hides the stamp with INVISIBLE, so the row
                // keeps its space.
                if (TextUtils.isEmpty(feeding.getFeedingSource())) {
                    // Feeding source is empty, check Feeding Method
                    if (TextUtils.isEmpty(feeding.getFeedingMethod())) {
                        // Feeding Method is empty, cannot use source or method display no label
                        viewHolder.mFeedingTypeLbl.setVisibility(View.INVISIBLE);
                    }
                    else {
                        // Feeding Method exists, check against accepted method list
                        switch (feeding.getFeedingMethod()) {
                            case "Bottle":
                                // Feeding Method is bottle, set label
                                viewHolder.mFeedingTypeLbl.setText("Bottle");
                                viewHolder.mFeedingTypeLbl.setVisibility(View.VISIBLE);
                                break;
                            default:
                                // Feeding Method is not accepted, do not display label
                                viewHolder.mFeedingTypeLbl.setVisibility(View.INVISIBLE);
                                break;
                        }
                    }
                }
                else {
                    // Made visible before the switch so the matched cases only set text; the
                    // default case hides it again.
                    viewHolder.mFeedingTypeLbl.setVisibility(View.VISIBLE);
                    switch (feeding.getFeedingSource()) {
                        case "Breastmilk":
                        case "Formula":
                            // Milk sources put their name in the split line and show the Bottle
                            // stamp.
                            sbuild.append(feeding.getFeedingSource());
                            viewHolder.mFeedingTypeLbl.setText("Bottle");
                            break;
                        case "Both":
                        case "Left":
                        case "Right":
                            appendLeft(sbuild, feeding);
                            appendRight(sbuild, feeding);
                            viewHolder.mFeedingTypeLbl.setText(feeding.getFeedingSource());
                            break;
                        // Both-ending variants still show both sides' durations but shorten the
                        // stamp text to Both.
                        case "Both_Ending_Left":
                        case "Both_Ending_Right":
                            appendLeft(sbuild, feeding);
                            appendRight(sbuild, feeding);
                            viewHolder.mFeedingTypeLbl.setText("Both");
                            break;
                        // A Bottle source leaves the split line empty, so the split label is
                        // hidden below.
                        case "Bottle":
                            viewHolder.mFeedingTypeLbl.setText(feeding.getFeedingSource());
                            break;
                        default:
                            viewHolder.mFeedingTypeLbl.setVisibility(View.INVISIBLE);
                            break;
                    }
                }
                // Example: left 300 s and right 0 gives only the L part; with an empty builder the
                // label is GONE and takes no space.
                viewHolder.mSplitDurationLbl.setVisibility(sbuild.length() > 0 ? View.VISIBLE : View.GONE);
                viewHolder.mSplitDurationLbl.setText(sbuild);

                viewHolder.itemView.setOnClickListener(this);
                // The feeding id stored here is what onClick reads back as a Long.
                viewHolder.itemView.setTag(R.id.entry_id, feeding.getId());
                viewHolder.mNoteIndicator.setVisibility(TextUtils.isEmpty(feeding.getDetails()) ? View.INVISIBLE
                        : View.VISIBLE);
                break;
            default:
                super.onBindViewHolder(holder, position);
                break;
        }
    }

    private void appendLeft(StringBuilder sbuild, Feeding feeding) {
        if (feeding.getDurationLeft() != null && feeding.getDurationLeft() > 0) {
            sbuild.append("L: ").append(DateUtil.formatElapsedSeconds(feeding.getDurationLeft(), DateUtil.SHORT));
        }
    }

    /**
     * A space goes before the R part only when something is already in the builder, so a
     * right-only feeding gives just the R part with no leading space.
     */
    private void appendRight(StringBuilder sbuild, Feeding feeding) {
        if (feeding.getDurationRight() != null && feeding.getDurationRight() > 0) {
            if (sbuild.length() > 0) {
                sbuild.append(" ");
            }
            sbuild.append("R: ").append(DateUtil.formatElapsedSeconds(feeding.getDurationRight(), DateUtil.SHORT));
        }
    }

    /**
     * Picks one of four layouts. Amount and duration shows the amount as the main label with an
     * uppercase duration in medium typeface followed by the start hour; amount only or duration
     * only shows that value with the start hour; neither shows two dashes with the start hour.
     */
    private void bindFeedingLabels(FeedingViewHolder viewHolder, boolean isAmount, boolean isDuration,
            Feeding feeding) {
        if (isAmount && isDuration) {
            viewHolder.mMainLbl
                    .setText(UnitConversionUtil.displayFeedingAsPreferred(feeding.getAmount(), feeding.getManualEntry()));

            SpannableStringBuilder msb = new SpannableStringBuilder();
            msb.append(mContext.getString(R.string.for_x,
                    DateUtil.formatElapsedSeconds(feeding.getRoundedTotalDuration(), DateUtil.LONG))
                    .toUpperCase());
            // The span covers only the duration text appended so far, and SPAN_INCLUSIVE_EXCLUSIVE
            // keeps the time text appended afterwards out of it.
            msb.setSpan(TypefaceUtils.getSpan(TypefaceUtils.load(mContext.getAssets(), mContext
                            .getString(R.string.gotham_rnd_medium))), 0, msb.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            msb.append(" ")
                    .append(mContext.getString(R.string.at_x, DateUtil.hourFormat(feeding.getStartTime())));
            viewHolder.mSecondaryLbl.setText(msb);
        }
        else {
            if (isAmount) {
                viewHolder.mMainLbl
                        .setText(UnitConversionUtil.displayFeedingAsPreferred(feeding.getAmount(), feeding.getManualEntry()));
                viewHolder.mSecondaryLbl
                        .setText(mContext.getString(R.string.at_x, DateUtil.hourFormat(feeding.getStartTime())));
            }
            else if (isDuration) {
                viewHolder.mMainLbl.setText(DateUtil.formatElapsedSeconds(feeding.getRoundedTotalDuration(), DateUtil.LONG));
                viewHolder.mSecondaryLbl
                        .setText(mContext.getString(R.string.at_x, DateUtil.hourFormat(feeding.getStartTime())));
            }
            else {
                viewHolder.mMainLbl.setText("--");
                viewHolder.mSecondaryLbl
                        .setText(mContext.getString(R.string.at_x, DateUtil.hourFormat(feeding.getStartTime())));
            }
        }
    }

    public void onClick(View v) {
        // Reads back the feeding id set during binding and opens FeedingEntryActivity for it.
        Long entryId = (Long)v.getTag(R.id.entry_id);
        mContext.startActivity(FeedingEntryActivity.makeIntent(mContext, entryId));
    }

}
