/*
 * Chosen by CometTestCase's @Config, so the server starts with HTTPS as well as its usual
 * listener.
 */
package ru.quavinia.android.testing;

/** The stand-in application whose server also listens on HTTPS with its self-signed certificate. */
public class StandInHttpsApplication extends StandInApplication {

    @Override
    protected boolean withHttps() {
        return true;
    }
}
