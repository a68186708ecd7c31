/* Stand-in for DataDroid's DataException (com.foxykeep.datadroid), not served by any registry: a response that could not be parsed; reported as RequestListener.onRequestDataError. */
package com.foxykeep.datadroid.exception;

public final class DataException extends Exception {

    public DataException() {
    }

    public DataException(String detailMessage) {
        super(detailMessage);
    }

    public DataException(Throwable throwable) {
        super(throwable);
    }

    public DataException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
