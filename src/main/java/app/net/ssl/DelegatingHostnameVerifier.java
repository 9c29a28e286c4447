/*
 * OkHttp hostname verifier built by RequestTask. It ignores the stored task and returns whatever
 * HttpsURLConnection's default verifier decides.
 */
package app.net.ssl;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class DelegatingHostnameVerifier implements HostnameVerifier {
    public final RequestTask task;

    public DelegatingHostnameVerifier(RequestTask task) {
        this.task = task;
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
