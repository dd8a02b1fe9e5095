/*
 * Opens HTTP(S) connections for uploads. Each connection has caching turned off and a JSON content
 * type, and HTTPS connections also get a TLS socket factory built from one X509 trust manager.
 * getTrustManager first tries a JKS keystore file and, if that yields nothing, falls back to the
 * platform's default trust store.
 */
package com.netease.eventstatis.net;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class ConnectionUtils {

    /**
     * Throws so the class cannot be instantiated, not even through reflection.
     */
    private ConnectionUtils(){
        throw new AssertionError("it should not be instantiation");
    }

    public static HttpURLConnection openConnection(String url) throws IOException, NoSuchAlgorithmException, KeyManagementException {

        HttpURLConnection urlConnection = null;
        if(url != null){
            urlConnection = (HttpURLConnection)new URL(url).openConnection();
            urlConnection.setUseCaches(false);
            urlConnection.addRequestProperty("Content-type", "application/json;charset=utf-8");
            if(url.startsWith("https://")){
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null,new TrustManager[]{getTrustManager()},null);
                ((HttpsURLConnection)urlConnection).setSSLSocketFactory(sslContext.getSocketFactory());
            }
        }


        return urlConnection;
    }

    /**
     * Any failure while reading the keystore, such as a missing file or an unknown provider, is
     * printed and leaves trustManager null, which triggers the default-store fallback below. The
     * stream is closed in finally whether or not loading succeeded.
     */
    private static X509TrustManager getTrustManager(){
        InputStream in = null;
        X509TrustManager trustManager = null;
        try {

            in = new FileInputStream("trustedCerts");
            KeyStore ks = KeyStore.getInstance("JKS");
            ks.load(in, "passphrase".toCharArray());
            TrustManagerFactory  tmFactory = TrustManagerFactory.getInstance("SunX509", "SunJSSE");
            tmFactory.init(ks);
            TrustManager trustManagers[] = tmFactory.getTrustManagers();
            for (TrustManager tm : trustManagers) {
                if (tm instanceof X509TrustManager) {
                    trustManager = (X509TrustManager)tm;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // fall back to the platform's default trust manager
        if(trustManager == null){
            try {
                TrustManagerFactory  tmFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory use the system's installed trusted
                // certificates.
                tmFactory.init((KeyStore)null);
                for (TrustManager tm : tmFactory.getTrustManagers())
                    if (tm instanceof X509TrustManager)
                        return (X509TrustManager)tm;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return trustManager;
    }
}
