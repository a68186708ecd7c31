/* Stand-in for OpenIAB's IabException (org.onepf.oms.appstore.googleUtils), not served by any
 * registry: a failed synchronous billing call, with its result as the message. */
package org.onepf.oms.appstore.googleUtils;

public class IabException extends Exception {

    /**
     * Unlike OpenIAB's, no getResult() here.
     */
    public IabException(IabResult result) {
        super(result.toString());
    }
}
