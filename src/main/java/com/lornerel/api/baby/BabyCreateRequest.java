/*
 * Sends a new baby's details to the server as a POST JSON body, then merges the member the server
 * returns into the local database and preferences. The factory serialises the baby. The response
 * handler ties each returned baby to the member id and stores the babies and the member. It then
 * repairs the current-baby and current-user preferences and writes them in one commit. Success and
 * failure are both reported as BabyCreated events.
 */
package com.lornerel.api.baby;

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
import com.lornerel.event.data.baby.BabyCreated;
import com.lornerel.model.UnitOfMeasure;
import com.lornerel.util.DateUtil;

import java.lang.reflect.Type;
import java.util.List;

public class BabyCreateRequest extends AuthorizedRequest<HBApiResponse<Member>> implements HBApi.Baby {
    private static final Type sType = new TypeToken<HBApiResponse<Member>>() {
    }.getType();

    /**
     * babyId, gender and birthWeight are always added, and Gson's addProperty stores a null among
     * them as JSON null. name, dueDate and birthDate are left out entirely when null, and dates
     * are formatted with DateUtil.dayFormat.
     */
    public static final BabyCreateRequest newInstance(Baby baby) {
        String url = getEndpointUrl("/service/app/baby/v1/create");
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

        return new BabyCreateRequest(url, request.toString());
    }

    private BabyCreateRequest(String url, String body) {
        super(sType, Method.POST, url, body);
    }

    @Override
    protected void processResponseInTx(HBApiResponse<Member> response) {
        MemberDao memberDao = HBDataBase.getInstance().getSession().getMemberDao();
        BabyDao babyDao = HBDataBase.getInstance().getSession().getBabyDao();
        Member userMember = HBPreferences.INSTANCE.getCurrentUser();
        Baby currentBaby = HBPreferences.INSTANCE.getCurrentBaby();

        Member responseMember = response.getPayload();
        // Requires a non-null payload with a non-null babies list; each returned baby gets the
        // returned member's id before it is saved.
        for (Baby baby : responseMember.getBabies()) {
            baby.setMemberId(responseMember.getId());
        }

        // A missing unit defaults to imperial, so the UnitOfMeasure.valueOf call below always
        // receives a non-null value.
        if (responseMember.getDefaultUnitOfMeasure() == null) {
            responseMember.setDefaultUnitOfMeasure(UnitOfMeasure.imperial.toString());
        }

        babyDao.insertOrReplaceInTx(responseMember.getBabies());
        memberDao.insertOrReplace(responseMember);

        HBPreferences.Editor prefsEditor = HBPreferences.Editor.edit();
        // Checked after the inserts, so a current baby that the server returned counts as existing
        // and stays selected.
        boolean babyExists = currentBaby != null && babyDao.load(currentBaby.getId()) != null;

        // If the current baby does not exist in the database, fall back to the current user's first baby
        if (!babyExists) {
            List<Baby> babies = Baby.getCurrentUserBabies();
            // When the current user has no babies, the current baby in prefs is set to null.
            Baby newCurrentBaby = babies.isEmpty() ? null : babies.get(0);
            prefsEditor.setCurrentBaby(newCurrentBaby);
        }

        // If the member returned by the server is the current user, replace the user in prefs
        if (userMember.getId().equals(responseMember.getId())) {
            prefsEditor.setCurrentUser(responseMember)
                    .setPreferredUnitSystem(UnitOfMeasure.valueOf(responseMember.getDefaultUnitOfMeasure()));
        }

        // All preference changes from this method are written together here; nothing reaches prefs
        // before this call.
        prefsEditor.commit();
    }

    @Override
    protected void responseProcessed(HBApiResponse<Member> response) {
        HBEventBus.getInstance().post(new BabyCreated(response));
    }

    @Override
    public void deliverError(VolleyError error) {
        super.deliverError(error);

        HBEventBus.getInstance().post(new BabyCreated(error));
    }
}
