package ru.cymebex.usc.api;

/**
 * Thrown when a request to the device fails; the cause holds the underlying I/O error.
 */
public class APIException extends Exception {
    public APIException(String message, Throwable cause) {
        super(message, cause);
    }
}
