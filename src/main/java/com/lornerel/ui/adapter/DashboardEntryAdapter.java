/*
 * Feeds a RecyclerView dashboard made of a fixed run of four section rows (photo, summary, hatch
 * content and a collapsible header), followed by the entry objects when that section is expanded.
 * addAll rebuilds the backing list from the fragment's data. getItemViewType maps each object to a
 * negative section code or an EntryType ordinal, onCreateViewHolder picks a custom view or layout
 * for that code, and onBindViewHolder fills the row. Entry rows carry their id and type as view
 * tags, which onClick reads to start FeedingEntryActivity or EntryActivity. The inner holder's
 * header click flips the shared mShowEntries flag, stores it in preferences and calls addAll
 * again.
 */
package com.lornerel.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.lornerel.HBPreferences;
import com.lornerel.R;
import com.lornerel.dao.Diaper;
import com.lornerel.dao.Feeding;
import com.lornerel.dao.Length;
import com.lornerel.dao.Note;
import com.lornerel.dao.Pumping;
import com.lornerel.dao.Sleep;
import com.lornerel.dao.Weight;
import com.lornerel.event.HBEventBus;
import com.lornerel.event.system.dashboard.OnSectionHeaderToggle;
import com.lornerel.model.DiaperType;
import com.lornerel.model.EntryType;
import com.lornerel.ui.DashboardFragment;
import com.lornerel.ui.EntryActivity;
import com.lornerel.ui.FeedingEntryActivity;
import com.lornerel.util.DateUtil;
import com.lornerel.util.UIUtil;
import com.lornerel.util.UnitConversionUtil;
import com.lornerel.widget.PercentileView;
import com.lornerel.widget.dashboard.HatchContentView;
import com.lornerel.widget.dashboard.PhotoSectionView;
import com.lornerel.widget.dashboard.SummaryView;

import java.util.ArrayList;
import java.util.List;

public class DashboardEntryAdapter extends RecyclerView.Adapter<DashboardEntryAdapter.EntryViewHolder> implements View.OnClickListener
{
    /**
     * Section view types are negative so they never collide with EntryType ordinals, which start
     * at zero and serve directly as the view types of entry rows.
     */
    private static final int PHOTO_SECTION = -50;
    private static final int SUMMARY_SECTION = -51;
    private static final int ENTRIES_SECTION = -53;
    private static final int HATCH_CONTENT_SECTION = -52;
    /**
     * Preference key for the entries section's collapsed state, read for the initial mShowEntries
     * value and written by the header toggle.
     */
    public static final String ENTRIES = "ENTRIES";
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Guards only the clearing and refilling of mEntries inside addAll.
     */
    private Object mLock = new Object();
    /**
     * Starts from the stored collapsed state; addAll and onHeaderClicked overwrite it afterwards.
     */
    private boolean mShowEntries = !HBPreferences.INSTANCE.isSectionCollapsed(ENTRIES);
    /**
     * Holds section objects and entry model objects of mixed types; the runtime class of each item
     * decides its view type.
     */
    private List<Object> mEntries = new ArrayList<>();
    private DashboardFragment.DashboardData mDashboardData;
    /**
     * Id of the diaper row that shows the count; null until the first diaper row is bound after
     * each addAll.
     */
    private Long mFirstDiaperId;
    /**
     * Count appended to the claiming diaper row's label; 0 when the data has no summary entry, and
     * a value of -1 suppresses the count suffix entirely.
     */
    private long mNumDiapers;

