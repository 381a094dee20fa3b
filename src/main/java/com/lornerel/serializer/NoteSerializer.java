/*
 * Serializes a Note into a Gson JsonObject. The local rhbId is written as "id" when positive,
 * deleted and details are always present, and each of the three timestamps is added only when
 * non-null.
 */
package com.lornerel.serializer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.lornerel.dao.Note;
import com.lornerel.util.DateUtil;

import java.lang.reflect.Type;

public class NoteSerializer implements JsonSerializer<Note> {
    @Override
    public JsonElement serialize(Note note, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject jsonObject = new JsonObject();

        // No babyId is written for a note; only the id, its text fields and its timestamps are
        // sent.
        if (note.getRhbId() != null && note.getRhbId() > 0)
            jsonObject.addProperty("id", note.getRhbId());

        jsonObject.addProperty("deleted", note.getDeleted());
        jsonObject.addProperty("details", note.getDetails());

        // noteDate, updateDate and createDate all go through DateUtil.dateTimeFormat.
        if (note.getNoteDate() != null) {
            jsonObject.addProperty("noteDate", DateUtil.dateTimeFormat(note.getNoteDate()));
        }

        if (note.getUpdateDate() != null) {
            jsonObject.addProperty("updateDate", DateUtil.dateTimeFormat(note.getUpdateDate()));
        }

        if (note.getCreateDate() != null) {
            jsonObject.addProperty("createDate", DateUtil.dateTimeFormat(note.getCreateDate()));
        }

        return jsonObject;
    }
}
