/*
 * Hostname verifier that returns the platform default verifier's verdict for each hostname and
 * logs the host only when that verdict is true.
 */
package com.galnolia.cantonlife.net;

import com.galnolia.cantonlife.util.LogUtils;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class NullHostNameVerifier implements HostnameVerifier {




    @Override
    public boolean verify(String hostname, SSLSession session) {
        // Delegate to the platform verifier instead of accepting every host
        boolean verified = HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        if (verified) {
            // Logged at error level under the tag RestUtilImpl, even though this path is the
            // successful one.
            LogUtils.e("RestUtilImpl", "Approving certificate for " + hostname);
        }
        return verified;
    }
}
