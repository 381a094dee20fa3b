/*
 * Shows weight measurements in the entry list by wrapping each Weight in a WeightEntry, which
 * supplies the row's date, labels and note flag to the base EntryAdapter. Entry rows use a layout
 * with a percentile view, filled at bind time from the current baby's weight and measurement time.
 * Tapping a row opens EntryActivity for that weight.
 */
package com.lornerel.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.lornerel.HBPreferences;
import com.lornerel.R;
import com.lornerel.dao.Baby;
import com.lornerel.dao.Weight;
import com.lornerel.model.EntryType;
import com.lornerel.ui.EntryActivity;
import com.lornerel.util.DateUtil;
import com.lornerel.util.UnitConversionUtil;
import com.lornerel.widget.PercentileView;

import java.util.Date;

public class WeightAdapter extends EntryAdapter<Weight> {

    public WeightAdapter(Context c) {
        super(c);
    }

    @Override
    protected Entry<Weight> newEntry(Weight e) {
        return new WeightEntry(e);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is read as an Entry.Type ordinal; only ENTRY gets the percentile layout, and
        // every other type falls through to the base adapter.
        Entry.Type type = Entry.Type.values()[viewType];
        switch (type) {
            case ENTRY:
                return new WeightViewHolder(mInflater.inflate(R.layout.list_item_entry_with_percentile, parent, false));
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // The base bind runs first to fill the shared labels; the percentile is then set only on
        // ENTRY rows, whose holders are the WeightViewHolders created in onCreateViewHolder.
        super.onBindViewHolder(holder, position);
        Entry.Type type = Entry.Type.values()[holder.getItemViewType()];
        switch (type) {
            case ENTRY:
                final WeightViewHolder weightHolder = ((WeightViewHolder) holder);
                final Entry<Weight> entry = mEntries.get(position);
                Weight weight = entry.getEntry();
                // The baby is read from preferences on every bind, so percentiles follow whichever
                // baby is current when the row is bound.
                Baby baby = HBPreferences.INSTANCE.getCurrentBaby();
                weightHolder.mPercentileLbl.setPercentile(EntryType.WEIGHT, baby, weight.getMeasurementTime(), weight.getWeight());
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // The entry id is expected under the R.id.entry_id tag of the clicked view.
        Long entryId = (Long) view.getTag(R.id.entry_id);
        mContext.startActivity(EntryActivity.makeIntent(mContext, entryId, EntryType.WEIGHT));
    }

    public static class WeightViewHolder extends BaseViewHolder {

        @BindView(R.id.percentile_lbl)
        PercentileView mPercentileLbl;

        private WeightViewHolder(View itemView) {
            super(itemView);
        }

    }

    private static class WeightEntry implements Entry<Weight> {

        private Weight mWeight;

        private WeightEntry(Weight weight) {
            mWeight = weight;
        }

        @Override
        public Weight getEntry() {
            return mWeight;
        }

        @Override
        public Type getType() {
            return Type.ENTRY;
        }

        @Override
        public Long getId() {
            return mWeight.getId();
        }

        @Override
        public Date getDate() {
            return mWeight.getMeasurementTime();
        }

        @Override
        public String getMainLbl() {
            // Formats the stored weight in the preferred unit, passing getManualEntry() along with
            // it.
            return UnitConversionUtil.displayWeightAsPreferred(mWeight.getWeight(), mWeight.getManualEntry());
        }

        @Override
        public String getSecondaryLbl() {
            return null;
        }

        @Override
        public boolean hasNote() {
            // A note exists only when the details text is neither null nor empty.
            return !TextUtils.isEmpty(mWeight.getDetails());
        }

        @Override
        public String getSideLbl() {
            return DateUtil.hourFormat(mWeight.getMeasurementTime());
        }

    }
}