    /**
     * The fragment must already be attached, because its activity supplies the context used for
     * the inflater, strings and colors.
     */
    public DashboardEntryAdapter(DashboardFragment dashboardFragment)
    {
        super();

        mContext = dashboardFragment.getActivity();
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Replaces the whole list. Positions 0 to 3 always hold photo, summary, hatch content and the
     * entries header, and the entries follow only when showEntries is true. For example, with 5
     * entries the item count is 9 when expanded and 4 when collapsed.
     */
    public void addAll(DashboardFragment.DashboardData data, boolean showEntries)
    {
        // Reset so the first diaper bound after this rebuild claims the count label again, even if
        // the diaper set changed.
        mFirstDiaperId = null;
        mShowEntries = showEntries;
        mDashboardData = data;

        mNumDiapers = mDashboardData.mSummaryEntry == null ? 0 : mDashboardData.mSummaryEntry.getNumDiapers();

        synchronized (mLock)
        {

            mEntries.clear();

            mEntries.add(data.mPhotoEntry);
            mEntries.add(data.mSummaryEntry);
            mEntries.add(data.mHatchContentEntry);
            mEntries.add(data.mEntriesSection);

            // Collapsing keeps the header row in the list so it can still be tapped to expand
            // again.
            if (mShowEntries)
                mEntries.addAll(data.mEntriesSection.getEntries());
        }

        // A full refresh is used because each toggle changes the list size by the whole entry
        // count.
        notifyDataSetChanged();
    }

    /**
     * Section codes get views built in code or the toggle header layout; any other value is
     * treated as an EntryType ordinal. Weight and length share the percentile layout, feeding and
     * pumping get their own layouts, and every remaining type uses the generic entry layout.
     */
    @Override
    public EntryViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        if (viewType == SUMMARY_SECTION)
            return new EntryViewHolder(new SummaryView(parent.getContext()));
        else if (viewType == PHOTO_SECTION)
            return new EntryViewHolder(new PhotoSectionView(parent.getContext()));
        else if (viewType == HATCH_CONTENT_SECTION)
            return new EntryViewHolder(new HatchContentView(parent.getContext()));
        if (viewType == ENTRIES_SECTION)
        {
            View entryView = mInflater.inflate(R.layout.list_item_dashboard_toggle_header, parent, false);
            return new EntryViewHolder(entryView);
        }
        else
        {
            int layoutId;

            if (EntryType.FEEDING.ordinal() == viewType)
                layoutId = R.layout.list_item_dashboard_feeding;
            else if (EntryType.PUMPING.ordinal() == viewType)
                layoutId = R.layout.list_item_dashboard_pumping;
            else if (EntryType.WEIGHT.ordinal() == viewType || EntryType.LENGTH.ordinal() == viewType)
                layoutId = R.layout.list_item_dashboard_percentile;
            else
                layoutId = R.layout.list_item_dashboard_entry;
            View entryView = mInflater.inflate(layoutId, parent, false);
            return new EntryViewHolder(entryView);
        }
    }


