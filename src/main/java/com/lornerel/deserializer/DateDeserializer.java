/*
 * Turns a JSON number or string into a Date. Numbers are read as epoch milliseconds, short strings
 * as a day and longer ones as a date with a time, while other primitives are logged and give null.
 */
package com.lornerel.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.lornerel.util.DateUtil;
import com.lornerel.util.HBAnalyticsUtil;

import java.lang.reflect.Type;
import java.util.Date;

public class DateDeserializer implements JsonDeserializer<Date> {
    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonPrimitive primitive = json.getAsJsonPrimitive();

        if (primitive.isNumber()) {
            return new Date(primitive.getAsLong());
        } else if (primitive.isString()) {
            // Trimming comes before the length check, so surrounding spaces do not push a day-only
            // string past the limit.
            String date = primitive.getAsString().trim();

            // A string of ten characters or fewer after trimming goes to parseDay. An eleventh
            // character, such as the start of a time part, sends it to parseDateTime instead.
            if (date.length() <= 10) {
                return DateUtil.parseDay(date);
            } else {
                return DateUtil.parseDateTime(date);
            }
        } else {
            // not number or string - log error and return null
            HBAnalyticsUtil.logException(new RuntimeException("Trying to parse Date that is not neither a Number or String"));
        }

        return null;
    }
}
