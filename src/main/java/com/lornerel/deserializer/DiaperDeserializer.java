/*
 * Builds a Diaper from a JSON object and merges it with any stored row that has the same remote
 * id. The id is looked up in the local database first. When a row exists the builder starts from
 * it, so fields that are missing or null in the JSON keep their stored values and only fields that
 * are present get overwritten.
 */
package com.lornerel.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.lornerel.dao.Diaper;
import com.lornerel.dao.DiaperDao;
import com.lornerel.dao.HBDataBase;
import com.lornerel.util.DateUtil;

import java.lang.reflect.Type;
import java.util.List;

public class DiaperDeserializer implements JsonDeserializer<Diaper> {
    @Override
    public Diaper deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        JsonObject jsonObject = json.getAsJsonObject();
        // The id key must be present and non-null, because it is read here without a check.
        long rhbId = jsonObject.get("id").getAsLong();

        // At most one row is fetched, so if several rows share the id, only the first one returned
        // is used.
        List<Diaper> list = HBDataBase.getInstance().getSession().getDiaperDao().queryBuilder()
                .where(DiaperDao.Properties.RhbId.eq(rhbId))
                .limit(1)
                .list();

        Diaper.Builder builder = list.isEmpty() ? Diaper.newBuilder() : Diaper.newBuilder(list.get(0));

        JsonElement element = jsonObject.get("diaperDate");
        if (element != null && !element.isJsonNull()) {
            builder.diaperDate(DateUtil.parseDateTime(element.getAsString()));
        }

        element = jsonObject.get("createDate");
        if (element != null && !element.isJsonNull()) {
            builder.createDate(DateUtil.parseDateTime(element.getAsString()));
        }

        element = jsonObject.get("updateDate");
        if (element != null && !element.isJsonNull()) {
            builder.updateDate(DateUtil.parseDateTime(element.getAsString()));
        }

        // Writing the id into the builder matters for a new row, where the fresh builder has no
        // remote id yet.
        element = jsonObject.get("id");
        if (element != null && !element.isJsonNull()) {
            builder.rhbId(element.getAsLong());
        }

        element = jsonObject.get("details");
        if (element != null && !element.isJsonNull()) {
            builder.details(element.getAsString());
        }

        element = jsonObject.get("deleted");
        if (element != null && !element.isJsonNull()) {
            builder.deleted(element.getAsBoolean());
        }

        element = jsonObject.get("diaperType");
        if (element != null && !element.isJsonNull()) {
            builder.diaperType(element.getAsString());
        }

        return builder.build();
    }
}
