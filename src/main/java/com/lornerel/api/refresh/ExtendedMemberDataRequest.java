/*
 * Pulls the signed-in member's full account state from the extended member data endpoint and
 * mirrors it into the local database and preferences: member, own babies, invitations, shares,
 * push settings and products. processResponseInTx does all the storing. It also compares the
 * current user's babies from before and after the invitation and share tables are rewritten, and
 * fills mRevokedBabies with the difference. responseProcessed reads that list, so it must be
 * filled first, and posts it with invitation and share events. deliverError posts the failure form
 * of the same invitation and share events.
 */
package com.lornerel.api.refresh;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.lornerel.HBPreferences;
import com.lornerel.api.AuthorizedRequest;
import com.lornerel.api.HBApi;
import com.lornerel.api.HBApiResponse;
import com.lornerel.dao.Baby;
import com.lornerel.dao.BabyDao;
import com.lornerel.dao.HBDataBase;
import com.lornerel.dao.Invitation;
import com.lornerel.dao.InvitationDao;
import com.lornerel.dao.Member;
import com.lornerel.dao.MemberDao;
import com.lornerel.dao.SharedBaby;
import com.lornerel.dao.SharedBabyDao;
import com.lornerel.event.HBEventBus;
import com.lornerel.event.data.invitation.InvitationsReceived;
import com.lornerel.event.data.sharedBaby.SharedBabiesReceived;
import com.lornerel.event.data.sharedBaby.SharedBabiesRevoked;
import com.lornerel.event.system.LogOutEvent;
import com.lornerel.model.UnitOfMeasure;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

/**
 * The extended member data refresh request implementation streams {@link MemberDataResponse}
 */
public class ExtendedMemberDataRequest extends AuthorizedRequest<HBApiResponse<MemberDataResponse>> implements HBApi.Refresh {

    /**
     * Gson TypeToken keeps the full generic envelope type so the parent can parse the payload;
     * built once and shared by every instance.
     */
    private static final Type sType = new TypeToken<HBApiResponse<MemberDataResponse>>() {}.getType();

    /**
     * Per-instance state linking the two response callbacks; entries are only ever added.
     */
    private List<Baby> mRevokedBabies = new LinkedList<>();

    private ExtendedMemberDataRequest( //
                                       int method, //
                                       String url, //
                                       Response.Listener<HBApiResponse<MemberDataResponse>> responseListener, //
                                       Response.ErrorListener errorListener ) {
        super(sType, method, url, null, responseListener, errorListener);
    }

    public static final ExtendedMemberDataRequest newInstance( //
                                                               Response.Listener<HBApiResponse<MemberDataResponse>> responseListener, //
                                                               Response.ErrorListener errorListener ) {
        // Fixed path with no parameters; getEndpointUrl turns it into the full URL.
        String endpointUrl = getEndpointUrl("/service/app/refresh/v1/extendedMemberData");
        return new ExtendedMemberDataRequest(Request.Method.GET, endpointUrl, responseListener, errorListener);
    }

    public static final ExtendedMemberDataRequest newInstance() {
        // Null listeners: callers then learn the outcome from the bus events this class posts.
        return newInstance(null, null);
    }

