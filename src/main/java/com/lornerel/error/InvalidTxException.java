/*
 * A checked exception with no message, created only through newInstance.
 */
package com.lornerel.error;

public class InvalidTxException extends Exception {

    public static InvalidTxException newInstance() {
        return new InvalidTxException();
    }

    private InvalidTxException() {
    }
}
