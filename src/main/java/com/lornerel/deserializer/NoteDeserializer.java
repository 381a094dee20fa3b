/*
 * Builds a Note from a JSON object for Gson. If a local Note has an RhbId equal to the JSON "id",
 * the builder starts from it; otherwise it starts from a fresh builder. Each known key is copied
 * only when it is present and not JSON null, so omitted keys keep the seeded value. All three
 * dates go through parseDateTime, and "deleted" is read as a boolean.
 */
package com.lornerel.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.lornerel.dao.HBDataBase;
import com.lornerel.dao.Note;
import com.lornerel.dao.NoteDao;
import com.lornerel.util.DateUtil;

import java.lang.reflect.Type;
import java.util.List;

public class NoteDeserializer implements JsonDeserializer<Note> {

	@Override
	public Note deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
		JsonObject noteObject = element.getAsJsonObject();

		// A missing "id" key makes get return null, so this line throws; a JSON null id fails in
		// getAsLong.
		Long id = noteObject.get("id").getAsLong();
		List<Note> notes = HBDataBase.getInstance().getSession().getNoteDao().queryBuilder().where(NoteDao.Properties.RhbId.eq(id)).limit(1).list();

		Note.Builder builder;
		if (notes.isEmpty()) {
			// With no match the Note starts empty, and rhbId is set below from the same id.
			builder = Note.newBuilder();
		} else {
			builder = Note.newBuilder(notes.get(0));
		}

		JsonElement idElement = noteObject.get("id");
		if (idElement != null && !idElement.isJsonNull()) {
			builder.rhbId(idElement.getAsLong());
		}

		JsonElement detailsElement = noteObject.get("details");
		if (detailsElement != null && !detailsElement.isJsonNull()) {
			builder.details(noteObject.get("details").getAsString());
		}

		JsonElement noteDateElement = noteObject.get("noteDate");
		if (noteDateElement != null && !noteDateElement.isJsonNull()) {
			builder.noteDate(DateUtil.parseDateTime(noteDateElement.getAsString()));
		}

		JsonElement createDateElement = noteObject.get("createDate");
		if (createDateElement != null && !createDateElement.isJsonNull()) {
			builder.createDate(DateUtil.parseDateTime(createDateElement.getAsString()));
		}

		JsonElement updateDateElement = noteObject.get("updateDate");
		if (updateDateElement != null && !updateDateElement.isJsonNull()) {
			builder.updateDate(DateUtil.parseDateTime(updateDateElement.getAsString()));
		}

		// A missing or JSON null "deleted" is skipped, so it does not change the deleted flag the
		// builder already holds.
		JsonElement deletedElement = noteObject.get("deleted");
		if (deletedElement != null && !deletedElement.isJsonNull()) {
			builder.deleted(deletedElement.getAsBoolean());
		}

		return builder.build();
	}
}
