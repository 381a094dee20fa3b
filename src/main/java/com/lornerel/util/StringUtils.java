/*
 * Static helpers that turn bytes into UTF-8 text or lowercase hex, parse hex back into bytes, and
 * join string lists with a delimiter through an RxJava pipeline.
 */
package com.lornerel.util;

import java.io.UnsupportedEncodingException;
import java.util.List;

import rx.Observable;

import timber.log.Timber;

public class StringUtils {

    private StringUtils() {
        // no op
    }

    public static String newStringUtf8(byte[] bytes) {
        try {
            return new String(bytes, "UTF-8");
        } catch (final UnsupportedEncodingException e) {
            // UTF8 MUST be found on any device running Android, additional checks are redundant.
            Timber.wtf("No UTF-8: [%s]:[%s]", e.getClass().getName(), e.getMessage());
        }
        // this should never be reachable
        return null;
    }

    /**
     * Any byte outside printable ASCII, 0x20 to 0x7E, switches the whole array to hex, so UTF-8
     * multibyte text is shown as hex too.
     */
    public static String toStringOrHex(byte[] b) {
        // dirty check if chars are human readable (sufficient for now)
        boolean binaryData = false;
        for (int i = 0; i < b.length; i++) {
            int c = b[i] & 0xFF;
            if (c >= 0x7F || c < 0x20) {
                binaryData = true;
                break;
            }
        }
        if (binaryData) {
            return toHexString(b);
        }
        return newStringUtf8(b);
    }

    public static String toHexString(byte[] b) {
        StringBuilder hexString = new StringBuilder();
        for (byte b1 : b) {
            // Masking with 0xFF keeps negative bytes positive, and single digits get a leading
            // zero: byte -1 gives "ff" and byte 10 gives "0a".
            String hex = Integer.toHexString(0xFF & b1);
            if (hex.length() == 1) {
                hexString.append('0');
            }
            hexString.append(hex);
        }
        return hexString.toString();
    }

    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            // Each pair of characters forms one byte: "1f" gives 1 shifted left by four plus 15,
            // which is 31.
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) +
                    Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    public static String joinList(List<String> keys) {
        return joinList(keys, ";");
    }

    public static String joinList(List<String> list, String delimiter) {
        // Every item but the last is zipped with a repeated delimiter, the last item is appended
        // bare, and the pieces are concatenated: [a, b, c] yields "a;", "b;" and "c", giving
        // "a;b;c".
        return Observable.zip(Observable.from(list).skipLast(1), Observable.just(delimiter).repeat(),
                (item, separator) -> item + separator)
                .concatWith(Observable.from(list).last())
                .reduce((acc, item) -> acc + item)
                .toBlocking()
                .last();
    }
}
