/*
 * Parses a raw advertisement byte array once, at construction, into a timestamp in milliseconds, a
 * battery level and scale and calibration flags, which the getters return. With hasConnectable
 * set, a first pass walks length-prefixed entries, taking the battery byte from a matching
 * service-data entry and stopping at the first manufacturer-data entry. A second pass then reads
 * one code byte at a time from that point, or from index 0 otherwise. It uses lengthInBytes to
 * jump over the fields it knows and one byte otherwise.
 */
package com.lornerel.ble.manufacturer;

import java.math.BigInteger;
import java.util.Arrays;

/**
 * Parses the advertised data of a device.
 */
@SuppressWarnings({"SameParameterValue", "WeakerAccess", "unused"})
public class Data {

    public static final byte SERVICE_DATA = 0x16;
    public static final byte BATTERY_SERVICE_1 = 0x0f;
    public static final byte BATTERY_SERVICE_2 = 0x18;
    public static final byte MANUFACTURER_DATA = (byte) 0xff;
    public static final byte MANUFACTURER_PROD_1 = 0x34;
    public static final byte MANUFACTURER_PROD_2 = 0x04;
    public static final byte TIME = 0x54; // value in seconds
    // Each of these holds the single byte of its ASCII letter, which the product check compares
    // against.
    public static final byte BIG_G = "G".getBytes()[0];
    public static final byte LITTLE_G = "g".getBytes()[0];
    public static final byte BIG_C = "C".getBytes()[0];
    public static final byte LITTLE_C = "c".getBytes()[0];


    private byte[] mData;
    private boolean mIsScale;
    private boolean mIsCalibrated;
    private volatile long mTime;
    // This stays 0 when no battery entry is parsed, so isOnBattery then reports true.
    private int mBatteryLevel;


    public Data(byte[] data) {
        this(data, false);
    }

    public Data(byte[] data, boolean hasConnectable) {
        mData = data;
        parse(hasConnectable);
    }


    // A repeated call only overwrites the fields it finds again, and the others keep their earlier
    // values.
    public void parse(boolean hasConnectable) {
        int iterator = 0;
        if(hasConnectable) {
            // walk the length-prefixed advertising structures up to the manufacturer data
            while(iterator < mData.length) {
                // Masking reads the length as unsigned, covering 0 to 255.
                int length = mData[iterator] & 0xFF;
                // A zero length or a length byte in the last position would make reading the code
                // overrun, so the walk stops.
                if(length == 0 || iterator == mData.length - 1) break;
                byte code = mData[iterator + 1];
                // The entry needs at least five bytes from its length byte, so index iterator + 4
                // exists.
                if((code == SERVICE_DATA &&
                        iterator + 4 < mData.length &&
                        mData[iterator + 2] == BATTERY_SERVICE_1 &&
                        mData[iterator + 3] == BATTERY_SERVICE_2)) {
                    mBatteryLevel = mData[iterator + 4] & 0xFF;
                } else if(code == MANUFACTURER_DATA) {
                    break;
                }
                // The length counts the code and payload but not itself, e.g. length 3 at index 0
                // moves to index 4.
                iterator += (length + 1);
            }
        }

        while(iterator < mData.length) {
            byte code = mData[iterator];
            switch(code) {
                case TIME:
                    // This copies the four bytes after the code, and any missing trailing bytes
                    // are filled with zeros.
                    int timeEnd = iterator + lengthInBytes(code);
                    byte[] timeByte = Arrays.copyOfRange(mData, iterator + 1, timeEnd);
                    // BigInteger reads the bytes as signed big-endian, so 00 00 01 2C is 300 s,
                    // stored as 300000 ms, and a first byte of 0x80 or above gives a negative
                    // value.
                    mTime = new BigInteger(timeByte).longValue() * 1000L;
                    break;
                case MANUFACTURER_PROD_1:
                    if(iterator + 3 < mData.length) {
                        mIsScale = mData[iterator + 1] == MANUFACTURER_PROD_2;
                        // The third byte must be 'G' or 'g' as well, or the device is not a scale.
                        mIsScale &= (mData[iterator + 2] == BIG_G || mData[iterator + 2] == LITTLE_G);
                        // Only lowercase 'c' counts as calibrated.
                        mIsCalibrated = mData[iterator + 3] == LITTLE_C;
                    }
                    break;
            }

            // The step is 5 after TIME and 4 after either product byte, including any byte equal
            // to MANUFACTURER_PROD_2, and 1 for any other byte.
            iterator += lengthInBytes(code);
        }
    }


    public long getTime() {
        return mTime;
    }

    public int getBatteryLevel() {
        return mBatteryLevel;
    }

    public boolean isScale() {
        return mIsScale;
    }

    public boolean isCalibrated() {
        return mIsCalibrated;
    }

    public boolean isOnBattery() {
        // A level of 100 or more reads as not on battery.
        return mBatteryLevel < 100;
    }


    // Returns the field length including its code byte.
    public static int lengthInBytes(byte b) {
        switch(b) {
            case MANUFACTURER_PROD_1:
            case MANUFACTURER_PROD_2:
                return 0x04;
            case TIME:
                return 0x05;
            default:
                return 0x01;
        }
    }


}
