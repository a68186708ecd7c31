/*
 * Carries the server's error code and message alongside DataDroid's CustomRequestException, whose
 * message is set to the same text, plus an optional map of per-field errors.
 */
package ru.quavinia.android.exceptions;

import com.foxykeep.datadroid.exception.CustomRequestException;

import java.util.Map;

/**
 * An error answered by the server (or found in its answer): code, message and the optional
 * per-field errors of the envelope's "data" object.
 */
public class APIException extends CustomRequestException {

    private final int errorCode;
    private final String errorMessage;
    /**
     * Null when the two-argument constructor is used, and stored as given, so callers must check
     * for null before reading it.
     */
    private final Map<String, String> errors;

    public APIException(int errorCode, String errorMessage) {
        this(errorCode, errorMessage, null);
    }

    public APIException(int errorCode, String errorMessage, Map<String, String> errors) {
        super(errorMessage);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errors = errors;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public Map<String, String> getErrors() {
        return errors;
    }
}
