/*
 * Lists notes as plain rows with no day dividers. Each Note is wrapped in an entry whose main
 * label is the note text and whose side label is its date in the locale's short format, and
 * clicking a row opens EntryActivity for the NOTE type by the id in the row's tag.
 */
package com.lornerel.ui.adapter;

import android.content.Context;
import android.view.View;

import com.lornerel.R;
import com.lornerel.dao.Note;
import com.lornerel.model.EntryType;
import com.lornerel.ui.EntryActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class NoteAdapter extends EntryAdapter<Note> {

    private static class NoteEntry implements Entry<Note> {
        private Note mNote;

        private NoteEntry(Note note) {
            mNote = note;
        }

        public Note getEntry() {
            return mNote;
        }

        public Type getType() {
            return Type.ENTRY;
        }

        public Long getId() {
            return mNote.getId();
        }

        public Date getDate() {
            return mNote.getNoteDate();
        }

        public String getMainLbl() {
            return mNote.getDetails();
        }

        public boolean hasNote() {
            // Always false, because the note text is already the main label.
            return false;
        }

        public String getSideLbl() {
            return SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT).format(mNote.getNoteDate());
        }

        public String getSecondaryLbl() {
            return null;
        }
    }

    private Object mLock = new Object();

    public NoteAdapter(Context context) {
        super(context);
    }

    public void updateEntries(List<Note> notes) {
        // The list is rebuilt under this class's own lock object, keeping one entry per note in
        // input order; the change notification is sent after the lock is released.
        synchronized (mLock) {
            mEntries.clear();

            for (Note note : notes) {
                Entry<Note> entry = newEntry(note);
                mEntries.add(entry);
            }
        }
        notifyDataSetChanged();
    }

    public void onClick(View v) {
        Long entryId = (Long)v.getTag(R.id.entry_id);
        mContext.startActivity(EntryActivity.makeIntent(mContext, entryId, EntryType.NOTE));
    }

    protected Entry<Note> newEntry(Note entry) {
        return new NoteEntry(entry);
    }
}
