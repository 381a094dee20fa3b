/*
 * Builds a Feeding from a JSON object, starting from the stored row with the same remote id when
 * one exists, so absent fields keep their stored values. Text and date fields follow that rule.
 * The five numeric fields amount, durationInSeconds, durationLeft, durationRight and rawAmount are
 * always written, and fall back to 0 when missing or null.
 */
package com.lornerel.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.lornerel.dao.Feeding;
import com.lornerel.dao.FeedingDao;
import com.lornerel.dao.HBDataBase;
import com.lornerel.util.DateUtil;

import java.lang.reflect.Type;
import java.util.List;

public class FeedingDeserializer implements JsonDeserializer<Feeding> {
    @Override
    public Feeding deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject jsonObject = json.getAsJsonObject();
        // The id must be present and non-null, because it is read here without a check before the
        // lookup.
        long rhbId = jsonObject.get("id").getAsLong();

        // At most one stored row is fetched and used as the starting point.
        List<Feeding> list = HBDataBase.getInstance().getSession().getFeedingDao().queryBuilder()
                .where(FeedingDao.Properties.RhbId.eq(rhbId))
                .limit(1)
                .list();

        Feeding.Builder builder = list.isEmpty() ? Feeding.newBuilder() : Feeding.newBuilder(list.get(0));

        // Setting the id again gives a new row its remote id. For a stored row it writes back the
        // same value.
        JsonElement element = jsonObject.get("id");
        if (element != null && !element.isJsonNull()) {
            builder.rhbId(element.getAsLong());
        }

        element = jsonObject.get("manualEntry");
        if (element != null && !element.isJsonNull()) {
            builder.manualEntry(element.getAsBoolean());
        }

        element = jsonObject.get("details");
        if (element != null && !element.isJsonNull()) {
            builder.details(element.getAsString());
        }

        // Dates are read as strings and passed straight to parseDateTime rather than through a
        // registered Date deserializer.
        element = jsonObject.get("endTime");
        if (element != null && !element.isJsonNull()) {
            builder.endTime(DateUtil.parseDateTime(element.getAsString()));
        }

        // Unlike the fields above, a missing or null amount overwrites a stored value with 0. For
        // example, a stored amount of 120 becomes 0 when the JSON leaves the amount out.
        element = jsonObject.get("amount");
        builder.amount(element != null && !element.isJsonNull() ? element.getAsDouble() : 0);

        element = jsonObject.get("durationInSeconds");
        builder.durationInSeconds(element != null && !element.isJsonNull() ? element.getAsLong() : 0);

        element = jsonObject.get("startTime");
        if (element != null && !element.isJsonNull()) {
            builder.startTime(DateUtil.parseDateTime(element.getAsString()));
        }

        element = jsonObject.get("createDate");
        if (element != null && !element.isJsonNull()) {
            builder.createDate(DateUtil.parseDateTime(element.getAsString()));
        }

        element = jsonObject.get("updateDate");
        if (element != null && !element.isJsonNull()) {
            builder.updateDate(DateUtil.parseDateTime(element.getAsString()));
        }

        element = jsonObject.get("deleted");
        if (element != null && !element.isJsonNull()) {
            builder.deleted(element.getAsBoolean());
        }

        // The JSON keys source, method and category fill feedingSource, feedingMethod and
        // feedingCategory.
        element = jsonObject.get("source");
        if (element != null && !element.isJsonNull()) {
            builder.feedingSource(element.getAsString());
        }

        element = jsonObject.get("scpFeedingKey");
        if (element != null && !element.isJsonNull()) {
            builder.scpFeedingKey(element.getAsString());
        }

        element = jsonObject.get("method");
        if (element != null && !element.isJsonNull()) {
            builder.feedingMethod(element.getAsString());
        }

        element = jsonObject.get("category");
        if (element != null && !element.isJsonNull()) {
            builder.feedingCategory(element.getAsString());
        }

        element = jsonObject.get("lockStatus1");
        if (element != null && !element.isJsonNull()) {
            builder.lockStatus1(element.getAsString());
        }

        element = jsonObject.get("lockStatus2");
        if (element != null && !element.isJsonNull()) {
            builder.lockStatus2(element.getAsString());
        }


        // The per-side durations take the same zero default as durationInSeconds.
        element = jsonObject.get("durationLeft");
        builder.durationLeft(element != null && !element.isJsonNull() ? element.getAsLong() : 0);


        element = jsonObject.get("durationRight");
        builder.durationRight(element != null && !element.isJsonNull() ? element.getAsLong() : 0);

        element = jsonObject.get("uniqueKey");
        if (element != null && !element.isJsonNull()) {
            builder.uniqueKey(element.getAsString());
        }

        // rawAmount also defaults to 0, independently of amount.
        element = jsonObject.get("rawAmount");
        builder.rawAmount(element != null && !element.isJsonNull() ? element.getAsDouble() : 0);

        return builder.build();

    }
}
