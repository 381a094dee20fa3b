/*
 * Produces a Pumping from a JSON object for Gson. When a local Pumping has an RhbId matching the
 * JSON "id", the builder starts from that row. Most keys overwrite their builder field only when
 * present and not JSON null. "amount" is the exception: it is always written, so it can never keep
 * a stored value.
 */
package com.lornerel.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.lornerel.dao.HBDataBase;
import com.lornerel.dao.Pumping;
import com.lornerel.dao.PumpingDao;
import com.lornerel.util.DateUtil;

import java.lang.reflect.Type;
import java.util.List;

public class PumpingDeserializer implements JsonDeserializer<Pumping> {

	@Override
	public Pumping deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
		JsonObject pumpingObject = element.getAsJsonObject();

		// The "id" key must be present; otherwise get returns null and this line throws.
		Long id = pumpingObject.get("id").getAsLong();
		List<Pumping> pumpings = HBDataBase.getInstance().getSession().getPumpingDao().queryBuilder().where(PumpingDao.Properties.RhbId.eq(id)).limit(1).list();

		// The builder is chosen before any field is read, so stored values survive for keys the
		// JSON lacks.
		Pumping.Builder builder;
		if (pumpings.isEmpty()) {
			builder = Pumping.newBuilder();
		} else {
			builder = Pumping.newBuilder(pumpings.get(0));
		}

		JsonElement idElement = pumpingObject.get("id");
		if (idElement != null && !idElement.isJsonNull()) {
			builder.rhbId(idElement.getAsLong());
		}

		JsonElement detailsElement = pumpingObject.get("details");
		if (detailsElement != null && !detailsElement.isJsonNull()) {
			builder.details(detailsElement.getAsString());
		}

		JsonElement sideElement = pumpingObject.get("side");
		if (sideElement != null && !sideElement.isJsonNull()) {
			builder.side(sideElement.getAsString());
		}

		JsonElement amountElement = pumpingObject.get("amount");
		// Example: a stored pumping has amount 120, and the payload lacks "amount" or sends
		// "amount": null. The result has amount 0, while a missing "side" or "details" keeps the
		// stored text.
		builder.amount(amountElement != null && !amountElement.isJsonNull() ? amountElement.getAsDouble() : 0);

		JsonElement durationElement = pumpingObject.get("durationInSeconds");
		if (durationElement != null && !durationElement.isJsonNull()) {
			builder.durationInSeconds(durationElement.getAsLong());
		}

		JsonElement startElement = pumpingObject.get("startTime");
		if (startElement != null && !startElement.isJsonNull()) {
			builder.startTime(DateUtil.parseDateTime(startElement.getAsString()));
		}

		JsonElement createDateElement = pumpingObject.get("createDate");
		if (createDateElement != null && !createDateElement.isJsonNull()) {
			builder.createDate(DateUtil.parseDateTime(createDateElement.getAsString()));
		}

		JsonElement updateDateElement = pumpingObject.get("updateDate");
		if (updateDateElement != null && !updateDateElement.isJsonNull()) {
			builder.updateDate(DateUtil.parseDateTime(updateDateElement.getAsString()));
		}

		// deleted is read with getAsBoolean; a null or missing key leaves the builder's flag
		// unchanged.
		JsonElement deletedElement = pumpingObject.get("deleted");
		if (deletedElement != null && !deletedElement.isJsonNull()) {
			builder.deleted(deletedElement.getAsBoolean());
		}

		return builder.build();	}
}
