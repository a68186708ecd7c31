/* Stand-in for DataDroid's CustomRequestException (com.foxykeep.datadroid), not served by any registry: base of the app's own request errors, handed to RequestService.onCustomRequestException. */
package com.foxykeep.datadroid.exception;

public abstract class CustomRequestException extends Exception {

    public CustomRequestException() {
    }

    public CustomRequestException(String detailMessage) {
        super(detailMessage);
    }

    public CustomRequestException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
