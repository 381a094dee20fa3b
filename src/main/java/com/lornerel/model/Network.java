/*
 * Wi-Fi network description holding a security code and an SSID. Gson maps these fields to JSON
 * keys, and the class is passed between Android components as a Parcelable.
 */
package com.lornerel.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Wi-Fi network object.
 */
public class Network implements Parcelable {

    private static final String SSID = "ssid";

    private static final String SEC = "sec";

    public enum Security {
        OPEN,
        WEP,
        WPA,
        WPA2
    }

    /**
     * Stored as a plain int, not as a Security value.
     */
    @SerializedName(SEC)
    private int mSec;

    @SerializedName(SSID)
    private String mSSID;

    public Network() {
    }

    /**
     * Reads fields in the same order writeToParcel writes them, int then string; changing one
     * order without the other corrupts both values.
     */
    private Network(Parcel in) {
        mSec = in.readInt();
        mSSID = in.readString();
    }

    public int getSec() {
        return mSec;
    }

    public void setSec(int sec) {
        mSec = sec;
    }

    public String getSSID() {
        return mSSID;
    }

    public void setSSID(String ssid) {
        mSSID = ssid;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(mSec);
        out.writeString(mSSID);
    }

    public static final Parcelable.Creator<Network> CREATOR = new Parcelable.Creator<Network>() {
        public Network createFromParcel(Parcel in) {
            return new Network(in);
        }

        public Network[] newArray(int size) {
            return new Network[size];
        }
    };

}
