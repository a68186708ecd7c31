/*
 * Supplies one shared TLS socket factory for HttpsURLConnection and OkHttp, built on an SSLContext
 * whose only trust manager is this class. Each certificate check is delegated to the platform's
 * default X509TrustManager. That manager is looked up once from TrustManagerFactory and cached.
 * trustManagers and socketFactory are filled lazily on first use and reused after that.
 */
package ru.quavinia.android.utils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

/**
 * Shared TLS socket factory; certificates are checked against the platform trust store.
 */
public class HttpsTrustManager implements X509TrustManager {

    /**
     * A single shared zero-length array returned by getAcceptedIssuers.
     */
    private static final X509Certificate[] EMPTY_CERTIFICATES = new X509Certificate[0];
    private static TrustManager[] trustManagers;
    private static SSLSocketFactory socketFactory;
    private static X509TrustManager platformTrustManager;

    /**
     * Installs the shared factory as the process-wide default for HttpsURLConnection; if the TLS
     * context cannot be created, the error is printed and the previous default stays in place.
     */
    public static void trustAllHosts() {
        try {
            HttpsURLConnection.setDefaultSSLSocketFactory(createSocketFactory());
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public static void configureClient(OkHttpClient.Builder builderCl) {
        try {
            // Java evaluates arguments left to right, so createSocketFactory has already filled
            // trustManagers before index 0 is read. OkHttp therefore gets the same manager the
            // factory was built with.
            builderCl.sslSocketFactory(createSocketFactory(), (X509TrustManager) trustManagers[0]);
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    private static SSLSocketFactory createSocketFactory() throws NoSuchAlgorithmException, KeyManagementException {
        if (socketFactory == null) {
            if (trustManagers == null) {
                trustManagers = new TrustManager[]{new HttpsTrustManager()};
            }
            // The context is created and initialised only while socketFactory is null, and later
            // calls return the cached factory.
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, trustManagers, new SecureRandom());
            socketFactory = context.getSocketFactory();
        }
        return socketFactory;
    }

    /**
     * Synchronized so that concurrent checks share one lookup. A factory or key store failure is
     * wrapped as CertificateException, which makes the certificate check fail.
     */
    private static synchronized X509TrustManager getPlatformTrustManager() throws CertificateException {
        if (platformTrustManager == null) {
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory use the system's default trusted certificates.
                factory.init((KeyStore) null);
                for (TrustManager manager : factory.getTrustManagers()) {
                    if (manager instanceof X509TrustManager) {
                        platformTrustManager = (X509TrustManager) manager;
                        break;
                    }
                }
            } catch (NoSuchAlgorithmException | KeyStoreException e) {
                throw new CertificateException(e);
            }
            // If no X509 manager is found, the field stays null, so each later check repeats the
            // lookup and throws again, and the chain is rejected.
            if (platformTrustManager == null) {
                throw new CertificateException("No X509TrustManager available");
            }
        }
        return platformTrustManager;
    }

    @Override
    public void checkClientTrusted(final X509Certificate[] chain,
                                   final String authType) throws CertificateException {
        getPlatformTrustManager().checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(final X509Certificate[] chain,
                                   final String authType) throws CertificateException {
        getPlatformTrustManager().checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return EMPTY_CERTIFICATES;
    }


}
