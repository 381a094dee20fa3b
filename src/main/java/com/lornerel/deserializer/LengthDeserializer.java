/*
 * Turns one JSON object into a Length for Gson and merges it with any locally stored Length whose
 * RhbId matches the JSON "id". If a stored row is found, it seeds the builder. Each recognised key
 * that is present and not JSON null then overwrites one builder field, and build produces the
 * result. A missing or null key leaves the builder's value as it was, so the JSON can never clear
 * a field.
 */
package com.lornerel.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.lornerel.dao.HBDataBase;
import com.lornerel.dao.Length;
import com.lornerel.dao.LengthDao;
import com.lornerel.util.DateUtil;

import java.lang.reflect.Type;
import java.util.List;

public class LengthDeserializer implements JsonDeserializer<Length> {

	@Override
	public Length deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
		JsonObject lengthObject = element.getAsJsonObject();

		// The "id" key is required: if it is absent, get returns null and this line throws before
		// any lookup runs.
		Long id = lengthObject.get("id").getAsLong();
		// limit(1) keeps only the first match if several rows share the same RhbId.
		List<Length> lengths = HBDataBase.getInstance().getSession().getLengthDao().queryBuilder().where(LengthDao.Properties.RhbId.eq(id)).limit(1).list();

		Length.Builder builder;
		if (lengths.isEmpty()) {
			builder = Length.newBuilder();
		} else {
			builder = Length.newBuilder(lengths.get(0));
		}

		JsonElement idElement = lengthObject.get("id");
		if (idElement != null && !idElement.isJsonNull()) {
			builder.rhbId(idElement.getAsLong());
		}

		JsonElement detailsElement = lengthObject.get("details");
		if (detailsElement != null && !detailsElement.isJsonNull()) {
			builder.details(detailsElement.getAsString());
		}

		JsonElement lengthElement = lengthObject.get("length");
		if (lengthElement != null && !lengthElement.isJsonNull()) {
			builder.length(lengthElement.getAsDouble());
		}

		JsonElement createDateElement = lengthObject.get("createDate");
		if (createDateElement != null && !createDateElement.isJsonNull()) {
			builder.createDate(DateUtil.parseDateTime(createDateElement.getAsString()));
		}

		JsonElement updateDateElement = lengthObject.get("updateDate");
		if (updateDateElement != null && !updateDateElement.isJsonNull()) {
			builder.updateDate(DateUtil.parseDateTime(updateDateElement.getAsString()));
		}

		// Unlike createDate and updateDate, this date is parsed with parseDay rather than
		// parseDateTime.
		JsonElement measurementDateElement = lengthObject.get("measurementDate");
		if (measurementDateElement != null && !measurementDateElement.isJsonNull()) {
			builder.measurementDate(DateUtil.parseDay(measurementDateElement.getAsString()));
		}

		return builder.build();
	}
}
