/*
 * Creates a sleep on the server by POSTing its JSON, then stores the server's version of the sleep
 * locally under the local id, baby id and member id. Before sending, a sleep whose start equals
 * its end is stretched to one minute, saved locally and reported to analytics. Only the passed
 * listeners hear the result, because responseProcessed is empty.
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

public class AddSleepRequest extends AuthorizedRequest<HBApiResponse<Sleep>> implements HBApi.Sleep {

    private static final Type sType = new TypeToken<HBApiResponse<Sleep>>() {}.getType();

    /**
     * The local sleep is kept so the server's reply can be tied back to its local row.
     */
    private Sleep mNewSleep;

    public static final AddSleepRequest newInstance(Sleep newSleep, Response.Listener<HBApiResponse<Sleep>> listener,
            Response.ErrorListener errorListener) {

        String url = getEndpointUrl("/service/app/sleep/v1/create");
        // Zero-length guard, for example start 10:00:00 and end 10:00:00 become an end of 10:01:00
        // with a duration of 60 seconds.
        if (newSleep.getStartTime().equals(newSleep.getEndTime())) {
            Calendar endTime = Calendar.getInstance();
            endTime.setTime(newSleep.getStartTime());
            endTime.add(Calendar.MINUTE, 1);
            newSleep.setEndTime(endTime.getTime());
            newSleep.setDurationInSeconds(TimeUnit.MINUTES.toSeconds(1));
            // The corrected sleep is saved locally before sending, so the local row agrees with
            // the body that is posted.
            HBDataBase.getInstance().getSession().getSleepDao().insertOrReplace(newSleep);
            HBAnalyticsUtil.log("BAD SLEEP - | " + sGson.toJson(newSleep) + " |");
            HBAnalyticsUtil.logException(new RuntimeException("Bad Sleep - Create"));
        }
        // Serialized after the fix-up, so the body carries the corrected end time and duration.
        String postBody = sGson.toJson(newSleep);

        return new AddSleepRequest(url, postBody, listener, errorListener, newSleep);
    }

    private AddSleepRequest(String url, String body, Response.Listener<HBApiResponse<Sleep>> listener,
            Response.ErrorListener errorListener, Sleep newSleep) {
        super(sType, Request.Method.POST, url, body, listener, errorListener);
        mNewSleep = newSleep;
    }

    @Override
    protected void processResponseInTx(HBApiResponse<Sleep> response) {
        Sleep newSleep = response.getPayload();
        // The local keys are copied onto the server payload so that insertOrReplace writes to the
        // same local id instead of adding a second row.
        newSleep.setId(mNewSleep.getId());
        newSleep.setBabyId(mNewSleep.getBabyId());
        newSleep.setMemberId(mNewSleep.getMemberId());
        HBDataBase.getInstance().getSession().getSleepDao().insertOrReplace(newSleep);
    }

    @Override
    protected void responseProcessed(HBApiResponse<Sleep> response) {
    }

}
