/*
 * Builds an Invitation from a JSON object without consulting the local database, so each call
 * starts from an empty builder. The nested baby object is handed back to Gson through the context,
 * its id goes into the builder, and the full Baby is attached to the built invitation afterwards.
 * The remaining keys are copied only when present and non-null, with dates parsed from strings.
 */
package com.lornerel.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.lornerel.dao.Baby;
import com.lornerel.dao.Invitation;
import com.lornerel.util.DateUtil;

import java.lang.reflect.Type;

public class InvitationDeserializer implements JsonDeserializer<Invitation> {
    @Override
    public Invitation deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        JsonObject jsonObject = json.getAsJsonObject();
        Invitation.Builder builder = Invitation.newBuilder();

        // Uses whatever deserializer Gson has for Baby. A missing baby key gives null, which
        // leaves babyId unset.
        Baby baby = context.deserialize(jsonObject.get("baby"), Baby.class);
        if (baby != null) {
            builder.babyId(baby.getId());
        }

        JsonElement element = jsonObject.get("id");
        if (element != null && !element.isJsonNull()) {
            builder.id(element.getAsLong());
        }

        element = jsonObject.get("inviteeEmail");
        if (element != null && !element.isJsonNull()) {
            builder.inviteeEmail(element.getAsString());
        }

        element = jsonObject.get("status");
        if (element != null && !element.isJsonNull()) {
            builder.status(element.getAsString());
        }

        element = jsonObject.get("inviteDate");
        if (element != null && !element.isJsonNull()) {
            builder.inviteDate(DateUtil.parseDateTime(element.getAsString()));
        }

        element = jsonObject.get("extendingMemberId");
        if (element != null && !element.isJsonNull()) {
            builder.extendingMemberId(element.getAsLong());
        }

        element = jsonObject.get("createDate");
        if (element != null && !element.isJsonNull()) {
            builder.createDate(DateUtil.parseDateTime(element.getAsString()));
        }

        element = jsonObject.get("updateDate");
        if (element != null && !element.isJsonNull()) {
            builder.updateDate(DateUtil.parseDateTime(element.getAsString()));
        }

        // The builder takes only the baby id, so the Baby object itself, which may be null, is set
        // on the result after building.
        Invitation invitation = builder.build();
        invitation.setBaby(baby);

        return invitation;
    }
}
