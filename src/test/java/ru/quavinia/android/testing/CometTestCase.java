/*
 * Adds realtime-poll setup to AppTestCase. Before each test the Realplexer singleton is stopped
 * and cleared, and the process-wide HTTPS socket factory is replaced by one trusting only the
 * server's certificate; after each test the poller is cleared again and the earlier factory is put
 * back. member acts on the server directly through its /1/ query endpoint as another signed-in
 * account, without touching the app's session.
 */
package ru.quavinia.android.testing;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.Before;
import org.robolectric.annotation.Config;

import ru.quavinia.android.comet.Realplexer;

/**
 * Tests of what arrives through the realtime poll (always https): the device trusts the
 * stand-in's certificate, as one with that certificate installed would; the app process starts
 * without a poller (one left by an earlier test is stopped and forgotten); other members act from
 * their own devices.
 */
@Config(application = StandInHttpsApplication.class)
public abstract class CometTestCase extends AppTestCase {

    /**
     * The process-wide default factory from before the test, put back afterwards so later tests
     * get the usual trust.
     */
    private SSLSocketFactory deviceDefault;

    @Before
    public void trustTheStandInAndStartWithoutPoller() throws Exception {
        // Done first, so no poller left by an earlier test keeps running against the old server.
        dropPoller();
        KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
        // load(null, null) creates an empty store, so the server certificate is the only trusted
        // entry.
        store.load(null, null);
        store.setCertificateEntry("stand-in", server().certificate());
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(store);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, trust.getTrustManagers(), null);
        deviceDefault = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
    }

    @After
    public void stopPoller() throws Exception {
        dropPoller();
        HttpsURLConnection.setDefaultSSLSocketFactory(deviceDefault);
    }

    private static void dropPoller() throws Exception {
        Field instance = Realplexer.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // forceStop runs before the field is cleared, so the old instance is stopped as well as
        // forgotten.
        if (instance.get(null) != null) ((Realplexer) instance.get(null)).forceStop();
        instance.set(null, null);
    }

    /** Another member, signed in on their own device, calls method:action with these JSON params. */
    protected String member(String login, String method, String action, String params) throws IOException {
        // One query that signs in with the shared password and then runs the action; login, method
        // and action are pasted in unescaped, and params must already be JSON text.
        String query = "{\"in\":{\"method\":\"login\",\"params\":{\"login\":\"" + login + "\",\"password\":\"password\"}},"
                + "\"do\":{\"method\":\"" + method + "\",\"action\":\"" + action + "\",\"params\":" + params + "}}";
        try (InputStream in = new URL(server().baseUrl() + "/1/?query=" + URLEncoder.encode(query, "UTF-8")).openStream();
             Scanner s = new Scanner(in, "UTF-8")) {
            // The \A delimiter makes the whole response one token; an empty body throws
            // NoSuchElementException.
            return s.useDelimiter("\\A").next();
        }
    }
}
