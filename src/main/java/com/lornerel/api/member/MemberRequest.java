/*
 * Package-private base for member requests built on AbstractHBAPIRequest, such as LogInRequest.
 * Its hook saves the returned member and babies, then refreshes the stored token, user, current
 * baby and unit preferences in one commit. Subclasses supply the endpoint and post their own
 * events.
 */
package com.lornerel.api.member;

import com.lornerel.HBPreferences;
import com.lornerel.api.AbstractHBAPIRequest;
import com.lornerel.api.HBApi;
import com.lornerel.dao.Baby;
import com.lornerel.dao.HBDataBase;
import com.lornerel.dao.Member;
import com.lornerel.model.UnitOfMeasure;

import java.lang.reflect.Type;
import java.util.List;

abstract class MemberRequest extends AbstractHBAPIRequest<MemberResponse> implements HBApi.Member {

    protected MemberRequest(Type type, int method, String url, String json) {
        super(type, method, url, json);
    }

    @Override
    protected void processResponseInTx(MemberResponse response) {
        final Member member = response.getPayload();
        final List<Baby> babies = member.getBabies();

        // Each baby gets the member's id before insertion, so the stored rows point to their
        // member.
        for (Baby baby : babies) {
            baby.setMemberId(member.getId());
        }

        // A missing unit defaults to imperial, so valueOf below never receives null.
        if (member.getDefaultUnitOfMeasure() == null) {
            member.setDefaultUnitOfMeasure(UnitOfMeasure.imperial.toString());
        }

        HBDataBase.getInstance().getSession().getMemberDao().insertOrReplace(member);
        HBDataBase.getInstance().getSession().getBabyDao().insertOrReplaceInTx(babies);

        final HBPreferences.Editor prefsEditor = HBPreferences.Editor.edit();

        // With no babies, the current-baby preference is left as it was. Otherwise the first baby
        // in the server's order is selected.
        if (!babies.isEmpty()) {
            prefsEditor.setCurrentBaby(babies.get(0));
        }

        // Token, user and units go through one editor and are committed together.
        prefsEditor.setToken(response.getToken())
                .setCurrentUser(member)
                .setPreferredUnitSystem(UnitOfMeasure.valueOf(member.getDefaultUnitOfMeasure()))
                .commit();
    }
}