    @Override
    protected void processResponseInTx( final HBApiResponse<MemberDataResponse> response ) {
        MemberDao memberDao = HBDataBase.getInstance().getSession().getMemberDao();
        BabyDao babyDao = HBDataBase.getInstance().getSession().getBabyDao();

        HBPreferences.Editor preferences = HBPreferences.Editor.edit();

        // All preference changes in this method go through this one editor, which is committed
        // once at the end.
        preferences //
            .setNotificationsMap(response.getPayload().getPushPreferences().getPushMap(), false);

        // The member's default unit string must name a UnitOfMeasure constant. Enum.valueOf below
        // throws on an unknown name, and then nothing reaches commit.
        Member member = response.getPayload().getMember();

        List<Baby> babies = member.getBabies();
        // Each of the member's babies is stamped with the member id before it is saved.
        for( Baby baby : babies ) {
            baby.setMemberId(member.getId());
        }

        // A missing unit becomes imperial, so in that case the valueOf below gets a valid name.
        if (member.getDefaultUnitOfMeasure() == null) {
            member.setDefaultUnitOfMeasure(UnitOfMeasure.imperial.toString());
        }

        memberDao.insertOrReplace(member);

        babyDao.insertOrReplaceInTx(babies);

        //save member to prefs
        preferences //
            .setCurrentUser(member) //
            .setPreferredUnitSystem(UnitOfMeasure.valueOf(member.getDefaultUnitOfMeasure()));

        List<Invitation> extendedInvitations = response.getPayload().getExtendedInvitations();
        List<Invitation> receivedInvitations = response.getPayload().getReceivedInvitations();

        // save new invitations into database
        InvitationDao invitationDao = HBDataBase.getInstance().getSession().getInvitationDao();
        // Delete-all then insert makes the local table match the server's lists exactly. With 3
        // invitations stored and 2 returned, only those 2 remain.
        invitationDao.deleteAll();
        invitationDao.insertOrReplaceInTx(extendedInvitations);
        invitationDao.insertOrReplaceInTx(receivedInvitations);

        // Babies of extended invitations are stamped with this member's id. Babies of received
        // invitations are saved with whatever member id they arrived with.
        for( Invitation invitation : extendedInvitations ) {
            invitation.getBaby().setMemberId(member.getId());
            babyDao.insertOrReplace(invitation.getBaby());
        }
        for( Invitation invitation : receivedInvitations ) {
            babyDao.insertOrReplace(invitation.getBaby());
        }

        // insert shared babies as own babies into local data base
        List<Baby> previousBabies = Baby.getCurrentUserBabies();
        List<SharedBaby> grantedBabies = response.getPayload().getGrantedBabies();
        List<SharedBaby> receivedBabies = response.getPayload().getReceivedBabies();

        SharedBabyDao sharedBabyDao = HBDataBase.getInstance().getSession().getSharedBabyDao();
        // Shares use the same replace-all approach as invitations.
        sharedBabyDao.deleteAll();
        sharedBabyDao.insertOrReplaceInTx(grantedBabies);
        sharedBabyDao.insertOrReplaceInTx(receivedBabies);

        // Granted shares' babies are stamped as this member's; received ones are saved as
        // delivered.
        for( SharedBaby sharedBaby : grantedBabies ) {
            sharedBaby.getBaby().setMemberId(member.getId());
            babyDao.insertOrReplace(sharedBaby.getBaby());
        }
        for( SharedBaby sharedBaby : receivedBabies ) {
            babyDao.insertOrReplace(sharedBaby.getBaby());
        }

        // determine babies for which shares were revoked

        List<Baby> currentBabies = Baby.getCurrentUserBabies();
        // previousBabies was read before invitations and shares were rewritten, and missing babies
        // are looked for only when the count dropped. With A, B, C before and A, B after, C is
        // recorded. If one share is lost and another gained, the counts are equal and nothing is
        // recorded.
        boolean sizeIsSmaller = previousBabies.size() > currentBabies.size();
        if( sizeIsSmaller ) {
            for( Baby baby : previousBabies ) {
                // Membership uses Baby.equals.
                if( !currentBabies.contains(baby) ) {
                    mRevokedBabies.add(baby);
                }
            }
        }

        // if all babies were revoked - no new (shared) babies
        // and no instance of baby set as current - log user out

        Baby baby = HBPreferences.INSTANCE.getCurrentBaby();
        // With no current baby, the first of the user's babies becomes current. If there are none,
        // a LogOutEvent is posted and the method still goes on to commit.
        if( baby == null ) {
            List<Baby> userBabies = Baby.getCurrentUserBabies();
            if( userBabies.isEmpty() ) {
                HBEventBus.getInstance().post(new LogOutEvent());
            } else {
                preferences.setCurrentBaby(userBabies.get(0));
            }
        } else {
            // Swaps the current baby for the equal instance from previousBabies. If none matches,
            // the current baby is left untouched.
            for( Baby b : previousBabies ) {
                if( baby.equals(b) ) {
                    preferences.setCurrentBaby(b);
                }
            }
        }

        // save products to prefs
        preferences //
            .setProducts(response.getPayload().getProducts());

        // Reached only if nothing above threw, so every staged preference is written together.
        preferences.commit();
    }

    @Override
    protected void responseProcessed( HBApiResponse<MemberDataResponse> response ) {
        // The lists are read again from the payload, not kept from processing.
        List<Invitation> extendedInvitations = response.getPayload().getExtendedInvitations();
        List<Invitation> receivedInvitations = response.getPayload().getReceivedInvitations();
        List<SharedBaby> grantedBabies = response.getPayload().getGrantedBabies();
        List<SharedBaby> receivedBabies = response.getPayload().getReceivedBabies();

        // ping components that an update in invitations of baby was processed
        HBEventBus.getInstance().post(new InvitationsReceived(response, extendedInvitations, receivedInvitations));
        // ping components that an update in shared babies of baby was processed
        HBEventBus.getInstance().post(new SharedBabiesReceived(response, grantedBabies, receivedBabies));

        // The revocation event is posted only when at least one baby was recorded.
        if( !mRevokedBabies.isEmpty() ) {
            HBEventBus.getInstance().post(new SharedBabiesRevoked(mRevokedBabies));
        }
    }

    @Override
    public void deliverError( VolleyError volleyError ) {
        // Parent handling runs first; no revocation event is posted on error.
        super.deliverError(volleyError);

        // ping components that an update in invitations of baby was processed
        HBEventBus.getInstance().post(new InvitationsReceived(volleyError));
        // ping components that an update in shared babies of baby was processed
        HBEventBus.getInstance().post(new SharedBabiesReceived(volleyError));
    }
}
