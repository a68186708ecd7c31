/* Stand-in for DataDroid's ConnectionException (com.foxykeep.datadroid), not served by any registry: a failed HTTP exchange, with the HTTP status code when the server answered (-1 otherwise); reported as RequestListener.onRequestConnectionError. */
package com.foxykeep.datadroid.exception;

public final class ConnectionException extends Exception {

    private final int mStatusCode;

    public ConnectionException() {
        mStatusCode = -1;
    }

    public ConnectionException(String detailMessage) {
        super(detailMessage);
        mStatusCode = -1;
    }

    public ConnectionException(String detailMessage, int statusCode) {
        super(detailMessage);
        mStatusCode = statusCode;
    }

    public ConnectionException(Throwable throwable) {
        super(throwable);
        mStatusCode = -1;
    }

    public ConnectionException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
        mStatusCode = -1;
    }

    public int getStatusCode() {
        return mStatusCode;
    }
}
