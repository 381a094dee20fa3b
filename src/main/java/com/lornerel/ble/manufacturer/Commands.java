/*
 * Builds command strings by appending hex-formatted numbers or raw text to a command prefix. TX
 * holds the prefixes to send and RX the reply codes, all as string constants. The class only
 * offers static members and cannot be instantiated.
 */
package com.lornerel.ble.manufacturer;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Provides commands and error codes.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class Commands {


    /**
     * Basic command formatting.
     *
     * @param command The command to format
     * @param settings Settings byte
     * @return The formatted command
     */
    public static String format(final String command, int settings) {
        // %02X pads to at least two uppercase hex digits, e.g. format("ST", 5) gives "ST05";
        // larger values simply use more digits, and -1 gives "FFFFFFFF".
        return String.format("%s%02X", command, settings);
    }

    public static String formatDuration(final String command, int duration) {
        // Four-digit padding, e.g. a duration of 300 (0x12C) gives the command followed by "012C".
        return String.format("%s%04X", command, duration);
    }

    public static String format(final String command, int direction, int mLevel) {
        // Only the direction is padded, so direction 1 with level 10 appends "01A", while level
        // 255 appends "01FF".
        return command + String.format("%02X%s", direction, Integer.toHexString(mLevel).toUpperCase());
    }

    public static String format(final String command, String mTime) {
        return String.format("%s%s", command, mTime);
    }

    public static String format(int byteCode) {
        return String.format("%02X", byteCode);
    }


    // SOURCE retention means the annotation itself is dropped when compiled, so its members serve
    // only as compile-time string constants.
    @Retention(RetentionPolicy.SOURCE)
    public @interface TX {

        String SET_NAME = "SX";

        String GET_NAME = "GX";

        String SET_TIME = "ST";

        String GET_TIME = "GT";

        String SET_FACTORY = "SF";

        String GET_FACTORY = "GF";

        String SET_BOOTLOADER_UNLOCK_KEY = "SBK";

        String GET_BOOTLOADER_UNLOCK_KEY = "GBK";

    }


    @Retention(RetentionPolicy.SOURCE)
    public @interface RX {

        String OK = "OK";

        String ERROR_01 = "E01";

        String ERROR_02 = "E02";

        String ERROR_03 = "E03";

        String ERROR_04 = "E04";

        String ERROR_05 = "E05";

        String ERROR_06 = "E06";

        String ERROR_50 = "E50";

        String UNKNOWN = "Unknown";


    }


    // The private constructor blocks instantiation.
    private Commands() {
    }

}
