/*
 * Deserialises a Photo from JSON for Gson by merging it into the local Photo whose RhbId matches
 * the JSON "id". The lookup runs first so the builder can start from the stored row. Then each
 * present, non-null key overwrites its builder field: the cut and original upload and download
 * URLs, the keys, the status and the dates. Absent or null keys leave the seeded value, so a
 * partial payload updates only the fields it carries.
 */
package com.lornerel.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.lornerel.dao.HBDataBase;
import com.lornerel.dao.Photo;
import com.lornerel.dao.PhotoDao;
import com.lornerel.util.DateUtil;

import java.lang.reflect.Type;
import java.util.List;

public class PhotoDeserializer implements JsonDeserializer<Photo> {

	@Override
	public Photo deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
		JsonObject photoObject = element.getAsJsonObject();

		// Required key: with no "id", get returns null and this line throws before the query runs.
		Long id = photoObject.get("id").getAsLong();
		List<Photo> photos = HBDataBase.getInstance().getSession().getPhotoDao().queryBuilder().where(PhotoDao.Properties.RhbId.eq(id)).limit(1).list();

		Photo.Builder builder;
		// With no stored match the builder starts empty, so fields the JSON omits stay at the
		// builder's defaults.
		if (photos.isEmpty()) {
			builder = Photo.newBuilder();
		} else {
			builder = Photo.newBuilder(photos.get(0));
		}

		JsonElement idElement = photoObject.get("id");
		if (idElement != null && !idElement.isJsonNull()) {
			builder.rhbId(idElement.getAsLong());
		}

		JsonElement cutElement = photoObject.get("cutUploadUrl");
		if (cutElement != null && !cutElement.isJsonNull()) {
			builder.cutUploadUrl(cutElement.getAsString());
		}

		JsonElement cutDownloadElement = photoObject.get("cutDownloadUrl");
		if (cutDownloadElement != null && !cutDownloadElement.isJsonNull()) {
			builder.cutDownloadUrl(cutDownloadElement.getAsString());
		}

		// photoDate is the only date here parsed with parseDay; createDate and updateDate use
		// parseDateTime.
		JsonElement photoDateElement = photoObject.get("photoDate");
		if (photoDateElement != null && !photoDateElement.isJsonNull()) {
			builder.photoDate(DateUtil.parseDay(photoDateElement.getAsString()));
		}

		// status is copied as a raw string, with no check against any set of allowed values.
		JsonElement statusElement = photoObject.get("status");
		if (statusElement != null && !statusElement.isJsonNull()) {
			builder.status(statusElement.getAsString());
		}

		JsonElement cutKeyElement = photoObject.get("cutKey");
		if (cutKeyElement != null && !cutKeyElement.isJsonNull()) {
			builder.cutKey(cutKeyElement.getAsString());
		}

		JsonElement createDateElement = photoObject.get("createDate");
		if (createDateElement != null && !createDateElement.isJsonNull()) {
			builder.createDate(DateUtil.parseDateTime(createDateElement.getAsString()));
		}

		JsonElement updateDateElement = photoObject.get("updateDate");
		if (updateDateElement != null && !updateDateElement.isJsonNull()) {
			builder.updateDate(DateUtil.parseDateTime(photoObject.get("updateDate").getAsString()));
		}

		// The original-image trio mirrors the cut-image trio above: upload URL, download URL and
		// key are each set independently.
		JsonElement originalElement = photoObject.get("originalUploadUrl");
		if (originalElement != null && !originalElement.isJsonNull()) {
			builder.originalUploadUrl(originalElement.getAsString());
		}

		JsonElement originalDownloadElement = photoObject.get("originalDownloadUrl");
		if (originalDownloadElement != null && !originalDownloadElement.isJsonNull()) {
			builder.originalDownloadUrl(originalDownloadElement.getAsString());
		}

		JsonElement originalKeyElement = photoObject.get("originalKey");
		if (originalKeyElement != null && !originalKeyElement.isJsonNull()) {
			builder.originalKey(photoObject.get("originalKey").getAsString());
		}

		return builder.build();
	}
}
