/*
 * Changes the signed-in member's password with an authorized POST of the old and new values. It
 * then saves the returned member and babies, refreshes the preferences and posts
 * PasswordUpdateEvent. The storage steps follow MemberUpdateRequest's, adding an imperial default
 * for a missing unit and saving the token that comes back with the member.
 */
package com.lornerel.api.member;

import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lornerel.HBPreferences;
import com.lornerel.api.AuthorizedRequest;
import com.lornerel.api.HBApi;
import com.lornerel.dao.Baby;
import com.lornerel.dao.HBDataBase;
import com.lornerel.dao.Member;
import com.lornerel.event.HBEventBus;
import com.lornerel.event.data.PasswordUpdateEvent;
import com.lornerel.event.system.LogOutEvent;
import com.lornerel.model.UnitOfMeasure;

import java.lang.reflect.Type;
import java.util.List;

public class PasswordUpdateRequest extends AuthorizedRequest<MemberResponse> implements HBApi.Member {

    private static final Type sType = new TypeToken<MemberResponse>() {
    }.getType();

    public static final PasswordUpdateRequest newInstance(final String oldPassword,
                                                          final String newPassword) {
        final String url = getEndpointUrl("/service/app/member/v1/password/update");
        final JsonObject object = new JsonObject();
        // Both passwords are always sent, under newPassword and oldPassword.
        object.addProperty("newPassword", newPassword);
        object.addProperty("oldPassword", oldPassword);

        return new PasswordUpdateRequest(url, object.toString());
    }

    private PasswordUpdateRequest(String url, String json) {
        super(sType, Method.POST, url, json);
    }

    @Override
    protected void processResponseInTx(MemberResponse response) {
        final Member member = response.getPayload();
        final List<Baby> babies = member.getBabies();

        for (Baby baby : babies) {
            baby.setMemberId(member.getId());
        }

        // Guards valueOf below against a null unit name by defaulting to imperial.
        if (member.getDefaultUnitOfMeasure() == null) {
            member.setDefaultUnitOfMeasure(UnitOfMeasure.imperial.toString());
        }

        // Babies are written first, then the member. insertOrReplace overwrites any rows that
        // share their keys.
        HBDataBase.getInstance().getSession().getBabyDao().insertOrReplaceInTx(member.getBabies());
        HBDataBase.getInstance().getSession().insertOrReplace(member);

        // The list is refilled in place from Baby.getCurrentUserBabies(), only after the writes
        // above.
        babies.clear();
        babies.addAll(Baby.getCurrentUserBabies());

        final Baby currentBaby = HBPreferences.INSTANCE.getCurrentBaby();
        final HBPreferences.Editor prefsEditor = HBPreferences.Editor.edit();

        // The fallback applies only when nothing is selected: the first stored baby, or
        // LogOutEvent if the list is empty. The commit below runs either way.
        if (currentBaby == null) {
            if (babies.isEmpty()) {
                HBEventBus.getInstance().post(new LogOutEvent());
            } else {
                prefsEditor.setCurrentBaby(babies.get(0));
            }
        }

        prefsEditor.setCurrentUser(member)
                .setToken(response.getToken())
                .setPreferredUnitSystem(UnitOfMeasure.valueOf(member.getDefaultUnitOfMeasure()))
                .commit();
    }

    @Override
    protected void responseProcessed(MemberResponse response) {
        HBEventBus.getInstance().post(new PasswordUpdateEvent(response));
    }

    @Override
    public void deliverError(VolleyError error) {
        super.deliverError(error);
        // Parent error handling runs before the error event is posted.
        HBEventBus.getInstance().post(new PasswordUpdateEvent(error));
    }
}
