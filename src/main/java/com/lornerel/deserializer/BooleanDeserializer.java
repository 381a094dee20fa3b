/*
 * Reads a JSON boolean as it is and a JSON number as a flag. Any other primitive, such as a
 * string, is logged and gives null.
 */
package com.lornerel.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.lornerel.util.HBAnalyticsUtil;

import java.lang.reflect.Type;

public class BooleanDeserializer implements JsonDeserializer<Boolean> {
    @Override
    public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonPrimitive primitive = json.getAsJsonPrimitive();

        if (primitive.isNumber()) {
            // Only the value 1 gives true, while 0, 2 or -1 all give false.
            return primitive.getAsInt() == 1;
        } else if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        } else {
            // not number or boolean - log error and return null
            HBAnalyticsUtil.logException(new RuntimeException("Trying to parse Boolean that is not neither a Number or Boolean"));
        }

        return null;
    }
}
