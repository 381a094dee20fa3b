/*
 * Requests the pending advice for one baby with a GET whose path carries the baby id, and stores
 * the returned advice locally. The factory builds the URL and keeps the member and baby ids. The
 * response handler stamps both ids onto the advice before inserting or replacing it. A success
 * with a payload, and any error, are each announced on the event bus as OnAdviceReceived.
 */
package com.lornerel.api.advice;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.lornerel.api.AuthorizedRequest;
import com.lornerel.api.HBApi;
import com.lornerel.api.HBApiResponse;
import com.lornerel.dao.Advice;
import com.lornerel.dao.AdviceDao;
import com.lornerel.dao.HBDataBase;
import com.lornerel.event.HBEventBus;
import com.lornerel.event.data.advice.OnAdviceReceived;

import java.lang.reflect.Type;

public class FetchPendingAdviceRequest extends AuthorizedRequest<HBApiResponse<Advice>> implements HBApi.Advice {
    /**
     * Gson type token for the generic response, built once and shared by every instance so the
     * parser can see the Advice type argument.
     */
    private static final Type sType = new TypeToken<HBApiResponse<Advice>>(){}.getType();

    private Long mMemberId;
    private Long mBabyId;

    /**
     * The baby id fills the %s in the path; memberId is never sent and is only kept for stamping
     * the stored row.
     */
    public static final FetchPendingAdviceRequest newInstance(Long memberId, Long babyId, Response.Listener<HBApiResponse<Advice>> listener, Response.ErrorListener errorListener) {
        String url = getEndpointUrl("/service/app/advice/v1/fetch/%s", babyId);
        return new FetchPendingAdviceRequest(memberId, babyId, url, listener, errorListener);
    }

    private FetchPendingAdviceRequest(Long memberId, Long babyId, String url, Response.Listener<HBApiResponse<Advice>> listener, Response.ErrorListener errorListener) {
        super(sType, Method.GET, url, null, listener, errorListener);

        mMemberId = memberId;
        mBabyId = babyId;
    }

    @Override
    protected void processResponseInTx(HBApiResponse<Advice> response) {
        AdviceDao dao = HBDataBase.getInstance().getSession().getAdviceDao();
        Advice advice = response.getPayload();

        // An empty payload leaves the database untouched.
        if (advice != null) {
            advice.setBabyId(mBabyId);
            advice.setMemberId(mMemberId);

            dao.insertOrReplace(advice);
        }
    }

    @Override
    protected void responseProcessed(HBApiResponse<Advice> response) {
        // A success without a payload posts no event at all, while deliverError below always posts
        // one.
        if (response.getPayload() != null)
            HBEventBus.getInstance().post(new OnAdviceReceived(response));
    }

    @Override
    public void deliverError(VolleyError error) {
        super.deliverError(error);
        HBEventBus.getInstance().post(new OnAdviceReceived(error));
    }
}