    @Override
    public void onBindViewHolder(EntryViewHolder viewHolder, int position)
    {
        // The switch keys on the holder's view type, which getItemViewType derived from the object
        // at this same position, so each cast below matches the stored object.
        switch (viewHolder.getItemViewType())
        {
            case PHOTO_SECTION:
                DashboardFragment.DashboardData.PhotoEntry photoEntry = (DashboardFragment.DashboardData.PhotoEntry) mEntries.get(position);
                viewHolder.mPhotoSectionView.setPhotoEntry(photoEntry);
                break;
            case SUMMARY_SECTION:
                DashboardFragment.DashboardData.SummaryEntry summaryEntry = (DashboardFragment.DashboardData.SummaryEntry) mEntries.get(position);
                viewHolder.mSummaryView.setSummaryEntry(summaryEntry);
                break;
            case HATCH_CONTENT_SECTION:
                DashboardFragment.DashboardData.HatchContentEntry hatchContentEntry = (DashboardFragment.DashboardData.HatchContentEntry) mEntries.get(position);
                viewHolder.mHatchContentView.setHatchContentEntry(hatchContentEntry);
                break;
            case ENTRIES_SECTION:
                // The arrow reflects the current expanded state, pointing up while entries are
                // shown and down while they are collapsed.
                viewHolder.mHeaderTxt.setText(R.string.daily_activity);

                if (mShowEntries)
                    viewHolder.mToggleBtn.setImageResource(R.drawable.ic_arrow_up);
                else
                    viewHolder.mToggleBtn.setImageResource(R.drawable.ic_arrow_down);
                break;

            default:
                viewHolder.itemView.setVisibility(View.VISIBLE);
                // For entry rows the view type is an EntryType ordinal, so indexing values()
                // recovers the same constant getItemViewType took the ordinal from.
                EntryType entryType = EntryType.values()[viewHolder.getItemViewType()];
                switch (entryType)
                {
                    case DIAPER:
                        Diaper diaper = (Diaper) mEntries.get(position);
                        switch (diaper.getType()) {
                            // A Both diaper is shown as the Wet and Dirty names joined by a plus
                            // sign instead of its own type text.
                            case Both:
                                viewHolder.mMainLbl.setText(new StringBuilder(DiaperType.Wet.toString()).append(" + ").append(DiaperType.Dirty));
                                break;
                            default:
                                viewHolder.mMainLbl.setText(diaper.getDiaperType());
                                break;
                        }
                        // This id tag, together with the type tag set after the switch, is what
                        // onClick uses to open the entry.
                        viewHolder.itemView.setTag(R.id.entry_id, diaper.getId());
                        viewHolder.mSideLbl.setText(DateUtil.hourFormat(diaper.getDiaperDate()));
                        viewHolder.mImage.setImageResource(R.drawable.icon_diaper_dashboard_feed);
                        viewHolder.mPencilIndicator.setVisibility(TextUtils.isEmpty(diaper.getDetails()) ? View.INVISIBLE : View.VISIBLE);

                        // Only the first diaper entry in the list shows the day's diaper count
                        if (mNumDiapers != -1 && (mFirstDiaperId == null || mFirstDiaperId.equals(diaper.getId()))) {
                            // The check above lets the row that first claimed the count keep it
                            // when it is rebound after scrolling; any other diaper gets only the
                            // type name. With mNumDiapers at 3, the label reads the type name,
                            // then the diaper_change string, then 3 and a closing parenthesis.
                            mFirstDiaperId = diaper.getId();
                            viewHolder.mTypeLbl.setText(new StringBuilder(entryType.toString()).append(mContext.getString(R.string.diaper_change)).append(mNumDiapers).append(")"));
                        } else
                            viewHolder.mTypeLbl.setText(entryType.toString());

                        break;
                    case NOTE:
                        Note note = (Note) mEntries.get(position);
                        viewHolder.mMainLbl.setText(note.getDetails());
                        viewHolder.mTypeLbl.setText(entryType.toString());
                        viewHolder.itemView.setTag(R.id.entry_id, note.getId());
                        viewHolder.mSideLbl.setText(DateUtil.hourFormat(note.getNoteDate()));
                        viewHolder.mImage.setImageResource(R.drawable.icon_notes_dashboard_feed);
                        break;
                    case SLEEP:
                        Sleep sleep = (Sleep) mEntries.get(position);
                        viewHolder.mTypeLbl.setText(entryType.toString());
                        viewHolder.itemView.setTag(R.id.entry_id, sleep.getId());
                        viewHolder.mSideLbl.setText(DateUtil.hourFormat(sleep.getStartTime()));
                        viewHolder.mImage.setImageResource(R.drawable.icon_sleep_dashboard_feed);
                        // A sleep row shows its duration in the default elapsed format as the main
                        // label, while the side label holds the start hour.
                        viewHolder.mMainLbl.setText(DateUtil.formatElapsedSeconds(sleep.getDurationInSeconds(), DateUtil.DEFAULT));
                        viewHolder.mPencilIndicator.setVisibility(TextUtils.isEmpty(sleep.getDetails()) ? View.INVISIBLE : View.VISIBLE);
                        break;
                    case WEIGHT:
                        viewHolder.mTypeLbl.setText(entryType.toString());
                        Weight weight = (Weight) mEntries.get(position);
                        viewHolder.itemView.setTag(R.id.entry_id, weight.getId());
                        viewHolder.mSideLbl.setText(DateUtil.hourFormat(weight.getMeasurementTime()));
                        viewHolder.mImage.setImageResource(UIUtil.getDashboardFeedWeightIcon());
                        viewHolder.mMainLbl.setText(UnitConversionUtil.displayWeightAsPreferred(weight.getWeight(),
                                weight.getManualEntry()));
                        // The percentile widget receives the raw stored weight rather than the
                        // unit-converted display text shown in the main label.
                        viewHolder.mPercentileView.setPercentile(EntryType.WEIGHT, weight.getBaby(), weight.getMeasurementTime(), weight.getWeight());
                        viewHolder.mPencilIndicator.setVisibility(TextUtils.isEmpty(weight.getDetails()) ? View.INVISIBLE : View.VISIBLE);
                        break;
                    case LENGTH:
                        viewHolder.mTypeLbl.setText(entryType.toString());
                        Length length = (Length) mEntries.get(position);
                        viewHolder.itemView.setTag(R.id.entry_id, length.getId());
                        viewHolder.mImage.setImageResource(R.drawable.icon_length_dashboard_feed);
                        viewHolder.mSideLbl.setText(DateUtil.hourFormat(length.getMeasurementDate()));
                        viewHolder.mMainLbl.setText(UnitConversionUtil.displayLengthAsPreferred(length.getLength()));
                        viewHolder.mPercentileView.setPercentile(EntryType.LENGTH, length.getBaby(), length.getMeasurementDate(), length.getLength());
                        viewHolder.mPencilIndicator.setVisibility(TextUtils.isEmpty(length.getDetails()) ? View.INVISIBLE : View.VISIBLE);
                        break;
                    case FEEDING:
                        StringBuilder splitDuration = new StringBuilder();
                        Feeding feeding = (Feeding) mEntries.get(position);
                        // Both flags select one of four label layouts in bindFeedingLabels; an
                        // amount counts only when it is present and positive.
                        final boolean hasNonZeroDuration = feeding.getDurationInSeconds() > 0;
                        final boolean hasAmount = feeding.getAmount() != null && feeding.getAmount() > 0;
                        viewHolder.itemView.setTag(R.id.entry_id, feeding.getId());
                        viewHolder.mSideLbl.setText(DateUtil.hourFormat(feeding.getStartTime()));
                        viewHolder.mImage.setImageResource(R.drawable.icon_feedings_dashboard_feed);
                        // The stamp background depends on whether the feeding was entered
                        // manually: green for manual, red otherwise.
                        viewHolder.mFeedingTypeLbl.setBackgroundResource((feeding.getManualEntry()) ?
                                R.drawable.stamp_green : R.drawable.stamp_red);
                        bindFeedingLabels(viewHolder, entryType, hasAmount, hasNonZeroDuration, feeding);
                        // Text color is set in both branches because holders are reused, so a red
                        // row would otherwise leave red text on the next feeding bound into it.
                        // Red applies when the category is Timed_SCP, or when the two lock
                        // statuses are FW1 and FW2 respectively.
                        if ("Timed_SCP".equals(feeding.getFeedingCategory()) || ("FW1".equals(feeding.getLockStatus1()) && "FW2".equals(feeding.getLockStatus2()))) {
                            viewHolder.mMainLbl.setTextColor(mContext.getResources().getColor(R.color.persian_red));
                            viewHolder.mTypeLbl.setTextColor(mContext.getResources().getColor(R.color.persian_red));
                        } else {
                            viewHolder.mMainLbl.setTextColor(mContext.getResources().getColor(R.color.tuatara));
                            viewHolder.mTypeLbl.setTextColor(mContext.getResources().getColor(R.color.tuatara));
                        }
                        // With no source, only a Bottle method shows the type label; any other
                        // method, or an empty one, hides it.
                        if(TextUtils.isEmpty(feeding.getFeedingSource())){
                            if(TextUtils.isEmpty(feeding.getFeedingMethod())){
                                viewHolder.mFeedingTypeLbl.setVisibility(View.GONE);
                            }else{
                                switch (feeding.getFeedingMethod()) {
                                    case "Bottle":
                                        viewHolder.mFeedingTypeLbl.setText("Bottle");
                                        viewHolder.mFeedingTypeLbl.setVisibility(View.VISIBLE);
                                        break;
                                    default:
                                        viewHolder.mFeedingTypeLbl.setVisibility(View.GONE);
                                        break;
                                }
                        }
                        } else {
                            // Made visible up front, so only the default branch has to hide it
                            // again.
                            viewHolder.mFeedingTypeLbl.setVisibility(View.VISIBLE);
                            switch (feeding.getFeedingSource()) {
                                // Breastmilk and Formula sources label the row Bottle and put the
                                // source name in the split line instead of side durations.
                                case "Breastmilk":
                                case "Formula":
                                    viewHolder.mFeedingTypeLbl.setText("Bottle");
                                    splitDuration.append(feeding.getFeedingSource());
                                    break;
                                // Breast sources list side durations in the split line. For
                                // example, 300 seconds on the left and 0 on the right gives only
                                // the L part, while two positive durations give L and R separated
                                // by one space.
                                case "Both_Ending_Left":
                                case "Both_Ending_Right":
                                case "Both":
                                    appendLeft(splitDuration, feeding);
                                    appendRight(splitDuration, feeding);
                                    viewHolder.mFeedingTypeLbl.setText("Both");
                                    break;
                                case "Left":
                                case "Right":
                                    appendLeft(splitDuration, feeding);
                                    appendRight(splitDuration, feeding);
                                    viewHolder.mFeedingTypeLbl.setText(feeding.getFeedingSource());
                                    break;
                                case "Bottle":
                                    viewHolder.mFeedingTypeLbl.setText(feeding.getFeedingSource());
                                    break;
                                default:
                                    viewHolder.mFeedingTypeLbl.setVisibility(View.GONE);
                                    break;
                            }
                        }
                        // The split line is hidden when no case added text, as with a Bottle
                        // source or with sides that have no positive duration.
                        viewHolder.mSplitDurationLbl.setText(splitDuration);
                        viewHolder.mSplitDurationLbl.setVisibility(splitDuration.length() > 0 ? View.VISIBLE : View.GONE);
                        viewHolder.mPencilIndicator.setVisibility(TextUtils.isEmpty(feeding.getDetails()) ? View.INVISIBLE : View.VISIBLE);
                        break;
                    case PUMPING:
                        Pumping pumping = (Pumping) mEntries.get(position);
                        final boolean hasDuration = pumping.getDurationInSeconds() > 0;
                        final boolean pumpingHasAmount = pumping.getAmount() != null && pumping.getAmount() > 0;
                        viewHolder.itemView.setTag(R.id.entry_id, pumping.getId());
                        viewHolder.mSideLbl.setText(DateUtil.hourFormat(pumping.getStartTime()));
                        viewHolder.mImage.setImageResource(R.drawable.icon_pumping_dashboard_feed);
                        bindPumpingLabels(viewHolder, entryType, pumpingHasAmount, hasDuration, pumping);
                        viewHolder.mPencilIndicator.setVisibility(TextUtils.isEmpty(pumping.getDetails()) ? View.INVISIBLE : View.VISIBLE);

                        // An empty side hides the label with INVISIBLE, which keeps its space in
                        // the row layout instead of collapsing it.
                        if (!TextUtils.isEmpty(pumping.getSide())) {
                            viewHolder.mPumpingSideLbl.setText(pumping.getSide());
                            viewHolder.mPumpingSideLbl.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.mPumpingSideLbl.setVisibility(View.INVISIBLE);
                        }

                        break;
                }
                // The type tag and the listener are set for every entry row, while section rows
                // never get the adapter as their click listener.
                viewHolder.itemView.setTag(R.id.entry_type, entryType);
                viewHolder.itemView.setOnClickListener(this);
                break;
        }
    }

