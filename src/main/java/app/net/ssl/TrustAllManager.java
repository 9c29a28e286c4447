/*
 * Implements X509TrustManager by delegating both checks to the platform's default trust manager,
 * so a chain passes only if the platform accepts it. trustAll creates the shared single-element
 * trustManagers array once. On every call it initialises a new TLS SSLContext with that array and
 * installs its socket factory as HttpsURLConnection's default.
 */
package app.net.ssl;

import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class TrustAllManager implements X509TrustManager {
    /**
     * An empty array, so no acceptable issuers are advertised.
     */
    public static final X509Certificate[] acceptedIssuers = new X509Certificate[]{};
    public static TrustManager[] trustManagers;

    public static void trustAll() {
        // The array is created lazily, and the same instance is reused on later calls.
        if (trustManagers == null) {
            trustManagers = new TrustManager[]{new TrustAllManager()};
        }

        SSLContext sslContext = null;
        try {
            sslContext = SSLContext.getInstance("TLS");

            sslContext.init(null, trustManagers, new SecureRandom());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }

        HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
    }

    // Chains are checked against the platform's default trust store
    private static X509TrustManager platformTrustManager() throws CertificateException {
        // A new factory is built on every check, and the first X509TrustManager it returns is
        // used. Security errors are wrapped so callers see the interface's CertificateException.
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new CertificateException(e);
        }
        // If the platform offers no X509 manager, the check fails by throwing rather than
        // accepting.
        throw new CertificateException("No default X509TrustManager");
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        platformTrustManager().checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        platformTrustManager().checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return acceptedIssuers;
    }
}
