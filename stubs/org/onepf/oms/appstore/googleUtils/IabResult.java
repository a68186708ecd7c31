/* Stand-in for OpenIAB's IabResult (org.onepf.oms.appstore.googleUtils), not served by any
 * registry: a billing response code (IabHelper's constants) with a message. */
package org.onepf.oms.appstore.googleUtils;

public class IabResult {

    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        // Kept as given; OpenIAB appends the response's description.
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response: " + response + ")";
    }
}
