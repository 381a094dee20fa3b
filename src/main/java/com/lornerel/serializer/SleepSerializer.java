/*
 * Serializes a Sleep into a Gson JsonObject. deleted, details, endTime and durationInSeconds are
 * written unconditionally, the id and babyId only when positive, and startTime, updateDate and
 * createDate only when non-null.
 */
package com.lornerel.serializer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.lornerel.dao.Sleep;
import com.lornerel.util.DateUtil;

import java.lang.reflect.Type;

public class SleepSerializer implements JsonSerializer<Sleep> {

    @Override
    public JsonElement serialize(Sleep sleep, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject jsonObject = new JsonObject();

        // An id of 0 or below counts as unset and is left out.
        if (sleep.getRhbId() != null && sleep.getRhbId() > 0)
            jsonObject.addProperty("id", sleep.getRhbId());

        jsonObject.addProperty("deleted", sleep.getDeleted());

        jsonObject.addProperty("details", sleep.getDetails());

        if (sleep.getBabyId() != null && sleep.getBabyId() > 0)
            jsonObject.addProperty("babyId", sleep.getBabyId());

        // endTime is formatted without a null check, so DateUtil.dateTimeFormat receives whatever
        // getEndTime() returns.
        jsonObject.addProperty("endTime", DateUtil.dateTimeFormat(sleep.getEndTime()));

        // Always present as a key, whether or not a start time follows.
        jsonObject.addProperty("durationInSeconds", sleep.getDurationInSeconds());

        if (sleep.getStartTime() != null) {
            jsonObject.addProperty("startTime", DateUtil.dateTimeFormat(sleep.getStartTime()));
        }

        if (sleep.getUpdateDate() != null) {
            jsonObject.addProperty("updateDate", DateUtil.dateTimeFormat(sleep.getUpdateDate()));
        }

        if (sleep.getCreateDate() != null) {
            jsonObject.addProperty("createDate", DateUtil.dateTimeFormat(sleep.getCreateDate()));
        }

        return jsonObject;
    }

}
