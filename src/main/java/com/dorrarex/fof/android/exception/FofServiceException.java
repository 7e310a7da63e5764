package com.dorrarex.fof.android.exception;

/**
 * An error the service answered with: its type and message.
 */
public class FofServiceException extends Exception {

    public FofServiceException(String type, String message) {
        super(type + ": " + message);
    }
}
