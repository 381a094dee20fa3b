/*
 * Wraps one Note in an event named after this class; getNote returns the same reference.
 */
package com.lornerel.event.data.note;

import com.lornerel.dao.Note;
import com.lornerel.event.HBEvent;

public class NoteUpdated extends HBEvent {
    private static final String NAME = NoteUpdated.class.getName();
    private final Note mNote;

    public NoteUpdated(Note note) {
        super(NAME);
        mNote = note;
    }

    public Note getNote() {
        return mNote;
    }
}
