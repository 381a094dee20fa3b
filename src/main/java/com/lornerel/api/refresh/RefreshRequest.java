/*
 * Fetches one baby's entries since the last stored sync value and saves them locally. newInstance
 * builds the URL from the baby id and that stored value, or a value from the current day when none
 * exists. processResponseInTx handles each entry type in turn: it reads the list, stamps each
 * record with this request's ids, bulk-saves it and logs the count. It then stores the response's
 * sync value as the next starting point. responseProcessed and deliverError each post an OnRefresh
 * event for the baby, carrying the response or the error.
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
import com.lornerel.dao.Alert;
import com.lornerel.dao.AlertDao;
import com.lornerel.dao.Diaper;
import com.lornerel.dao.DiaperDao;
import com.lornerel.dao.Feeding;
import com.lornerel.dao.FeedingDao;
import com.lornerel.dao.HBDataBase;
import com.lornerel.dao.Length;
import com.lornerel.dao.LengthDao;
import com.lornerel.dao.Note;
import com.lornerel.dao.NoteDao;
import com.lornerel.dao.Photo;
import com.lornerel.dao.PhotoDao;
import com.lornerel.dao.Pumping;
import com.lornerel.dao.PumpingDao;
import com.lornerel.dao.Sleep;
import com.lornerel.dao.SleepDao;
import com.lornerel.dao.Weight;
import com.lornerel.dao.WeightDao;
import com.lornerel.event.HBEventBus;
import com.lornerel.event.data.alert.AlertsReceived;
import com.lornerel.event.data.refresh.OnRefresh;
import com.lornerel.model.EntryType;
import com.lornerel.util.DateUtil;

import java.lang.reflect.Type;
import java.util.List;

import timber.log.Timber;

/**
 * The refresh request implementation streams {@link RefreshResponse}
 */
public class RefreshRequest extends AuthorizedRequest<HBApiResponse<RefreshResponse>> implements HBApi.Refresh {

    /**
     * Gson TypeToken keeps the generic envelope type for parsing; built once and shared by all
     * instances.
     */
    private static final Type sType = new TypeToken<HBApiResponse<RefreshResponse>>() {}.getType();

    /**
     * Fixed at construction and copied onto received records before they are saved.
     */
    private long mMemberId;
    private long mBabyId;

    /**
     * Creates new instance of the request with an additional url parameter 'since'. The parameter is last sync (last
     * date of refresh) in milliseconds, it is gathered from preferences.
     *
     * @param member
     *     member id
     * @param baby
     *     baby id
     * @param responseListener
     *     success listener used by Volley
     * @param errorListener
     *     failure listener used by Volley
     *
     * @return new {@link RefreshRequest} instance
     */
    public static final RefreshRequest newInstance(
        long member, //
        long baby, //
        Response.Listener<HBApiResponse<RefreshResponse>> responseListener, //
        Response.ErrorListener errorListener ) {
        String endpointUrl;

        // Keyed per baby and EntryType.REFRESH; the same key is written at the end of
        // processResponseInTx.
        Long latestUpdate = HBPreferences.INSTANCE.getLatestUpd(baby, EntryType.REFRESH);
        if( latestUpdate == null ) {
            // With no stored value, the URL uses DateUtil.getDay of the current time, sent as
            // epoch milliseconds from getTime.
            endpointUrl = getEndpointUrl("/service/app/refresh/v3/fetch/%s/%s",
                baby, //
                DateUtil.getDay(DateUtil.now()).getTime());
        } else {
            // Example: baby 42 with stored value 5000 gives the path
            // /service/app/refresh/v3/fetch/42/5000.
            endpointUrl = getEndpointUrl("/service/app/refresh/v3/fetch/%s/%s", baby, latestUpdate);
        }

        Timber.i("Created new refresh request instance");
        // The member id does not appear in the URL; it is kept only for stamping records.
        return new RefreshRequest(Request.Method.GET, endpointUrl, member, baby, responseListener, errorListener);
    }

    public static final RefreshRequest newInstance( long member, long baby ) {
        // Null listeners: the OnRefresh events then carry the outcome.
        return newInstance(member, baby, null, null);
    }

    private RefreshRequest( //
                            int method, //
                            String url, //
                            long member, //
                            long baby, //
                            Response.Listener<HBApiResponse<RefreshResponse>> responseListener, //
                            Response.ErrorListener errorListener ) {
        super(sType, method, url, null, responseListener, errorListener);
        mMemberId = member;
        mBabyId = baby;
    }

