/*
 * Lists length measurements as rows whose shared labels come from the base adapter and whose
 * percentile view is filled per row. Each Length is wrapped in an entry that supplies its
 * measurement date, a length label in the preferred unit and a note flag. Row types map to holders
 * by the enum ordinal, and clicking a row opens EntryActivity for the LENGTH type using the id
 * stored in the row's tag.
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
import com.lornerel.dao.Length;
import com.lornerel.model.EntryType;
import com.lornerel.ui.EntryActivity;
import com.lornerel.util.UnitConversionUtil;
import com.lornerel.widget.PercentileView;

import java.util.Date;

public class LengthAdapter extends EntryAdapter<Length> {

    public static class LengthViewHolder extends BaseViewHolder {

        @BindView(R.id.percentile_lbl) PercentileView mPercentileLbl;

        private LengthViewHolder(View view) {
            super(view);
        }
    }

    private static class LengthEntry implements Entry<Length> {
        private Length mLength;

        private LengthEntry(Length length) {
            mLength = length;
        }

        public Length getEntry() {
            return mLength;
        }

        public Type getType() {
            return Type.ENTRY;
        }

        public Long getId() {
            return mLength.getId();
        }

        public Date getDate() {
            return mLength.getMeasurementDate();
        }

        public String getMainLbl() {
            return UnitConversionUtil.displayLengthAsPreferred(mLength.getLength());
        }

        public boolean hasNote() {
            return !TextUtils.isEmpty(mLength.getDetails());
        }

        public String getSideLbl() {
            return null;
        }

        public String getSecondaryLbl() {
            return null;
        }
    }

    public LengthAdapter(Context context) {
        super(context);
    }

    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        // The view type is an Entry.Type ordinal; a value outside the enum throws
        // ArrayIndexOutOfBoundsException.
        Entry.Type entryType = Entry.Type.values()[type];
        switch (entryType) {
            case ENTRY:
                return new LengthViewHolder(mInflater.inflate(R.layout.list_item_entry_with_percentile, parent, false));
            default:
                return super.onCreateViewHolder(parent, type);
        }
    }

    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // The base bind runs first for every row type, so the ENTRY branch only adds the
        // percentile on top, and other types need nothing more.
        super.onBindViewHolder(holder, position);
        Entry.Type entryType = Entry.Type.values()[holder.getItemViewType()];
        switch (entryType) {
            case ENTRY:
                LengthViewHolder viewHolder = (LengthViewHolder)holder;
                Entry lengthEntry = mEntries.get(position);
                Length length = (Length)lengthEntry.getEntry();
                // The baby is read from preferences at bind time rather than kept in the entry, so
                // rows rebound after the current baby changes use the new baby.
                Baby currentBaby = HBPreferences.INSTANCE.getCurrentBaby();
                viewHolder.mPercentileLbl.setPercentile(EntryType.LENGTH, currentBaby, length.getMeasurementDate(), length.getLength());
                break;
        }
    }

    public void onClick(View v) {
        Long entryId = (Long)v.getTag(R.id.entry_id);
        mContext.startActivity(EntryActivity.makeIntent(mContext, entryId, EntryType.LENGTH));
    }

    protected Entry<Length> newEntry(Length length) {
        return new LengthEntry(length);
    }
}
