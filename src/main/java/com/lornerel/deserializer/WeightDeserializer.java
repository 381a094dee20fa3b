/*
 * Deserialises a Weight for Gson by merging the JSON into the local Weight whose RhbId matches the
 * JSON "id", or into a fresh builder when none is stored. Each recognised key is written only when
 * it is present and not JSON null, so omitted keys keep the seeded value. weight and rawWeight are
 * read as two separate doubles. lockStatus, uniqueKey and category are copied as plain strings
 * with no validation.
 */
package com.lornerel.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.lornerel.dao.HBDataBase;
import com.lornerel.dao.Weight;
import com.lornerel.dao.WeightDao;
import com.lornerel.util.DateUtil;

import java.lang.reflect.Type;
import java.util.List;

public class WeightDeserializer implements JsonDeserializer<Weight> {

	@Override
	public Weight deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
		JsonObject weightObject = element.getAsJsonObject();

		// A missing "id" key throws here, since get returns null and the lookup needs a concrete
		// id.
		Long id = weightObject.get("id").getAsLong();
		List<Weight> weights = HBDataBase.getInstance().getSession().getWeightDao().queryBuilder().where(WeightDao.Properties.RhbId.eq(id)).limit(1).list();

		Weight.Builder builder;
		// With no stored row, build runs on a blank builder that holds only the keys the payload
		// carries.
		if (weights.isEmpty()) {
			builder = Weight.newBuilder();
		} else {
			builder = Weight.newBuilder(weights.get(0));
		}

		JsonElement idElement = weightObject.get("id");
		if (idElement != null && !idElement.isJsonNull()) {
			builder.rhbId(idElement.getAsLong());
		}

		JsonElement detailsElement = weightObject.get("details");
		if (detailsElement != null && !detailsElement.isJsonNull()) {
			builder.details(detailsElement.getAsString());
		}

		JsonElement manualEntryElement = weightObject.get("manualEntry");
		if (manualEntryElement != null && !manualEntryElement.isJsonNull()) {
			// manualEntry is read with getAsBoolean; a missing or null key leaves the builder's
			// value unchanged.
			builder.manualEntry(manualEntryElement.getAsBoolean());
		}

		JsonElement weightElement = weightObject.get("weight");
		if (weightElement != null && !weightElement.isJsonNull()) {
			builder.weight(weightElement.getAsDouble());
		}

		JsonElement createDateElement = weightObject.get("createDate");
		if (createDateElement != null && !createDateElement.isJsonNull()) {
			builder.createDate(DateUtil.parseDateTime(createDateElement.getAsString()));
		}

		JsonElement updateDateElement = weightObject.get("updateDate");
		if (updateDateElement != null && !updateDateElement.isJsonNull()) {
			builder.updateDate(DateUtil.parseDateTime(updateDateElement.getAsString()));
		}

		JsonElement deletedElement = weightObject.get("deleted");
		if (deletedElement != null && !deletedElement.isJsonNull()) {
			builder.deleted(deletedElement.getAsBoolean());
		}

		JsonElement measurementTimeElement = weightObject.get("measurementTime");
		if (measurementTimeElement != null && !measurementTimeElement.isJsonNull()) {
			// measurementTime is parsed with parseDateTime, the same parser used for the create
			// and update dates.
			builder.measurementTime(DateUtil.parseDateTime(measurementTimeElement.getAsString()));
		}

		JsonElement lockStatusElement = weightObject.get("lockStatus");
		if (lockStatusElement != null && !lockStatusElement.isJsonNull()) {
			builder.lockStatus(lockStatusElement.getAsString());
		}

		JsonElement uniqueElement = weightObject.get("uniqueKey");
		if (uniqueElement != null && !uniqueElement.isJsonNull()) {
			builder.uniqueKey(uniqueElement.getAsString());
		}

		JsonElement categoryElement = weightObject.get("category");
		if (categoryElement != null && !categoryElement.isJsonNull()) {
			builder.category(categoryElement.getAsString());
		}

		// rawWeight is never derived from weight: if only "weight" arrives, rawWeight stays
		// whatever the builder held.
		JsonElement rawWeightElement = weightObject.get("rawWeight");
		if (rawWeightElement != null && !rawWeightElement.isJsonNull()) {
			builder.rawWeight(rawWeightElement.getAsDouble());
		}

		return builder.build();
	}
}
