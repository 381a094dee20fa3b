/*
 * Converts a Feeding into a Gson JsonObject and renames several fields on the way: rhbId becomes
 * "id", feedingSource becomes "source", feedingMethod becomes "method" and feedingCategory becomes
 * "category". Most values are included only when set. deleted, details, manualEntry, startWeight
 * and endWeight are always added.
 */
package com.lornerel.serializer;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.lornerel.dao.Feeding;
import com.lornerel.util.DateUtil;

import java.lang.reflect.Type;

public class FeedingSerializer implements JsonSerializer<Feeding> {
    @Override
    public JsonElement serialize(Feeding feeding, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject jsonObject = new JsonObject();

        // Ids of zero or below are treated as unset, the same as null.
        if (feeding.getRhbId() != null && feeding.getRhbId() > 0)
            jsonObject.addProperty("id", feeding.getRhbId());

        jsonObject.addProperty("deleted", feeding.getDeleted());
        jsonObject.addProperty("details", feeding.getDetails());

        // amount, durationLeft, durationRight, durationInSeconds and rawAmount are kept whenever
        // they are non-null, including zero; the id checks, by contrast, drop zero.
        if (feeding.getAmount() != null)
            jsonObject.addProperty("amount", feeding.getAmount());

        if (feeding.getBabyId() != null && feeding.getBabyId() > 0)
            jsonObject.addProperty("babyId", feeding.getBabyId());

        // Strings are skipped when null or zero-length, following TextUtils.isEmpty; a single
        // space would still be sent.
        if (!TextUtils.isEmpty(feeding.getFeedingSource()))
            jsonObject.addProperty("source", feeding.getFeedingSource());

        if (!TextUtils.isEmpty(feeding.getFeedingMethod()))
            jsonObject.addProperty("method", feeding.getFeedingMethod());

        // Added with no guard, so the "manualEntry" key is always in the object.
        jsonObject.addProperty("manualEntry", feeding.getManualEntry());

        if (!TextUtils.isEmpty(feeding.getFeedingCategory()))
            jsonObject.addProperty("category", feeding.getFeedingCategory());

        if (feeding.getDurationLeft() != null)
            jsonObject.addProperty("durationLeft", feeding.getDurationLeft());

        if (feeding.getDurationRight() != null)
            jsonObject.addProperty("durationRight", feeding.getDurationRight());

        if(!TextUtils.isEmpty(feeding.getScpFeedingKey())) {
            jsonObject.addProperty("scpFeedingKey", feeding.getScpFeedingKey());
        }

        // endTime is added before startTime; JsonObject keeps insertion order, so the serialized
        // text lists them in this order.
        if (feeding.getEndTime() != null) {
            jsonObject.addProperty("endTime", DateUtil.dateTimeFormat(feeding.getEndTime()));
        }

        if (feeding.getStartTime() != null) {
            jsonObject.addProperty("startTime", DateUtil.dateTimeFormat(feeding.getStartTime()));
        }

        if (feeding.getDurationInSeconds() != null) {
            jsonObject.addProperty("durationInSeconds", feeding.getDurationInSeconds());
        }

        if (feeding.getUpdateDate() != null) {
            jsonObject.addProperty("updateDate", DateUtil.dateTimeFormat(feeding.getUpdateDate()));
        }

        if (feeding.getCreateDate() != null) {
            jsonObject.addProperty("createDate", DateUtil.dateTimeFormat(feeding.getCreateDate()));
        }

        if(!TextUtils.isEmpty(feeding.getUniqueKey())) {
            jsonObject.addProperty("uniqueKey", feeding.getUniqueKey());
        }

        if(feeding.getRawAmount() != null) {
            jsonObject.addProperty("rawAmount", feeding.getRawAmount());
        }

        // Both weights are added whatever their value, so they always appear as keys alongside
        // deleted, details and manualEntry.
        jsonObject.addProperty("startWeight", feeding.getStartWeight());
        jsonObject.addProperty("endWeight", feeding.getEndWeight());

        return jsonObject;
    }
}
