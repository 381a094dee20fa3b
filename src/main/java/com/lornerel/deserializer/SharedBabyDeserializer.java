/*
 * Builds a SharedBaby from JSON for Gson without consulting the local database; every SharedBaby
 * starts from an empty builder. The nested "baby" object is handed back to the Gson context, so
 * whichever adapter is registered for Baby decides how it is built. The baby's id links the share
 * to it through babyId, and after build the Baby itself is attached to the result. Every other key
 * is copied only when present and not JSON null.
 */
package com.lornerel.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.lornerel.dao.Baby;
import com.lornerel.dao.SharedBaby;
import com.lornerel.util.DateUtil;

import java.lang.reflect.Type;

public class SharedBabyDeserializer implements JsonDeserializer<SharedBaby> {

	@Override
	public SharedBaby deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
		JsonObject sharedBabyObject = element.getAsJsonObject();
		SharedBaby.Builder builder = SharedBaby.newBuilder();

		// When the "baby" key is missing, the context returns null, so babyId is left unset and
		// setBaby below receives null.
		Baby baby = context.deserialize(sharedBabyObject.get("baby"), Baby.class);
		if(baby != null) {
			builder.babyId(baby.getId());
		}

		// The server id goes straight into id, not into an rhbId field as in the other
		// deserializers.
		JsonElement idElement = sharedBabyObject.get("id");
		if (idElement != null && !idElement.isJsonNull()) {
			builder.id(idElement.getAsLong());
		}

		JsonElement grantorIdElement = sharedBabyObject.get("grantorMemberId");
		if (grantorIdElement != null && !grantorIdElement.isJsonNull()) {
			builder.grantorMemberId(grantorIdElement.getAsLong());
		}

		JsonElement shareDateElement = sharedBabyObject.get("shareDate");
		if (shareDateElement != null && !shareDateElement.isJsonNull()) {
			builder.shareDate(DateUtil.parseDateTime(shareDateElement.getAsString()));
		}

		JsonElement receivingIdElement = sharedBabyObject.get("receivingMemberId");
		if (receivingIdElement != null && !receivingIdElement.isJsonNull()) {
			builder.receivingMemberId(receivingIdElement.getAsLong());
		}

		JsonElement createDateElement = sharedBabyObject.get("createDate");
		if (createDateElement != null && !createDateElement.isJsonNull()) {
			builder.createDate(DateUtil.parseDateTime(createDateElement.getAsString()));
		}

		JsonElement updateDateElement = sharedBabyObject.get("updateDate");
		if (updateDateElement != null && !updateDateElement.isJsonNull()) {
			builder.updateDate(DateUtil.parseDateTime(updateDateElement.getAsString()));
		}

		JsonElement grantorEmailElement = sharedBabyObject.get("grantorMemberEmail");
		if (grantorEmailElement != null && !grantorEmailElement.isJsonNull()) {
			builder.grantorMemberEmail(grantorEmailElement.getAsString());
		}

		JsonElement receivingEmailElement = sharedBabyObject.get("receivingMemberEmail");
		if (receivingEmailElement != null && !receivingEmailElement.isJsonNull()) {
			builder.receivingMemberEmail(receivingEmailElement.getAsString());
		}

		JsonElement grantorFirstElement = sharedBabyObject.get("grantorMemberFirstName");
		if (grantorFirstElement != null && !grantorFirstElement.isJsonNull()) {
			builder.grantorMemberFirstName(grantorFirstElement.getAsString());
		}

		JsonElement receivingFirstElement = sharedBabyObject.get("receivingMemberFirstName");
		if (receivingFirstElement != null && !receivingFirstElement.isJsonNull()) {
			builder.receivingMemberFirstName(receivingFirstElement.getAsString());
		}

		// setBaby runs on the built object, so the result carries both the babyId set through the
		// builder and the Baby instance itself.
		SharedBaby sharedBaby = builder.build();
		sharedBaby.setBaby(baby);
		return sharedBaby;
	}
}
