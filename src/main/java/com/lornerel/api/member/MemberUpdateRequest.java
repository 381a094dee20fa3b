/*
 * Updates the signed-in member's profile with an authorized POST, saves the returned member and
 * babies, and posts MemberUpdated for success or failure. After saving, the baby list is refilled
 * from Baby.getCurrentUserBabies(). If no baby is current, the first one is selected, or
 * LogOutEvent is posted when there are none. The current user and preferred units are then
 * committed.
 */
package com.lornerel.api.member;

import android.text.TextUtils;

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
import com.lornerel.event.data.member.MemberUpdated;
import com.lornerel.event.system.LogOutEvent;
import com.lornerel.model.UnitOfMeasure;

import java.lang.reflect.Type;
import java.util.List;

public class MemberUpdateRequest extends AuthorizedRequest<MemberResponse>
        implements HBApi.Member {

    private static final Type sType = new TypeToken<MemberResponse>() {
    }.getType();


    public static final MemberUpdateRequest newInstance(final String firstName,
                                                        final String email,
                                                        final String password,
                                                        final String defaultUnitOfMeasure,
                                                        final String timezone) {
        final String url = getEndpointUrl("/service/app/member/v1/update");
        final JsonObject object = new JsonObject();
        // defaultUnitOfMeasure is always put in the body. The other four fields are added only
        // when non-empty.
        object.addProperty("defaultUnitOfMeasure", defaultUnitOfMeasure);
        // TextUtils.isEmpty is true for both null and "", so either one leaves the key out instead
        // of sending an empty value.
        if (!TextUtils.isEmpty(email)) {
            object.addProperty("email", email);
        }

        if (!TextUtils.isEmpty(password)) {
            object.addProperty("password", password);
        }

        if (!TextUtils.isEmpty(timezone)) {
            object.addProperty("timezone", timezone);
        }

        if (!TextUtils.isEmpty(firstName)) {
            object.addProperty("firstName", firstName);
        }


        return new MemberUpdateRequest(url, object.toString());
    }

    private MemberUpdateRequest(String url, String json) {
        super(sType, Method.POST, url, json);
    }

    @Override
    protected void processResponseInTx(MemberResponse response) {
        final Member member = response.getPayload();
        final List<Baby> babies = member.getBabies();

        // Links each returned baby to the member before the babies are stored.
        for (Baby baby : babies) {
            baby.setMemberId(member.getId());
        }

        // Babies are written before the member. Both go through insertOrReplace, so existing rows
        // with the same keys are overwritten.
        HBDataBase.getInstance().getSession().getBabyDao().insertOrReplaceInTx(member.getBabies());
        HBDataBase.getInstance().getSession().insertOrReplace(member);

        // The list that getBabies returned is emptied and refilled in place from
        // Baby.getCurrentUserBabies(), only after the inserts above.
        babies.clear();
        babies.addAll(Baby.getCurrentUserBabies());

        final Baby currentBaby = HBPreferences.INSTANCE.getCurrentBaby();
        final HBPreferences.Editor prefsEditor = HBPreferences.Editor.edit();

        // A baby that is already selected is kept. Only a missing selection triggers the fallback
        // below.
        if (currentBaby == null) {
            if (babies.isEmpty()) {
                // Posted from inside the hook; the preference commit below still runs afterwards.
                HBEventBus.getInstance().post(new LogOutEvent());
            } else {
                prefsEditor.setCurrentBaby(babies.get(0));
            }
        }

        // No imperial default is applied here, so getDefaultUnitOfMeasure must return a
        // UnitOfMeasure constant name for valueOf to succeed.
        prefsEditor.setCurrentUser(member)
                .setPreferredUnitSystem(UnitOfMeasure.valueOf(member.getDefaultUnitOfMeasure()))
                .commit();
    }

    @Override
    protected void responseProcessed(MemberResponse response) {
        HBEventBus.getInstance().post(new MemberUpdated(response));
    }

    @Override
    public void deliverError(VolleyError error) {
        // Parent error handling runs first, then the event carrying the error is posted.
        super.deliverError(error);
        HBEventBus.getInstance().post(new MemberUpdated(error));
    }
}