    /**
     * Adds the left duration in the short format only when it is present and positive.
     */
    private void appendLeft(
            StringBuilder splitDuration, Feeding feeding)
    {
        if (feeding.getDurationLeft() != null && feeding.getDurationLeft() > 0) {
            splitDuration.append("L: ").append(DateUtil.formatElapsedSeconds(feeding.getDurationLeft(), DateUtil.SHORT));
        }
    }
    /**
     * Adds the right duration, with a space before it only when the builder already holds text, so
     * a lone right side has no leading space.
     */
    private void appendRight(
            StringBuilder splitDuration, Feeding feeding)
    {
        if (feeding.getDurationRight() != null && feeding.getDurationRight() > 0) {
            if (splitDuration.length() > 0)
                splitDuration.append(" ");
            splitDuration.append("R: ").append(DateUtil.formatElapsedSeconds(feeding.getDurationRight(), DateUtil.SHORT));
        }
    }

    /**
     * Fills the main, type and total-duration labels in one of four cases. With both amount and
     * duration, the amount becomes the main text and the duration moves to the total label as the
     * upper-cased for_x string. Amount alone or duration alone fills the main label and hides the
     * total label. Neither shows two dashes.
     */
    private void bindFeedingLabels(
            final EntryViewHolder viewHolder,
            final EntryType entryType,
            final boolean hasAmount,
            final boolean hasDuration,
            final Feeding feeding)
    {
        StringBuilder durationBuilder;
        if (hasAmount && hasDuration)
        {
            viewHolder.mMainLbl.setText(UnitConversionUtil.displayFeedingAsPreferred(feeding.getAmount(),
                    feeding.getManualEntry()));

            viewHolder.mTypeLbl.setText(R.string.feeding_for);
            durationBuilder = new StringBuilder();
            if (feeding.getDurationInSeconds() != null && feeding.getDurationInSeconds() > 0) {
                final String durationValue = DateUtil.formatElapsedSeconds(feeding.getDurationInSeconds(), DateUtil.LONG).toUpperCase();
                durationBuilder.append(mContext.getString(R.string.for_x, durationValue));
            }
            viewHolder.mTotalDurationLbl.setVisibility(durationBuilder.length() > 0 ?
                    View.VISIBLE : View.GONE);
            viewHolder.mTotalDurationLbl.setText(durationBuilder);
        }
        else if (hasAmount)
        {
            viewHolder.mMainLbl.setText(UnitConversionUtil.displayFeedingAsPreferred(feeding.getAmount(),
                    feeding.getManualEntry()));
            viewHolder.mTypeLbl.setText(entryType.toString());
            viewHolder.mTotalDurationLbl.setVisibility(View.GONE);
        }
        else if (hasDuration)
        {
            viewHolder.mTypeLbl.setText(entryType.toString());
            viewHolder.mTotalDurationLbl.setVisibility(View.GONE);
            // The duration-only case shows the rounded total duration, not the raw seconds that
            // decided hasDuration.
            viewHolder.mMainLbl.setText(DateUtil.formatElapsedSeconds(feeding.getRoundedTotalDuration(), DateUtil.LONG));
        }
        else
        {
            viewHolder.mMainLbl.setText("--");
            viewHolder.mTypeLbl.setText(entryType.toString());
            viewHolder.mTotalDurationLbl.setVisibility(View.GONE);
        }
    }

