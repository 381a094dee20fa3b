/*
 * Builds a Gson JsonObject for a Length measurement. The local rhbId is written as "id", deleted
 * and details are always included, and the remaining values are added only when present.
 */
package com.lornerel.serializer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.lornerel.dao.Length;
import com.lornerel.util.DateUtil;

import java.lang.reflect.Type;

public class LengthSerializer implements JsonSerializer<Length> {
    @Override
    public JsonElement serialize(Length length, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject jsonObject = new JsonObject();

        if (length.getRhbId() != null && length.getRhbId() > 0)
            jsonObject.addProperty("id", length.getRhbId());

        jsonObject.addProperty("deleted", length.getDeleted());
        jsonObject.addProperty("details", length.getDetails());

        if (length.getBabyId() != null && length.getBabyId() > 0)
            jsonObject.addProperty("babyId", length.getBabyId());

        // Here a zero or negative length is dropped, unlike the null-only checks used for the
        // dates. getLength() is compared directly with no null check.
        if (length.getLength() > 0)
            jsonObject.addProperty("length", length.getLength());

        if (length.getUpdateDate() != null) {
            jsonObject.addProperty("updateDate", DateUtil.dateTimeFormat(length.getUpdateDate()));
        }

        if (length.getCreateDate() != null) {
            jsonObject.addProperty("createDate", DateUtil.dateTimeFormat(length.getCreateDate()));
        }

        if (length.getMeasurementDate() != null) {
            // measurementDate uses DateUtil.dayFormat, while both other timestamps use
            // dateTimeFormat.
            jsonObject.addProperty("measurementDate", DateUtil.dayFormat(length.getMeasurementDate()));
        }

        return jsonObject;
    }
}
