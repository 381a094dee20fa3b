package com.lornerel.api.refresh;

import com.google.gson.annotations.SerializedName;
import com.lornerel.api.HBApi;
import com.lornerel.dao.Alert;
import com.lornerel.dao.Diaper;
import com.lornerel.dao.Feeding;
import com.lornerel.dao.Length;
import com.lornerel.dao.Note;
import com.lornerel.dao.Photo;
import com.lornerel.dao.Pumping;
import com.lornerel.dao.Sleep;
import com.lornerel.dao.Weight;

import java.util.List;

/**
 * Serializer/Deserializer used in {@link RefreshRequest} for parsing its response. The class represents a refresh
 * consisting of raw data ({@link Diaper}, {@link Feeding}, {@link Length}, {@link Note}, {@link Photo}, {@link Sleep},
 * {@link Weight}, {@link Pumping}) and also {@link Alert}.
 */
public class RefreshResponse implements HBApi.JsonFields {

    /**
     * Gson maps these JSON keys to fields. A key missing from the response leaves its list null,
     * and RefreshRequest iterates every list without a null check.
     */
    @SerializedName("alerts")
    private List<Alert> mAlerts;

    @SerializedName("diapers")
    private List<Diaper> mDiapers;

    @SerializedName("feedings")
    private List<Feeding> mFeedings;

    @SerializedName("lengths")
    private List<Length> mLengths;

    @SerializedName("notes")
    private List<Note> mNotes;

    @SerializedName("photos")
    private List<Photo> mPhotos;

    @SerializedName("pumpings")
    private List<Pumping> mPumpings;

    @SerializedName("sleeps")
    private List<Sleep> mSleeps;

    @SerializedName("weights")
    private List<Weight> mWeights;

    /**
     * Returns a list of alerts for a baby instance.
     *
     * @return list of alerts
     */
    public List<Alert> getAlerts() {
        // Returns the parsed list itself. RefreshRequest sets baby and member ids on its elements
        // in place before storing them, so callers see the stamped values afterwards.
        return mAlerts;
    }

    public List<Diaper> getDiapers() {
        return mDiapers;
    }

    public List<Feeding> getFeedings() {
        return mFeedings;
    }

    public List<Length> getLengths() {
        return mLengths;
    }

    public List<Photo> getPhotos() {
        return mPhotos;
    }

    public List<Sleep> getSleeps() {
        return mSleeps;
    }

    public List<Weight> getWeights() {
        return mWeights;
    }

    public List<Note> getNotes() {
        return mNotes;
    }

    public List<Pumping> getPumpings() {
        return mPumpings;
    }
}