    /**
     * Mirrors bindFeedingLabels for pumping, except that the amount is always formatted with true
     * as the second argument and the duration-only case shows the raw seconds.
     */
    private void bindPumpingLabels(
            final EntryViewHolder viewHolder,
            final EntryType entryType,
            final boolean hasAmount,
            final boolean hasDuration,
            final Pumping pumping)
    {
        StringBuilder durationBuilder;
        if (hasAmount && hasDuration)
        {
            viewHolder.mMainLbl.setText(UnitConversionUtil.displayFeedingAsPreferred(pumping.getAmount(),
                    true));
            viewHolder.mTypeLbl.setText(R.string.pumping_for);
            durationBuilder = new StringBuilder();
            if (pumping.getDurationInSeconds() > 0) {
                final String durationValue = DateUtil.formatElapsedSeconds(pumping.getDurationInSeconds(), DateUtil.LONG).toUpperCase();
                durationBuilder.append(mContext.getString(R.string.for_x, durationValue));
            }
            viewHolder.mTotalDurationLbl.setVisibility(durationBuilder.length() > 0 ? View.VISIBLE :
                    View.GONE);
            viewHolder.mTotalDurationLbl.setText(durationBuilder);
        }
        else if (hasAmount)
        {
            viewHolder.mMainLbl.setText(UnitConversionUtil.displayFeedingAsPreferred(pumping.getAmount(),
                    true));
            viewHolder.mTypeLbl.setText(entryType.toString());
            viewHolder.mTotalDurationLbl.setVisibility(View.GONE);
        }
        else if (hasDuration)
        {
            viewHolder.mTypeLbl.setText(entryType.toString());
            viewHolder.mTotalDurationLbl.setVisibility(View.GONE);
            viewHolder.mMainLbl.setText(DateUtil.formatElapsedSeconds(pumping.getDurationInSeconds(), DateUtil.LONG));
        }
        else
        {
            viewHolder.mMainLbl.setText("--");
            viewHolder.mTypeLbl.setText(entryType.toString());
            viewHolder.mTotalDurationLbl.setVisibility(View.GONE);
        }
    }

