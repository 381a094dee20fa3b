/*
 * Base RecyclerView adapter that flattens a list of items into a single row list, putting a date
 * divider row before the first item of each calendar day. Subclasses wrap each item via newEntry
 * and handle clicks on item rows. updateEntries rebuilds the rows under mLock and then notifies
 * the view. onCreateViewHolder and onBindViewHolder pick the layout and fill the labels from each
 * row's Entry type. indexOfHeader locates a day's divider through DividerEntry's date-only
 * equality.
 */
package com.lornerel.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lornerel.HBApplication;
import com.lornerel.R;
import com.lornerel.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

abstract class EntryAdapter<T> extends RecyclerView.Adapter<EntryAdapter.BaseViewHolder> implements View.OnClickListener {

    /**
     * Guards rebuilding mDates and mEntries in updateEntries, so two rebuilds cannot interleave.
     */
    protected Object mLock = new Object();

    protected LayoutInflater mInflater;

    protected Context mContext;

    /**
     * Raw element type, so divider rows (Entry<Date>) and item rows (Entry<T>) share one list, and
     * positions match adapter positions.
     */
    protected List<Entry> mEntries;

    /**
     * Days that already have a divider in mEntries, used to add at most one divider per day.
     */
    protected Set<Date> mDates;

    public EntryAdapter(Context context) {
        mContext = context;
        mDates = new HashSet<>();
        mEntries = new ArrayList<>();
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Each item's date is reduced to its day with DateUtil.getDay. A divider is added only the
     * first time a non-null day is seen. The refresh is called after the lock is released.
     */
    public void updateEntries(List<T> items) {
        synchronized (mLock) {
            mDates.clear();
            mEntries.clear();

            for (T item : items) {
                Entry<T> entry = newEntry(item);
                Date dateFromEntry = DateUtil.getDay(entry.getDate());
                if (dateFromEntry != null && !mDates.contains(dateFromEntry)) {
                    Entry header = new DividerEntry(dateFromEntry, mContext);
                    mEntries.add(header);
                    mDates.add(dateFromEntry);
                }

                mEntries.add(entry);
            }
        }
        notifyDataSetChanged();
    }

    protected abstract Entry<T> newEntry(T data);

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type is the Type ordinal from getItemViewType, so values()[viewType] maps it
        // back. Reordering the enum changes these numbers.
        EntryAdapter.Entry.Type entryType = EntryAdapter.Entry.Type.values()[viewType];
        View view = null;
        switch (entryType) {
            case ENTRY:
                view = mInflater.inflate(R.layout.list_item_default_entry, parent, false);
                break;
            case DIVIDER:
                view = mInflater.inflate(R.layout.list_item_date_divider, parent,
                        false);
                break;
        }
        return new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        Entry entry = mEntries.get(position);

        EntryAdapter.Entry.Type entryType = EntryAdapter.Entry.Type.values()[holder.getItemViewType()];
        switch (entryType) {
            case ENTRY:
                // An empty side label is hidden with INVISIBLE, so the row keeps its space and the
                // labels stay aligned.
                if (TextUtils.isEmpty(entry.getSideLbl())) {
                    holder.mSideLbl.setVisibility(View.INVISIBLE);
                } else {
                    holder.mSideLbl.setVisibility(View.VISIBLE);
                    holder.mSideLbl.setText(entry.getSideLbl());
                }
                // The adapter itself is the listener, and the subclass's onClick reads the id tag
                // set just below.
                holder.itemView.setOnClickListener(this);
                holder.mMainLbl.setText(entry.getMainLbl());
                holder.itemView.setTag(R.id.entry_id, entry.getId());
                holder.mNoteIndicator.setVisibility(entry.hasNote() ? View.VISIBLE : View.INVISIBLE);
                break;
            case DIVIDER:
                holder.mSideLbl.setText(entry.getSideLbl());
                holder.mMainLbl.setText(entry.getMainLbl());
                // On dividers an empty secondary label uses GONE, so it takes no space.
                if (TextUtils.isEmpty(entry.getSecondaryLbl())) {
                    holder.mSecondaryLbl.setVisibility(View.GONE);
                } else {
                    holder.mSecondaryLbl.setVisibility(View.VISIBLE);
                    holder.mSecondaryLbl.setText(entry.getSecondaryLbl());
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mEntries.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mEntries.get(position).getType().ordinal();
    }


    /**
     * One display row. Type tells item rows from divider rows, and the label getters feed
     * onBindViewHolder.
     */
    protected interface Entry<T> {

        enum Type {DIVIDER, ENTRY}

        T getEntry();

        Type getType();

        Date getDate();

        Long getId();

        String getSideLbl();

        String getMainLbl();

        String getSecondaryLbl();

        boolean hasNote();
    }

    /**
     * A day header row: its main label is "today" for the current day, otherwise the readable
     * date. It has no id and no note.
     */
    protected static class DividerEntry implements Entry<Date> {

        protected Date mDate;
        protected Context mContext;

        public DividerEntry(Date date, Context context) {
            mDate = date;
            mContext = context;
        }

        @Override
        public Date getEntry() {
            return mDate;
        }

        @Override
        public Type getType() {
            return Type.DIVIDER;
        }

        @Override
        public Date getDate() {
            return mDate;
        }

        @Override
        public Long getId() {
            return null;
        }

        @Override
        public String getSideLbl() {
            return null;
        }

        @Override
        public String getMainLbl() {
            if (DateUtils.isToday(mDate.getTime())) {
                return HBApplication.getInstance().getString(R.string.today);
            }
            return DateUtil.readableDateFormat(mDate);
        }

        @Override
        public String getSecondaryLbl() {
            return null;
        }

        @Override
        public boolean hasNote() {
            return false;
        }

        /**
         * Equality and hash use only mDate, so two dividers for the same day are equal whatever
         * their context.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof DividerEntry)) return false;

            DividerEntry that = (DividerEntry) o;

            if (mDate != null ? !mDate.equals(that.mDate) : that.mDate != null) return false;

            return true;
        }

        @Override
        public int hashCode() {
            return mDate != null ? mDate.hashCode() : 0;
        }
    }

    protected static class BaseViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.side_lbl)
        TextView mSideLbl;

        @BindView(R.id.main_lbl)
        TextView mMainLbl;

        @BindView(R.id.secondary_lbl)
        TextView mSecondaryLbl;

        @BindView(R.id.note_indicator)
        ImageView mNoteIndicator;

        public BaseViewHolder(View itemView) {
            super(itemView);
            // Fills the four fields through the generated EntryAdapter$BaseViewHolder_ViewBinding.
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Builds a temporary divider and uses List.indexOf, which matches through the date-only
     * equals. The result is -1 when no divider exists for that day. The date must match the value
     * DateUtil.getDay produced to be found.
     */
    public int indexOfHeader(Date date) {
        Entry entry = new DividerEntry(date, mContext);
        return mEntries.indexOf(entry);
    }
}