    @Override
    protected void processResponseInTx( final HBApiResponse<RefreshResponse> response ) {
        // alerts
        List<Alert> alerts = response.getPayload().getAlerts();

        AlertDao alertDao = HBDataBase.getInstance().getSession().getAlertDao();

        // Alerts get both ids.
        for( Alert alert : alerts ) {
            alert.setBabyId(mBabyId);
            alert.setMemberId(mMemberId);
        }

        // AlertsReceived is posted as soon as alerts are saved, before the other types are saved
        // and before the sync value is stored.
        alertDao.insertOrReplaceInTx(alerts);

        // ping components that refresh of alerts data was processed
        HBEventBus.getInstance().post(new AlertsReceived(response));

        // diapers
        List<Diaper> diapers = response.getPayload().getDiapers();

        DiaperDao diaperDao = HBDataBase.getInstance().getSession().getDiaperDao();

        // Diapers, feedings, lengths, sleeps and weights are stamped with both the baby id and the
        // member id.
        for( Diaper diaper : diapers ) {
            diaper.setBabyId(mBabyId);
            diaper.setMemberId(mMemberId);
        }

        diaperDao.insertOrReplaceInTx(diapers);
        Timber.d("Total no. of new diapers : %s", diapers.size());

        // feedings
        List<Feeding> feedings = response.getPayload().getFeedings();

        FeedingDao feedingDao = HBDataBase.getInstance().getSession().getFeedingDao();

        for( Feeding feeding : feedings ) {
            feeding.setBabyId(mBabyId);
            feeding.setMemberId(mMemberId);
        }

        feedingDao.insertOrReplaceInTx(feedings);
        Timber.d("Total no. of new feedings : %s", feedings.size());

        // height
        List<Length> lengths = response.getPayload().getLengths();

        LengthDao lengthDao = HBDataBase.getInstance().getSession().getLengthDao();

        for( Length length : lengths ) {
            length.setBabyId(mBabyId);
            length.setMemberId(mMemberId);
        }

        lengthDao.insertOrReplaceInTx(lengths);
        Timber.d("Total no. of new lengths : %s", lengths.size());

        // notes
        List<Note> notes = response.getPayload().getNotes();

        NoteDao noteDao = HBDataBase.getInstance().getSession().getNoteDao();

        // Notes get only the member id, not the baby id.
        for( Note note : notes ) {
            note.setMemberId(mMemberId);
        }

        noteDao.insertOrReplaceInTx(notes);
        Timber.d("Total no. of new notes : %s", notes.size());

        // photos
        List<Photo> photos = response.getPayload().getPhotos();

        PhotoDao photoDao = HBDataBase.getInstance().getSession().getPhotoDao();

        // Photos get only the baby id, not the member id.
        for( Photo photo : photos ) {
            photo.setBabyId(mBabyId);
        }

        photoDao.insertOrReplaceInTx(photos);
        Timber.d("Total no. of new photos : %s", photos.size());

        // sleeps
        List<Sleep> sleeps = response.getPayload().getSleeps();

        SleepDao sleepDao = HBDataBase.getInstance().getSession().getSleepDao();

        for( Sleep sleep : sleeps ) {
            sleep.setBabyId(mBabyId);
            sleep.setMemberId(mMemberId);
        }

        sleepDao.insertOrReplaceInTx(sleeps);
        Timber.d("Total no. of new sleeps : %s", sleeps.size());

        // weights
        List<Weight> weights = response.getPayload().getWeights();

        WeightDao weightDao = HBDataBase.getInstance().getSession().getWeightDao();

        for( Weight weight : weights ) {
            weight.setBabyId(mBabyId);
            weight.setMemberId(mMemberId);
        }

        weightDao.insertOrReplaceInTx(weights);
        Timber.d("Total no. of new weights : %s", weights.size());

        // pumpings
        List<Pumping> pumpings = response.getPayload().getPumpings();

        PumpingDao pumpingDao = HBDataBase.getInstance().getSession().getPumpingDao();

        // Pumpings get only the member id.
        for( Pumping pumping : pumpings ) {
            pumping.setMemberId(mMemberId);
        }

        pumpingDao.insertOrReplaceInTx(pumpings);
        // Next, the response's sync value is stored as the start for this baby's next request. If
        // any save above throws, the old value stays and the same range is fetched again.
        Timber.d("Total no. of new pumpings : %s", pumpings.size());

        // set last sync as time of update
        HBPreferences.Editor.edit().setLatestUpdate(mBabyId, EntryType.REFRESH, response.getSync()).commit();
    }

    /**
     * Carries the baby id so listeners can tell which baby's data changed.
     */
    @Override
    protected void responseProcessed( HBApiResponse<RefreshResponse> response ) {
        // ping components that refresh of diaper, feeding, length, note, photo, sleep, weight data was processed
        HBEventBus.getInstance().post(new OnRefresh(mBabyId, response));
    }

    @Override
    public void deliverError( VolleyError volleyError ) {
        // Parent handling runs first, then a warning is logged and the failure form of OnRefresh
        // is posted. No alert event is posted on error.
        super.deliverError(volleyError);
        Timber.w("Error occured in refreshing request");
        // ping components that refresh of diaper, feeding, length, note, photo, sleep, weight data failed
        HBEventBus.getInstance().post(new OnRefresh(mBabyId, volleyError));
    }
}
