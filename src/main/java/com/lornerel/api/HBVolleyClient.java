/*
 * Implements HBApi as a one-value enum, so the JVM creates exactly one client holding the shared
 * Volley queue and Gson. initialize must run first: it stores the Gson and builds the queue. After
 * that, each call method wraps its arguments in a request from that class's static newInstance and
 * hands it to addNewRequest. cancelAll works on the same queue.
 */
package com.lornerel.api;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.lornerel.api.baby.BabyCreateRequest;
import com.lornerel.api.baby.BabyDeleteRequest;
import com.lornerel.api.baby.BabyUpdateRequest;
import com.lornerel.api.invitation.CreateInvitationRequest;
import com.lornerel.api.invitation.UpdateInvitationRequest;
import com.lornerel.api.member.EmailTakenRequest;
import com.lornerel.api.member.LogInRequest;
import com.lornerel.api.member.MemberUpdateRequest;
import com.lornerel.api.member.PasswordResetRequest;
import com.lornerel.api.member.PasswordUpdateRequest;
import com.lornerel.api.member.SignUpRequest;
import com.lornerel.api.refresh.ExtendedMemberDataRequest;
import com.lornerel.api.scale.FetchScalesRequest;
import com.lornerel.api.scale.ScaleUnregisterRequest;
import com.lornerel.api.sharedBaby.DeleteSharedBabyRequest;

import java.util.List;

public enum HBVolleyClient implements HBApi {
    INSTANCE;

    /**
     * Set only by initialize. Every call method and cancelAll use it, so calling any of them
     * earlier throws NullPointerException.
     */
    protected RequestQueue mAPIRequestQueue;

    protected Gson mGson;

    @Override
    public Gson getGson() {
        return mGson;
    }

    @Override
    public void initialize(Context context, Gson gson) {
        mGson = gson;

        mAPIRequestQueue = Volley.newRequestQueue(context);
        mAPIRequestQueue.start();
    }

    /**
     * The filter accepts every request, so all pending and in-flight requests on this queue are
     * cancelled. Volley then skips their listeners, so no response or error reaches them.
     */
    public void cancelAll() {
        mAPIRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
    }

    @Override
    public int isEmailTaken(String email) {
        return addNewRequest(EmailTakenRequest.newInstance(email));
    }

    @Override
    public int login(String email, String password) {
        return addNewRequest(LogInRequest.newInstance(email, password));
    }

    @Override
    public int passwordReset(String email) {
        return addNewRequest(PasswordResetRequest.newInstance(email));
    }

    @Override
    public int passwordUpdate(String oldPassword, String newPassword) {
        return addNewRequest(PasswordUpdateRequest.newInstance(oldPassword, newPassword));
    }

    @Override
    public int babyCreate(com.lornerel.dao.Baby baby) {
        return addNewRequest(BabyCreateRequest.newInstance(baby));
    }

    @Override
    public int babyUpdate(com.lornerel.dao.Baby baby) {
        return addNewRequest(BabyUpdateRequest.newInstance(baby));
    }

    @Override
    public int babyDelete(com.lornerel.dao.Baby baby) {
        return addNewRequest(BabyDeleteRequest.newInstance(baby));
    }

    @Override
    public int memberCreate(String firstName, String email, String password, List<com.lornerel.dao.Baby> babies) {
        return addNewRequest(SignUpRequest.newInstance(firstName, email, password, babies));
    }

    @Override
    public int memberUpdate(String firstName, String email, String password, String defaultUnitOfMeasure) {
        // Same as the five-argument form with no timezone.
        return addNewRequest(MemberUpdateRequest.newInstance(firstName, email, password, defaultUnitOfMeasure, null));
    }

    @Override
    public int memberUpdate(String firstName, String email, String password, String defaultUnitOfMeasure, String timezone) {
        return addNewRequest(MemberUpdateRequest.newInstance(firstName, email, password, defaultUnitOfMeasure, timezone));
    }

    @Override
    public int fetchScales() {
        return addNewRequest(FetchScalesRequest.newInstance());
    }

    @Override
    public int fetchMemberData() {
        // Enqueues the same request type as getExtendedMemberData. Each call still adds a separate
        // request with its own sequence number.
        return addNewRequest(ExtendedMemberDataRequest.newInstance());
    }

    @Override
    public int unregisterScale(String suid) {
        return addNewRequest(ScaleUnregisterRequest.newInstance(suid));
    }

    @Override
    public int createInvitation(Long babyId, String inviteeEmail) {
        return addNewRequest(CreateInvitationRequest.newInstance(babyId, inviteeEmail));
    }

    /**
     * The annotation types status by com.lornerel.dao.Invitation.Status. Java itself does not
     * enforce it at run time.
     */
    @Override
    public int updateInvitation(Long invitationId, @com.lornerel.dao.Invitation.Status String status) {
        return addNewRequest(UpdateInvitationRequest.newInstance(invitationId, status));
    }

    @Override
    public int deleteSharedBaby(Long shareId) {
        return addNewRequest(DeleteSharedBabyRequest.newInstance(shareId));
    }

    @Override
    public int getExtendedMemberData() {
        return addNewRequest(ExtendedMemberDataRequest.newInstance());
    }

    /**
     * RequestQueue.add assigns the sequence number, so it has to be read after add; reading it
     * first would fail. On a fresh queue, three calls in a row return 1, 2 and 3.
     */
    @Override
    public int addNewRequest(Request request) {
        mAPIRequestQueue.add(request);

        return request.getSequence();
    }
}
