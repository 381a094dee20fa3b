/*
 * Fetches one page of a baby's records between two dates and stores them in the local tables.
 * Every record type in the payload is written in turn: alerts, diapers, feedings, lengths, notes,
 * photos, sleeps, weights and pumpings. Before each batch write, every record is tagged with the
 * baby and member ids held since construction. Storage happens in processResponseInTx. Events
 * reach the bus from that method and from responseProcessed and deliverError, so screens can react
 * to each page or to its failure.
 */
package com.lornerel.api.pagedRefresh;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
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
import com.lornerel.event.data.refresh.OnPagedRefresh;
import com.lornerel.event.data.refresh.OnRefresh;
import com.lornerel.util.DateUtil;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

public class PagedRefreshRequest extends AuthorizedRequest<HBApiResponse<PagedRefreshResponse>> implements HBApi.PagedRefresh {

    private static final Type sType = new TypeToken<HBApiResponse<PagedRefreshResponse>>() {
    }.getType();

    /**
     * The reply does not set owner ids on its records, so these two values are stamped onto each
     * stored row.
     */
    private long mMemberId;
    private long mBabyId;

    public static PagedRefreshRequest newInstance(long memberId, long babyId, Date dateStart, Date dateEnd, Response.Listener<HBApiResponse<PagedRefreshResponse>> responseListener, Response.ErrorListener errorListener) {
        // Path segments are the baby id, then the start date and the end date, each formatted with
        // DateUtil.dateURLFormat.
        String url = getEndpointUrl("/service/app/pagedRefresh/v1/fetch/%s/%s/%s", babyId, DateUtil.dateURLFormat(dateStart), DateUtil.dateURLFormat(dateEnd));

        return new PagedRefreshRequest(Method.GET, url, memberId, babyId, responseListener, errorListener);
    }

    private PagedRefreshRequest(int method, String uri, long memberId, long babyId, Response.Listener<HBApiResponse<PagedRefreshResponse>> responseListener, Response.ErrorListener errorListener) {
        // A GET request, so no body is passed.
        super(sType, method, uri, null, responseListener, errorListener);

        mMemberId = memberId;
        mBabyId = babyId;
    }

    @Override
    protected void processResponseInTx(HBApiResponse<PagedRefreshResponse> response) {
        // Each list getter must return a non-null list, because the loops below iterate it
        // directly.
        List<Alert> alerts = response.getPayload().getAlerts();
        AlertDao alertDao = HBDataBase.getInstance().getSession().getAlertDao();
        for (Alert alert: alerts) {
            alert.setBabyId(mBabyId);
            alert.setMemberId(mMemberId);
        }
        alertDao.insertOrReplaceInTx(alerts);
        // Posted once the alerts are written, before the other record types are stored, so
        // subscribers of this event can read the alerts but not yet the rest of the page.
        HBEventBus.getInstance().post(new AlertsReceived(response));

        List<Diaper> diapers = response.getPayload().getDiapers();
        DiaperDao diaperDao = HBDataBase.getInstance().getSession().getDiaperDao();
        for (Diaper diaper: diapers) {
            diaper.setBabyId(mBabyId);
            diaper.setMemberId(mMemberId);
        }
        diaperDao.insertOrReplaceInTx(diapers);

        List<Feeding> feedings = response.getPayload().getFeedings();
        FeedingDao feedingDao = HBDataBase.getInstance().getSession().getFeedingDao();
        for (Feeding feeding: feedings) {
            feeding.setBabyId(mBabyId);
            feeding.setMemberId(mMemberId);
        }
        feedingDao.insertOrReplaceInTx(feedings);

        List<Length> lengths = response.getPayload().getLengths();
        LengthDao lengthDao = HBDataBase.getInstance().getSession().getLengthDao();
        for (Length length: lengths)  {
            length.setBabyId(mBabyId);
            length.setMemberId(mMemberId);
        }
        lengthDao.insertOrReplaceInTx(lengths);

        List<Note> notes = response.getPayload().getNotes();
        NoteDao noteDao = HBDataBase.getInstance().getSession().getNoteDao();
        // Notes are tagged with the member only; no baby id is set on them.
        for(Note note: notes) {
            note.setMemberId(mMemberId);
        }
        noteDao.insertOrReplaceInTx(notes);

        List<Photo> photos = response.getPayload().getPhotos();
        PhotoDao photoDao = HBDataBase.getInstance().getSession().getPhotoDao();
        for(Photo photo: photos) {
            // Photos get only the baby id, unlike most other types.
            photo.setBabyId(mBabyId);
        }
        photoDao.insertOrReplaceInTx(photos);

        List<Sleep> sleeps = response.getPayload().getSleeps();
        SleepDao sleepDao = HBDataBase.getInstance().getSession().getSleepDao();
        for (Sleep sleep: sleeps) {
            sleep.setBabyId(mBabyId);
            sleep.setMemberId(mMemberId);
        }
        sleepDao.insertOrReplaceInTx(sleeps);

        List<Weight> weights = response.getPayload().getWeights();
        WeightDao weightDao = HBDataBase.getInstance().getSession().getWeightDao();
        for (Weight weight: weights) {
            weight.setBabyId(mBabyId);
            weight.setMemberId(mMemberId);
        }
        weightDao.insertOrReplaceInTx(weights);

        List<Pumping> pumpings = response.getPayload().getPumpings();
        PumpingDao pumpingDao = HBDataBase.getInstance().getSession().getPumpingDao();
        for (Pumping pumping: pumpings) {
            // Pumpings, like notes, carry only the member id.
            pumping.setMemberId(mMemberId);
        }
        pumpingDao.insertOrReplaceInTx(pumpings);
    }

    @Override
    protected void responseProcessed(HBApiResponse<PagedRefreshResponse> response) {
        // OnPagedRefresh carries the baby id and the page, so paging code can react to this page
        // in particular.
        HBEventBus.getInstance().post(new OnPagedRefresh(mBabyId, response));
        // The lists and the main screen reload on OnRefresh; a page is a refresh's payload too.
        HBEventBus.getInstance().post(new OnRefresh(mBabyId, (HBApiResponse) response));
    }

    @Override
    public void deliverError(VolleyError error) {
        // The base error handling runs first; OnPagedRefresh then reports the failure for this
        // baby so paging subscribers are not left waiting.
        super.deliverError(error);
        HBEventBus.getInstance().post(new OnPagedRefresh(mBabyId, error));
    }
}
