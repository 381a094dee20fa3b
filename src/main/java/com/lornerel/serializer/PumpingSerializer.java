/*
 * Builds the Gson JsonObject for a Pumping session. "id" (from rhbId) and "amount" are added only
 * when positive, "side" only when non-empty and the timestamps only when non-null. deleted,
 * details and durationInSeconds are always written.
 */
package com.lornerel.serializer;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.lornerel.dao.Pumping;
import com.lornerel.util.DateUtil;

import java.lang.reflect.Type;

public class PumpingSerializer implements JsonSerializer<Pumping> {
    @Override
    public JsonElement serialize(Pumping pumping, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject jsonObject = new JsonObject();

        // No babyId is written for a pumping record.
        if (pumping.getRhbId() != null && pumping.getRhbId() > 0)
            jsonObject.addProperty("id", pumping.getRhbId());

        if(!TextUtils.isEmpty(pumping.getSide()))
            jsonObject.addProperty("side", pumping.getSide());

        jsonObject.addProperty("deleted", pumping.getDeleted());

        jsonObject.addProperty("details", pumping.getDetails());

        // Here a zero amount is dropped along with null, unlike Feeding, where a zero amount is
        // kept.
        if (pumping.getAmount() != null && pumping.getAmount() > 0)
            jsonObject.addProperty("amount", pumping.getAmount());

        // Added with no guard, so every pumping object has a "durationInSeconds" key.
        jsonObject.addProperty("durationInSeconds", pumping.getDurationInSeconds());

        if (pumping.getStartTime() != null)
            jsonObject.addProperty("startTime", DateUtil.dateTimeFormat(pumping.getStartTime()));

        if (pumping.getUpdateDate() != null)
            jsonObject.addProperty("updateDate", DateUtil.dateTimeFormat(pumping.getUpdateDate()));

        if (pumping.getCreateDate() != null)
            jsonObject.addProperty("createDate", DateUtil.dateTimeFormat(pumping.getCreateDate()));

        return jsonObject;
    }
}
