/*
 * Realm-stored record of one device, keyed by mac address, holding its name, battery level,
 * firmware version and last connection time. Its fields match the table the migration creates. The
 * mac address has no setter, so it is fixed by the constructor, and GrowDao matches on it when it
 * looks up or updates a stored record.
 */
package com.lornerel.db;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

/*
 * This class is responsible for storing Grow related device attributes (mac address, battery level etc)
 */
public class GrowEntity extends RealmObject {

    private String mName;

    /**
     * Realm enforces one row per mac address, which lets copyToRealmOrUpdate in GrowDao replace a
     * stored record instead of adding a second one.
     */
    @PrimaryKey
    private String mMacAddress;

    private int mBatteryLevel;

    private String mFirmwareVersion;

    private Date mLastConnectTime;

    /**
     * Realm needs a public no-argument constructor to create managed instances.
     */
    public GrowEntity() {
    }

    public GrowEntity(String name, String macAddress,
                      int batteryLevel, String firmwareVersion,
                      Date lastConnectTime) {
        mName = name;
        mMacAddress = macAddress;
        mBatteryLevel = batteryLevel;
        mFirmwareVersion = firmwareVersion;
        mLastConnectTime = lastConnectTime;
    }

    public String getName() {
        return mName;
    }

    public String getMacAddress() {
        return mMacAddress;
    }

    public int getBatteryLevel() {
        return mBatteryLevel;
    }

    public String getFirmwareVersion() {
        return mFirmwareVersion;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setBatteryLevel(int batteryLevel) {
        mBatteryLevel = batteryLevel;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        mFirmwareVersion = firmwareVersion;
    }

    public Date getLastConnectTime() {
        return mLastConnectTime;
    }

    public void setLastConnectTime(Date lastConnectTime) {
        mLastConnectTime = lastConnectTime;
    }

    /**
     * Leaves out the last connection time.
     */
    @Override
    public String toString() {
        return "GrowEntity{" +
                "mName='" + mName + '\'' +
                ", mMacAddress='" + mMacAddress + '\'' +
                ", mBatteryLevel=" + mBatteryLevel +
                ", mFirmwareVersion='" + mFirmwareVersion + '\'' +
                '}';
    }
}
