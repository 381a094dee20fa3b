/*
 * Holds one device's properties: RSSI and name as plain volatile fields, and firmware, hardware
 * and battery published through ReplaySubjects. Each subject's single() view emits its value once
 * it is set. Because a setter pushes the value and then completes the subject, subscribers get the
 * value whether they subscribe before or after it arrives. After that first set, the observables
 * keep the first value. The firmware and hardware fields still change on later sets.
 */
package com.lornerel.ble.manufacturer;

import rx.Observable;
import rx.subjects.ReplaySubject;
import rx.subjects.Subject;

@SuppressWarnings("WeakerAccess")
public class DeviceInfo {

    private volatile Integer mRssi;
    private volatile String mName;
    private volatile String mFirmware;
    private volatile String mHardware;

    private final Subject<String, String> mFirmwareSubject = ReplaySubject.create();
    /**
     * single() emits only after the subject completes, and it requires exactly one item.
     */
    private final Observable<String> mFirmwareObservable = mFirmwareSubject.single();

    private final Subject<String, String> mHardwareSubject = ReplaySubject.create();
    private final Observable<String> mHardwareObservable = mHardwareSubject.single();

    private final Subject<Integer, Integer> mBatterySubject = ReplaySubject.create();
    private final Observable<Integer> mBatteryObservable = mBatterySubject.single();

    public Integer getRssi() {
        return mRssi;
    }

    public void setRssi(Integer mRssi) {
        this.mRssi = mRssi;
    }

    public Observable<String> getFirmwareObservable() {
        return mFirmwareObservable;
    }

    public void setFirmware(String mFirmware) {
        mFirmwareSubject.onNext(mFirmware);
        // Without completion, single() would never emit, and later onNext calls are ignored once
        // this has run.
        mFirmwareSubject.onCompleted();
        // The field is written after the subject has emitted, so a subscriber that reads
        // getFirmware during emission sees the previous value.
        this.mFirmware = mFirmware;
    }

    public Observable<String> getHardwareObservable() {
        return mHardwareObservable;
    }

    public void setHardware(String hardware) {
        mHardwareSubject.onNext(hardware);
        mHardwareSubject.onCompleted();
        // This assignment runs after emission too, just as with firmware.
        mHardware = hardware;
    }

    public String getHardware() {
        return mHardware;
    }

    public String getFirmware() {
        return mFirmware;
    }

    /**
     * The battery has no plain field and can only be read through getBattery's observable.
     */
    public void setBattery(Integer battery) {
        mBatterySubject.onNext(battery);
        mBatterySubject.onCompleted();
    }

    public Observable<Integer> getBattery() {
        return mBatteryObservable;
    }

    public String getDeviceName() {
        return mName;
    }

    public void setDeviceName(String mName) {
        this.mName = mName;
    }

    @Override
    public String toString() {
        return "DeviceInfo{" +
                ", mRssi='" + mRssi + '\'' +
                ", mDeviceName='" + mName + '\'' +
                ", mFirmware='" + mFirmware + '\'' +
                ", mHardware='" + mHardware + '\'' +
                '}';
    }
}
