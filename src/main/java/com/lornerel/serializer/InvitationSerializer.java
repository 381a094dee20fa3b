/*
 * Serializes an Invitation into a Gson JsonObject. It copies three numeric ids, the invitee email,
 * the status and three timestamps, each only when it holds a usable value, so the object contains
 * no null members.
 */
package com.lornerel.serializer;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.lornerel.dao.Invitation;
import com.lornerel.util.DateUtil;

import java.lang.reflect.Type;

public class InvitationSerializer implements JsonSerializer<Invitation> {
    @Override
    public JsonElement serialize(Invitation invitation, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject jsonObject = new JsonObject();

        // All three id fields follow the same rule: null, 0 and anything below are omitted, so an
        // invitation whose id is 0 is sent without an "id" key.
        if(invitation.getId() != null && invitation.getId() > 0) {
            jsonObject.addProperty("id", invitation.getId());
        }

        if(invitation.getBabyId() != null && invitation.getBabyId() > 0) {
            jsonObject.addProperty("babyId", invitation.getBabyId());
        }

        if(invitation.getExtendingMemberId() != null && invitation.getExtendingMemberId() > 0) {
            jsonObject.addProperty("extendingMemberId", invitation.getExtendingMemberId());
        }

        // Null or empty email and status strings are left out, because TextUtils.isEmpty covers
        // both cases.
        if(!TextUtils.isEmpty(invitation.getInviteeEmail())) {
            jsonObject.addProperty("inviteeEmail", invitation.getInviteeEmail());
        }

        if(!TextUtils.isEmpty(invitation.getStatus())) {
            jsonObject.addProperty("status", invitation.getStatus());
        }

        // inviteDate, updateDate and createDate all use DateUtil.dateTimeFormat.
        if(invitation.getInviteDate() != null) {
            jsonObject.addProperty("inviteDate", DateUtil.dateTimeFormat(invitation.getInviteDate()));
        }

        if(invitation.getUpdateDate() != null) {
            jsonObject.addProperty("updateDate", DateUtil.dateTimeFormat(invitation.getUpdateDate()));
        }

        if(invitation.getCreateDate() != null) {
            jsonObject.addProperty("createDate", DateUtil.dateTimeFormat(invitation.getCreateDate()));
        }

        return jsonObject;
    }
}