    /**
     * Section objects are matched first, then each entry model class; any other object in mEntries
     * throws IllegalStateException.
     */
    @Override
    public int getItemViewType(int position)
    {
        Object entry = mEntries.get(position);
        if (entry instanceof DashboardFragment.DashboardData.PhotoEntry)
            return PHOTO_SECTION;
        else if (entry instanceof DashboardFragment.DashboardData.SummaryEntry)
            return SUMMARY_SECTION;
        else if (entry instanceof DashboardFragment.DashboardData.EntriesSection)
            return ENTRIES_SECTION;
        else if (entry instanceof DashboardFragment.DashboardData.HatchContentEntry)
            return HATCH_CONTENT_SECTION;
        else if (entry instanceof Sleep)
            return EntryType.SLEEP.ordinal();
        else if (entry instanceof Feeding)
            return EntryType.FEEDING.ordinal();
        else if (entry instanceof Pumping)
            return EntryType.PUMPING.ordinal();
        else if (entry instanceof Weight)
            return EntryType.WEIGHT.ordinal();
        else if (entry instanceof Length)
            return EntryType.LENGTH.ordinal();
        else if (entry instanceof Note)
            return EntryType.NOTE.ordinal();
        else if (entry instanceof Diaper)
            return EntryType.DIAPER.ordinal();
        else
            throw new IllegalStateException("Unknown EntryType...");
    }

