/*
 * Sends edited baby details as a POST JSON body and stores the member the server returns, together
 * with its babies. The response handler links each returned baby to the member object and saves
 * the babies and the member. It replaces the current baby in preferences only when that baby
 * appears in the returned list, and it updates the current user when the ids match. Success and
 * failure are posted as BabyUpdated events.
 */
package com.lornerel.api.baby;

import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lornerel.HBPreferences;
import com.lornerel.api.AuthorizedRequest;
import com.lornerel.api.HBApi;
import com.lornerel.api.member.MemberResponse;
import com.lornerel.dao.Baby;
import com.lornerel.dao.BabyDao;
import com.lornerel.dao.HBDataBase;
import com.lornerel.dao.Member;
import com.lornerel.event.HBEventBus;
import com.lornerel.event.data.baby.BabyUpdated;
import com.lornerel.model.UnitOfMeasure;
import com.lornerel.util.DateUtil;

import java.lang.reflect.Type;
import java.util.List;

public class BabyUpdateRequest extends AuthorizedRequest<MemberResponse> implements HBApi.Baby {
    private static final Type sType = new TypeToken<MemberResponse>() {
    }.getType();

    /**
     * Builds the same body as the create request: babyId, gender and birthWeight always, and name,
     * dueDate and birthDate only when non-null.
     */
    public static final BabyUpdateRequest newInstance(Baby baby) {
        String url = getEndpointUrl("/service/app/baby/v1/update");
        JsonObject request = new JsonObject();
        request.addProperty("babyId", baby.getId());
        request.addProperty("gender", baby.getGender());
        request.addProperty("birthWeight", baby.getBirthWeight());

        if (baby.getName() != null) {
            request.addProperty("name", baby.getName());
        }
        if (baby.getDueDate() != null) {
            request.addProperty("dueDate", DateUtil.dayFormat(baby.getDueDate()));
        }
        if (baby.getBirthDate() != null) {
            request.addProperty("birthDate", DateUtil.dayFormat(baby.getBirthDate()));
        }

        return new BabyUpdateRequest(url, request.toString());
    }

    private BabyUpdateRequest(String url, String body) {
        super(sType, Method.POST, url, body);
    }

    @Override
    protected void processResponseInTx(MemberResponse response) {
        Member member = response.getPayload();
        // Requires a non-null payload whose babies list is non-null.
        List<Baby> babies = member.getBabies();
        Baby currentBaby = HBPreferences.INSTANCE.getCurrentBaby();
        Member currentUser = HBPreferences.INSTANCE.getCurrentUser();

        for (Baby baby : babies) {
            // Unlike the create and delete requests, this passes the Member object itself to each
            // baby rather than only its id.
            baby.setMember(member);
        }

        BabyDao babyDao = HBDataBase.getInstance().getSession().getBabyDao();
        // The imperial default ensures the valueOf call at the end receives a non-null value.
        if (member.getDefaultUnitOfMeasure() == null) {
            member.setDefaultUnitOfMeasure(UnitOfMeasure.imperial.toString());
        }

        babyDao.insertOrReplaceInTx(member.getBabies());
        // The member is saved through the session rather than a MemberDao, with the unit default
        // applied just above.
        HBDataBase.getInstance().getSession().insertOrReplace(member);

        HBPreferences.Editor prefsEditor = HBPreferences.Editor.edit();

        // If the current baby is one that was just updated, set the current baby to the object returned by the server
        for (Baby baby : babies) {
            // Skipped when no current baby is in prefs. If it is not in the returned list, prefs keep the
            // old object.
            if (currentBaby != null && baby.getId().equals(currentBaby.getId())) {
                // Prefs get the server's copy so they reflect the update, and break stops at the
                // first id match.
                prefsEditor.setCurrentBaby(baby);
                break;
            }
        }

        // If the member returned by the server is the current user, replace the user in prefs
        if (currentUser.getId().equals(member.getId())) {
            prefsEditor.setCurrentUser(member)
                    .setPreferredUnitSystem(UnitOfMeasure.valueOf(member.getDefaultUnitOfMeasure()));
        }

        // The current-baby and current-user changes are written together in this one commit.
        prefsEditor.commit();
    }

    @Override
    protected void responseProcessed(MemberResponse response) {
        HBEventBus.getInstance().post(new BabyUpdated(response));
    }

    @Override
    public void deliverError(VolleyError error) {
        super.deliverError(error);

        HBEventBus.getInstance().post(new BabyUpdated(error));
    }
}
