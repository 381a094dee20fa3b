/*
 * Turns a list of diaper records into RecyclerView rows, putting a dated divider before the first
 * record of each new day. Each divider counts the records placed under it and shows that count as
 * its side label. Record rows show the time, the diaper type and a note marker, and a tap on one
 * opens EntryActivity for that record's id.
 */
package com.lornerel.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.lornerel.R;
import com.lornerel.dao.Diaper;
import com.lornerel.model.DiaperType;
import com.lornerel.model.EntryType;
import com.lornerel.ui.EntryActivity;
import com.lornerel.util.DateUtil;

import java.util.Date;
import java.util.List;

public class DiaperAdapter extends EntryAdapter<Diaper> implements View.OnClickListener {

    public DiaperAdapter(Context context) {
        super(context);
    }

    /**
     * Works like the base rebuild, but keeps the last divider it created, so it can add to that
     * divider's diaper count. Example: records at 09:00 and 14:00 on one day, then 08:00 the next
     * day, give divider(2), row, row, divider(1), row.
     */
    @Override
    public void updateEntries(List<Diaper> diapers) {
        synchronized (mLock) {
            mDates.clear();
            mEntries.clear();

            DiaperDividerEntry diaperDivider = null;
            for (Diaper diaper : diapers) {
                Entry<Diaper> diaperEntry = newEntry(diaper);
                Date diaperDay = DateUtil.getDay(diaperEntry.getDate());
                if (!mDates.contains(diaperDay)) {
                    diaperDivider = new DiaperDividerEntry(diaperDay, mContext);
                    mEntries.add(diaperDivider);
                    mDates.add(diaperDay);
                }
                // The count always goes to the divider created most recently, not to a divider
                // looked up by date.
                diaperDivider.increaseDiaperCount();
                mEntries.add(diaperEntry);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    protected Entry<Diaper> newEntry(Diaper data) {
        return new DiaperEntry(data);
    }

    /**
     * Reads the record id that onBindViewHolder stored as the R.id.entry_id tag on each record
     * row.
     */
    @Override
    public void onClick(View v) {
        Long entryId = (Long) v.getTag(R.id.entry_id);
        mContext.startActivity(EntryActivity.makeIntent(mContext, entryId, EntryType.DIAPER));
    }

    private static class DiaperEntry implements Entry<Diaper> {

        private Diaper mDiaper;

        private DiaperEntry(Diaper diaper) {
            mDiaper = diaper;
        }

        @Override
        public Diaper getEntry() {
            return mDiaper;
        }

        @Override
        public Type getType() {
            return Type.ENTRY;
        }

        @Override
        public Date getDate() {
            return mDiaper.getDiaperDate();
        }

        @Override
        public Long getId() {
            return mDiaper.getId();
        }

        @Override
        public String getSideLbl() {
            return DateUtil.hourFormat(mDiaper.getDiaperDate());
        }

        /**
         * The Both type is shown as the Wet and Dirty names joined with " + ". Every other type
         * shows the record's own type string.
         */
        @Override
        public String getMainLbl() {
            if (DiaperType.Both == mDiaper.getType()) {
                return new StringBuilder(DiaperType.Wet.toString()).append(" + ").append(DiaperType.Dirty.toString()).toString();
            }
            return mDiaper.getDiaperType();
        }

        /**
         * Returning null makes the base adapter skip this label for record rows.
         */
        @Override
        public String getSecondaryLbl() {
            return null;
        }

        @Override
        public boolean hasNote() {
            return !TextUtils.isEmpty(mDiaper.getDetails());
        }
    }

    private static class DiaperDividerEntry extends DividerEntry {

        /**
         * Starts at zero and goes up once per record added under this day during updateEntries.
         */
        private int mNumDiapers;

        public DiaperDividerEntry(Date date, Context context) {
            super(date, context);
        }

        public void increaseDiaperCount() {
            mNumDiapers++;
        }

        @Override
        public String getSideLbl() {
            // The count is formatted into the x_diapers string resource, for example 3 gives that
            // template filled with 3.
            return mContext.getString(R.string.x_diapers, mNumDiapers);
        }

        @Override
        public String getSecondaryLbl() {
            return null;
        }
    }
}
