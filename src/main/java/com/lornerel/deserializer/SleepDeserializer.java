/*
 * Maps a JSON object onto a Sleep for Gson. When a local Sleep has an RhbId equal to the JSON
 * "id", that row seeds the builder. Start time, end time and durationInSeconds are each copied
 * independently, so nothing here checks that they agree. Any key that is missing or JSON null
 * leaves the builder's value untouched.
 */
package com.lornerel.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.lornerel.dao.HBDataBase;
import com.lornerel.dao.Sleep;
import com.lornerel.dao.SleepDao;
import com.lornerel.util.DateUtil;

import java.lang.reflect.Type;
import java.util.List;

public class SleepDeserializer implements JsonDeserializer<Sleep> {

	@Override
	public Sleep deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
		JsonObject sleepObject = element.getAsJsonObject();
		// "id" must exist; with no such key, get returns null and the call throws before the query
		// runs.
		Long id = sleepObject.get("id").getAsLong();

		List<Sleep> sleeps = HBDataBase.getInstance().getSession().getSleepDao().queryBuilder().where(SleepDao.Properties.RhbId.eq(id)).limit(1).list();
		Sleep.Builder builder;

		// An empty result means this sleep is new locally, so the builder starts blank and rhbId
		// is filled in from the JSON below.
		if (sleeps.isEmpty()) {
			builder = Sleep.newBuilder();
		} else {
			builder = Sleep.newBuilder(sleeps.get(0));
		}

		JsonElement idElement = sleepObject.get("id");
		if (idElement != null && !idElement.isJsonNull()) {
			builder.rhbId(idElement.getAsLong());
		}

		JsonElement detailsElement = sleepObject.get("details");
		if (detailsElement != null && !detailsElement.isJsonNull()) {
			builder.details(detailsElement.getAsString());
		}

		JsonElement endTimeElement = sleepObject.get("endTime");
		if (endTimeElement != null && !endTimeElement.isJsonNull()) {
			builder.endTime(DateUtil.parseDateTime(endTimeElement.getAsString()));
		}

		// Example: a payload with startTime and durationInSeconds 3600 but no endTime keeps the
		// builder's endTime rather than computing one.
		JsonElement durationElement = sleepObject.get("durationInSeconds");
		if (durationElement != null && !durationElement.isJsonNull()) {
			builder.durationInSeconds(durationElement.getAsLong());
		}

		JsonElement startTimeElement = sleepObject.get("startTime");
		if (startTimeElement != null && !startTimeElement.isJsonNull()) {
			builder.startTime(DateUtil.parseDateTime(startTimeElement.getAsString()));
		}

		JsonElement createDateElement = sleepObject.get("createDate");
		if (createDateElement != null && !createDateElement.isJsonNull()) {
			builder.createDate(DateUtil.parseDateTime(createDateElement.getAsString()));
		}

		JsonElement updateDateElement = sleepObject.get("updateDate");
		if (updateDateElement != null && !updateDateElement.isJsonNull()) {
			builder.updateDate(DateUtil.parseDateTime(updateDateElement.getAsString()));
		}

		// A null or missing "deleted" does not reset the flag held by the builder.
		JsonElement deletedElement = sleepObject.get("deleted");
		if (deletedElement != null && !deletedElement.isJsonNull()) {
			builder.deleted(deletedElement.getAsBoolean());
		}
		return builder.build();
	}
}
