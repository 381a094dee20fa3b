/*
 * Sends an edited sleep to the server as a POST of its JSON, then overwrites the local row with
 * the server's copy, keeping the local id, baby id and member id. A sleep whose start equals its
 * end is first stretched to one minute, saved locally and logged to analytics as a bad update.
 * Results reach only the listeners passed in, since responseProcessed does nothing.
 */
package com.lornerel.api.sleep;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.lornerel.api.AuthorizedRequest;
import com.lornerel.api.HBApi;
import com.lornerel.api.HBApiResponse;
import com.lornerel.dao.HBDataBase;
import com.lornerel.dao.Sleep;
import com.lornerel.util.HBAnalyticsUtil;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class EditSleepRequest extends AuthorizedRequest<HBApiResponse<Sleep>> implements HBApi.Sleep {

    private static final Type sType = new TypeToken<HBApiResponse<Sleep>>() {}.getType();

    private Sleep mEditedSleep;

    public static final EditSleepRequest newInstance(Sleep editedSleep,
            Response.Listener<HBApiResponse<Sleep>> listener,
            Response.ErrorListener errorListener) {
        String url = getEndpointUrl("/service/app/sleep/v1/update");
        // Zero-length guard: Calendar handles rollover, so a start of 23:59:30 gets an end of
        // 00:00:30 on the next day.
        if (editedSleep.getStartTime().equals(editedSleep.getEndTime())) {
            Calendar endTime = Calendar.getInstance();
            endTime.setTime(editedSleep.getStartTime());
            endTime.add(Calendar.MINUTE, 1);
            editedSleep.setEndTime(endTime.getTime());
            // The duration is set to 60 seconds to match the end time that was just moved.
            editedSleep.setDurationInSeconds(TimeUnit.MINUTES.toSeconds(1));
            // The local copy is updated now, before the server replies, so it matches the posted
            // body.
            HBDataBase.getInstance().getSession().getSleepDao().insertOrReplace(editedSleep);
            HBAnalyticsUtil.log("BAD SLEEP - | " + sGson.toJson(editedSleep) + " |");
            // The exception is only reported to analytics; it is not thrown, and the request goes
            // ahead.
            HBAnalyticsUtil.logException(new RuntimeException("Bad Sleep - Update"));
        }
        String postBody = sGson.toJson(editedSleep);

        return new EditSleepRequest(url, postBody, listener, errorListener, editedSleep);
    }

    private EditSleepRequest(String url, String body, Response.Listener<HBApiResponse<Sleep>> listener,
            Response.ErrorListener errorListener, Sleep editedSleep) {
        super(sType, Request.Method.POST, url, body, listener, errorListener);
        mEditedSleep = editedSleep;
    }

    @Override
    protected void processResponseInTx(HBApiResponse<Sleep> response) {
        Sleep changedSleep = response.getPayload();
        // Keys from the local sleep replace whatever the payload carries, so insertOrReplace
        // updates the existing local row.
        changedSleep.setId(mEditedSleep.getId());
        changedSleep.setBabyId(mEditedSleep.getBabyId());
        changedSleep.setMemberId(mEditedSleep.getMemberId());
        HBDataBase.getInstance().getSession().getSleepDao().insertOrReplace(changedSleep);
    }

    @Override
    protected void responseProcessed(HBApiResponse<Sleep> response) {
    }
}
