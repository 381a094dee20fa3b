/*
 * Converts a Weight into a Gson JsonObject. deleted, details, weight and manualEntry are always
 * written. The rhbId (as "id") and babyId are added only when positive, strings only when
 * non-empty, and the timestamps and rawWeight only when non-null.
 */
package com.lornerel.serializer;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.lornerel.dao.Weight;
import com.lornerel.util.DateUtil;

import java.lang.reflect.Type;

public class WeightSerializer implements JsonSerializer<Weight> {

    @Override
    public JsonElement serialize(Weight weight, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject jsonObject = new JsonObject();

        if (weight.getRhbId() != null && weight.getRhbId() > 0)
            jsonObject.addProperty("id", weight.getRhbId());

        jsonObject.addProperty("deleted", weight.getDeleted());
        jsonObject.addProperty("details", weight.getDetails());
        // The weight value is added with no check, so a zero weight is still sent.
        jsonObject.addProperty("weight", weight.getWeight());

        if (weight.getBabyId() != null && weight.getBabyId() > 0) {
            jsonObject.addProperty("babyId", weight.getBabyId());
        }

        // lockStatus, uniqueKey and category are each skipped when null or empty.
        if (!TextUtils.isEmpty(weight.getLockStatus())) {
            jsonObject.addProperty("lockStatus", weight.getLockStatus());
        }

        jsonObject.addProperty("manualEntry", weight.getManualEntry());

        // measurementTime, updateDate and createDate all use DateUtil.dateTimeFormat.
        if (weight.getMeasurementTime() != null) {
            jsonObject.addProperty("measurementTime", DateUtil.dateTimeFormat(weight.getMeasurementTime()));
        }

        if (weight.getUpdateDate() != null) {
            jsonObject.addProperty("updateDate", DateUtil.dateTimeFormat(weight.getUpdateDate()));
        }

        if (weight.getCreateDate() != null) {
            jsonObject.addProperty("createDate", DateUtil.dateTimeFormat(weight.getCreateDate()));
        }

        if(!TextUtils.isEmpty(weight.getUniqueKey())) {
            jsonObject.addProperty("uniqueKey", weight.getUniqueKey());
        }

        if(!TextUtils.isEmpty(weight.getCategory())) {
            jsonObject.addProperty("category", weight.getCategory());
        }
        // rawWeight is kept even at zero; only null removes it.
        if(weight.getRawWeight() != null) {
            jsonObject.addProperty("rawWeight", weight.getRawWeight());
        }
        return jsonObject;
    }

}
