/*
 * Unchecked exception with the four usual RuntimeException constructors and no extra state.
 */
package com.privera.offbeat.exception;

public class OffbeatException extends RuntimeException {

    public OffbeatException() {
    }

    public OffbeatException(String message) {
        super(message);
    }

    public OffbeatException(String message, Throwable cause) {
        super(message, cause);
    }

    public OffbeatException(Throwable cause) {
        super(cause);
    }

}
