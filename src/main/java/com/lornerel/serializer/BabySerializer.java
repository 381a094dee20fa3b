/*
 * Turns a Baby into a Gson JsonObject by copying each field only when it is set, so absent values
 * are left out of the object instead of being written as null.
 */
package com.lornerel.serializer;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.lornerel.dao.Baby;
import com.lornerel.util.DateUtil;

import java.lang.reflect.Type;

public class BabySerializer implements JsonSerializer<Baby> {
    @Override
    public JsonElement serialize(Baby baby, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject jsonObject = new JsonObject();

        // Each guard decides whether a key is present: null dates and numbers are skipped, and so
        // are null or zero-length strings (TextUtils.isEmpty) and ids of zero or less.
        if(baby.getBirthWeight() != null) {
            jsonObject.addProperty("birthWeight", baby.getBirthWeight());
        }

        if(baby.getBirthDate() != null) {
            // birthDate and dueDate go through DateUtil.dayFormat, while updateDate and createDate
            // use DateUtil.dateTimeFormat.
            jsonObject.addProperty("birthDate", DateUtil.dayFormat(baby.getBirthDate()));
        }

        if (baby.getUpdateDate() != null) {
            jsonObject.addProperty("updateDate", DateUtil.dateTimeFormat(baby.getUpdateDate()));
        }

        if (baby.getCreateDate() != null) {
            jsonObject.addProperty("createDate", DateUtil.dateTimeFormat(baby.getCreateDate()));
        }

        if(!TextUtils.isEmpty(baby.getName())) {
            jsonObject.addProperty("name", baby.getName());
        }

        // An id of 0 or less is dropped as well as a null one; for example, id 0 yields an object
        // with no "id" key.
        if(baby.getId() != null && baby.getId() > 0) {
            jsonObject.addProperty("id", baby.getId());
        }

        if(!TextUtils.isEmpty(baby.getGender())) {
            jsonObject.addProperty("gender", baby.getGender());
        }

        if (baby.getDueDate() != null) {
            jsonObject.addProperty("dueDate", DateUtil.dayFormat(baby.getDueDate()));
        }

        return jsonObject;
    }
}