    @Override
    public int getItemCount()
    {
        return mEntries.size();
    }

    @Override
    public void onClick(View v)
    {
        // A view without a type tag is ignored.
        EntryType entryType = (EntryType) v.getTag(R.id.entry_type);
        if (entryType == null)
            return;

        // Feedings start FeedingEntryActivity with only the id; every other type starts
        // EntryActivity with both the id and the type tag.
        if (entryType == EntryType.FEEDING)
        {
            Intent intent = FeedingEntryActivity.makeIntent(v.getContext(), (Long) v.getTag(R.id.entry_id));
            v.getContext().startActivity(intent);
        }
        else
        {
            Intent intent = EntryActivity.makeIntent(v.getContext(), (Long) v.getTag(R.id.entry_id),
                    (EntryType) v.getTag(R.id.entry_type));
            v.getContext().startActivity(intent);
        }
    }

    /**
     * Non-static so its header click handler can reach the adapter's state. The View constructor
     * binds the layout's child views, leaving null any field whose id the layout lacks. The three
     * section constructors only store their custom view and leave every bound field null.
     */
    class EntryViewHolder extends RecyclerView.ViewHolder
    {
        @BindView(R.id.header_text)
        TextView mHeaderTxt;
        @BindView(R.id.toggle_btn)
        ImageButton mToggleBtn;
        @BindView(R.id.image)
        ImageView mImage;
        @BindView(R.id.note_indicator)
        TextView mTypeLbl;

        @BindView(R.id.main_lbl)
        TextView mMainLbl;

        @BindView(R.id.side_lbl)
        TextView mSideLbl;

        @BindView(R.id.feeding_type_lbl)
        TextView mFeedingTypeLbl;

        @BindView(R.id.percentile)
        PercentileView mPercentileView;

        @BindView(R.id.split_duration_lbl)
        TextView mSplitDurationLbl;

        @BindView(R.id.total_duration_lbl)
        TextView mTotalDurationLbl;

        @BindView(R.id.feeding_indicator)
        TextView mFeedingSideIndicator;

        @BindView(R.id.pumping_side_lbl)
        TextView mPumpingSideLbl;

        @BindView(R.id.pencil_indicator)
        ImageView mPencilIndicator;

        PhotoSectionView mPhotoSectionView;
        HatchContentView mHatchContentView;
        SummaryView mSummaryView;


        EntryViewHolder(View itemView)
        {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        EntryViewHolder(SummaryView summaryView)
        {
            super(summaryView);
            mSummaryView = summaryView;
            // Section views are built in code, so they receive RecyclerView layout params that
            // fill the width and wrap their content.
            mSummaryView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        }

        EntryViewHolder(PhotoSectionView photoSectionView)
        {
            super(photoSectionView);
            mPhotoSectionView = photoSectionView;
            mPhotoSectionView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        }

        EntryViewHolder(HatchContentView hatchContentView)
        {
            super(hatchContentView);
            mHatchContentView = hatchContentView;
            mHatchContentView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        }

        /**
         * Optional keeps binding from failing on entry layouts that have no header view.
         */
        @Optional
        @OnClick(R.id.header)
        void onHeaderClicked()
        {
            // The new state is persisted before the list is rebuilt, so mShowEntries starts from
            // the same value when the adapter is created again.
            HBPreferences.Editor editor = HBPreferences.Editor.edit();

            if (mShowEntries)
            {
                mShowEntries = false;
                editor.addCollapsedSection(ENTRIES);
                // The arrow updates in place right away; the rebind triggered by addAll then sets
                // the same image again.
                mToggleBtn.setImageResource(R.drawable.ic_arrow_down);
            }
            else
            {
                mShowEntries = true;
                editor.removeCollapsedSection(ENTRIES);
                mToggleBtn.setImageResource(R.drawable.ic_arrow_up);
            }

            editor.apply();

            // Rebuilding from the stored data adds or removes the entry rows below the header, and
            // the posted event then tells listeners the section was toggled.
            addAll(mDashboardData, mShowEntries);
            HBEventBus.getInstance().post(new OnSectionHeaderToggle());
        }
    }


}
