/*
 * Checked exception for failures while loading data, with the four usual Exception constructors
 * for a message, a cause or both.
 */
package com.dorrarex.fof.android.exception;

public class LoadDataException extends Exception {

    public LoadDataException() {
    }

    public LoadDataException(String detailMessage) {
        super(detailMessage);
    }

    public LoadDataException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public LoadDataException(Throwable throwable) {
        super(throwable);
    }
}
