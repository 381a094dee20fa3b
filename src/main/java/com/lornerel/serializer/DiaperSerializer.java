/*
 * Builds the Gson JsonObject for a Diaper. The local rhbId is mapped to the "id" key, and optional
 * values are included only when present.
 */
package com.lornerel.serializer;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.lornerel.dao.Diaper;
import com.lornerel.util.DateUtil;

import java.lang.reflect.Type;

public class DiaperSerializer implements JsonSerializer<Diaper> {

    @Override
    public JsonElement serialize(Diaper diaper, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject jsonObject = new JsonObject();

        // The "id" key carries getRhbId(); a null or non-positive value leaves the key out.
        if (diaper.getRhbId() != null && diaper.getRhbId() > 0)
            jsonObject.addProperty("id", diaper.getRhbId());

        // deleted and details are added with no guard, so both keys appear in every result; if
        // either getter returns null, Gson stores a JSON null for it.
        jsonObject.addProperty("deleted", diaper.getDeleted());
        jsonObject.addProperty("details", diaper.getDetails());

        if (diaper.getBabyId() != null && diaper.getBabyId() > 0)
            jsonObject.addProperty("babyId", diaper.getBabyId());

        // diaperType is skipped when null or empty.
        if(!TextUtils.isEmpty(diaper.getDiaperType())) {
            jsonObject.addProperty("diaperType", diaper.getDiaperType());
        }

        if (diaper.getDiaperDate() != null) {
            // All three timestamps use DateUtil.dateTimeFormat.
            jsonObject.addProperty("diaperDate", DateUtil.dateTimeFormat(diaper.getDiaperDate()));
        }

        if (diaper.getUpdateDate() != null) {
            jsonObject.addProperty("updateDate", DateUtil.dateTimeFormat(diaper.getUpdateDate()));
        }

        if (diaper.getCreateDate() != null) {
            jsonObject.addProperty("createDate", DateUtil.dateTimeFormat(diaper.getCreateDate()));
        }

        return jsonObject;
    }

}
