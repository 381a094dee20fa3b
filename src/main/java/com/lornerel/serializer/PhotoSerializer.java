/*
 * Turns a Photo into a Gson JsonObject carrying its ids, storage keys, upload and download URLs,
 * status and dates. Every member is guarded, so nothing is added as null, and the local rhbId is
 * sent under "id". Keys appear in the order written here, since JsonObject keeps insertion order.
 */
package com.lornerel.serializer;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.lornerel.dao.Photo;
import com.lornerel.util.DateUtil;

import java.lang.reflect.Type;

public class PhotoSerializer implements JsonSerializer<Photo> {
    @Override
    public JsonElement serialize(Photo photo, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject jsonObject = new JsonObject();

        // Null or non-positive ids are left out; for example, rhbId 0 with babyId 7 and takerId
        // null produces only "babyId" among the id keys.
        if(photo.getRhbId() != null && photo.getRhbId() > 0) {
            jsonObject.addProperty("id", photo.getRhbId());
        }

        if(photo.getBabyId() != null && photo.getBabyId() > 0) {
            jsonObject.addProperty("babyId", photo.getBabyId());
        }

        if(photo.getTakerId() != null && photo.getTakerId() > 0) {
            jsonObject.addProperty("takerId", photo.getTakerId());
        }

        // Each key and URL string below is included only when it is non-null and non-empty, so an
        // empty URL is never sent as an empty string.
        if(!TextUtils.isEmpty(photo.getCutKey())) {
            jsonObject.addProperty("cutKey", photo.getCutKey());
        }

        if(!TextUtils.isEmpty(photo.getOriginalKey())) {
            jsonObject.addProperty("originalKey", photo.getOriginalKey());
        }

        if(!TextUtils.isEmpty(photo.getCutUploadUrl())) {
            jsonObject.addProperty("cutUploadUrl", photo.getCutUploadUrl());
        }

        if(!TextUtils.isEmpty(photo.getStatus())) {
            jsonObject.addProperty("status", photo.getStatus());
        }

        if(!TextUtils.isEmpty(photo.getCutDownloadUrl())) {
            jsonObject.addProperty("cutDownloadUrl", photo.getCutDownloadUrl());
        }

        if(!TextUtils.isEmpty(photo.getOriginalUploadUrl())) {
            jsonObject.addProperty("originalUploadUrl", photo.getOriginalUploadUrl());
        }

        if(!TextUtils.isEmpty(photo.getOriginalDownloadUrl())) {
            jsonObject.addProperty("originalDownloadUrl", photo.getOriginalDownloadUrl());
        }

        // photoDate uses DateUtil.dayFormat, while updateDate and createDate use dateTimeFormat.
        if (photo.getPhotoDate() != null) {
            jsonObject.addProperty("photoDate", DateUtil.dayFormat(photo.getPhotoDate()));
        }

        if(photo.getUpdateDate() != null) {
            jsonObject.addProperty("updateDate", DateUtil.dateTimeFormat(photo.getUpdateDate()));
        }

        if(photo.getCreateDate() != null) {
            jsonObject.addProperty("createDate", DateUtil.dateTimeFormat(photo.getCreateDate()));
        }

        return jsonObject;
    }
}
