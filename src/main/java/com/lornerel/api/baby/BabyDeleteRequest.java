/*
 * Asks the server to delete one baby, sending only its id, and mirrors the result locally at
 * immediate priority. The response handler deletes the kept Baby row and stores the member and
 * babies the server returns. If the current baby is then gone, it falls back to the current user's
 * first baby before committing preferences. Success and failure are posted as BabyDeleted events.
 */
package com.lornerel.api.baby;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lornerel.HBPreferences;
import com.lornerel.api.AuthorizedRequest;
import com.lornerel.api.HBApi;
import com.lornerel.api.HBApiResponse;
import com.lornerel.dao.Baby;
import com.lornerel.dao.BabyDao;
import com.lornerel.dao.HBDataBase;
import com.lornerel.dao.Member;
import com.lornerel.dao.MemberDao;
import com.lornerel.event.HBEventBus;
import com.lornerel.event.data.baby.BabyDeleted;
import com.lornerel.model.UnitOfMeasure;

import java.lang.reflect.Type;
import java.util.List;

public class BabyDeleteRequest extends AuthorizedRequest<HBApiResponse<Member>> implements HBApi.Baby {
    private static final Type sType = new TypeToken<HBApiResponse<Member>>() {
    }.getType();

    /**
     * The baby passed to the factory, kept so its local row can be deleted once the server
     * answers.
     */
    private Baby mBaby;

    public static final BabyDeleteRequest newInstance(Baby baby) {
        String url = getEndpointUrl("/service/app/baby/v1/delete");

        JsonObject request = new JsonObject();
        request.addProperty("babyId", baby.getId());

        return new BabyDeleteRequest(url, request.toString(), baby);
    }

    private BabyDeleteRequest(String url, String body, Baby baby) {
        super(sType, Method.POST, url, body);

        mBaby = baby;
    }

    @Override
    public Request.Priority getPriority() {
        return Request.Priority.IMMEDIATE;
    }

    @Override
    protected void processResponseInTx(HBApiResponse<Member> response) {
        MemberDao memberDao = HBDataBase.getInstance().getSession().getMemberDao();
        BabyDao babyDao = HBDataBase.getInstance().getSession().getBabyDao();
        Member userMember = HBPreferences.INSTANCE.getCurrentUser();
        Baby currentBaby = HBPreferences.INSTANCE.getCurrentBaby();
        Member responseMember = response.getPayload();
        List<Baby> babies = responseMember.getBabies();

        // The delete runs before the returned babies are stored, so if the server still listed
        // this baby, insertOrReplace would put its row back.
        babyDao.delete(mBaby);

        for (Baby baby : babies) {
            baby.setMemberId(responseMember.getId());
        }

        // Defaulting to imperial keeps the valueOf call below from receiving null.
        if (responseMember.getDefaultUnitOfMeasure() == null) {
            responseMember.setDefaultUnitOfMeasure(UnitOfMeasure.imperial.toString());
        }

        babyDao.insertOrReplaceInTx(responseMember.getBabies());
        memberDao.insertOrReplace(responseMember);

        HBPreferences.Editor prefsEditor = HBPreferences.Editor.edit();

        // For example, when the deleted baby was the current one and the server no longer lists
        // it, load returns null here and the fallback below picks another baby.
        boolean babyExists = currentBaby != null && babyDao.load(currentBaby.getId()) != null;

        // If the current baby does not exist in the database, fall back to the current user's first baby
        if (!babyExists) {
            List<Baby> userBabies = Baby.getCurrentUserBabies();
            // Takes index 0 of the user's remaining babies, or clears the current baby when none
            // are left.
            Baby newCurrentBaby = userBabies.isEmpty() ? null : userBabies.get(0);
            prefsEditor.setCurrentBaby(newCurrentBaby);
        }

        // If the member returned by the server is the current user, replace the user in prefs
        if (userMember.getId().equals(responseMember.getId())) {
            prefsEditor.setCurrentUser(responseMember)
                    .setPreferredUnitSystem(UnitOfMeasure.valueOf(responseMember.getDefaultUnitOfMeasure()));
        }

        // Both preference updates are written in this single commit.
        prefsEditor.commit();
    }

    @Override
    protected void responseProcessed(HBApiResponse<Member> response) {
        HBEventBus.getInstance().post(new BabyDeleted(response));
    }

    @Override
    public void deliverError(VolleyError error) {
        super.deliverError(error);

        HBEventBus.getInstance().post(new BabyDeleted(error));
    }
}
