package com.netease.snailread.backend;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.ManagerFactoryParameters;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.TrustManagerFactorySpi;
import javax.net.ssl.X509TrustManager;

/**
 * Stand-in for the app's servers, TLS side: the stand-in's own certificate
 * (stubs/backend/data/backend.p12, made by make-cert.sh, one self-signed certificate naming every
 * host the app calls) answers the https tunnels, and while the stand-in runs the JVM trusts it:
 * javax.net.ssl.trustStore (for the JDK's default trust manager, which OkHttp builds its own from),
 * the default SSLContext and HttpsURLConnection's default factory, and a trust-manager algorithm
 * set as ssl.TrustManagerFactory.algorithm (so that a JSSE provider put first, like Robolectric's
 * Conscrypt, still trusts it).
 */
final class Tls {
    static final String PASSWORD = "backend";
    private static final String ALGORITHM = "BackendStubPKIX";

    private final KeyStore keyStore;
    private final X509Certificate certificate;
    private final SSLSocketFactory serverFactory;
    private File trustStoreFile;

    private SSLContext savedDefault;
    private SSLSocketFactory savedHttpsFactory;
    private String savedAlgorithm;
    private Provider provider;

    private Tls(KeyStore keyStore) throws Exception {
        this.keyStore = keyStore;
        this.certificate = (X509Certificate) keyStore.getCertificate("backend");
        // The JVM's first TLS provider serves both sides: under Robolectric that is Conscrypt, and
        // the JDK's own TLS classes must then stay untouched (they fail to start behind it).
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASSWORD.toCharArray());
        SSLContext server = SSLContext.getInstance("TLS");
        server.init(kmf.getKeyManagers(), null, null);
        serverFactory = server.getSocketFactory();
    }

    static Tls load() throws IOException {
        try {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = open()) {
                ks.load(in, PASSWORD.toCharArray());
            }
            return new Tls(ks);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("stand-in certificate", e);
        }
    }

    private static InputStream open() throws IOException {
        InputStream in = Tls.class.getClassLoader().getResourceAsStream("backend/backend.p12");
        if (in != null) {
            return in;
        }
        File f = new File("stubs/backend/data/backend.p12");
        if (!f.exists()) {
            f = new File(System.getProperty("backend.data", "stubs/backend/data"), "backend.p12");
        }
        return new FileInputStream(f);
    }

    /** Server side of a CONNECT tunnel. */
    SSLSocket wrap(Socket socket, InputStream consumed) throws IOException {
        SSLSocket ssl = (SSLSocket) serverFactory.createSocket(socket, socket.getInetAddress().getHostAddress(), socket.getPort(), true);
        ssl.setUseClientMode(false);
        return ssl;
    }

    X509Certificate certificate() {
        return certificate;
    }

    /** A PKCS12 trust store (password "backend") holding only the stand-in's certificate. */
    synchronized String trustStorePath() {
        if (trustStoreFile == null) {
            try {
                KeyStore ts = KeyStore.getInstance("PKCS12");
                ts.load(null, null);
                ts.setCertificateEntry("backend", certificate);
                File f = File.createTempFile("backend-trust", ".p12");
                f.deleteOnExit();
                try (FileOutputStream out = new FileOutputStream(f)) {
                    ts.store(out, PASSWORD.toCharArray());
                }
                trustStoreFile = f;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return trustStoreFile.getAbsolutePath();
    }

    /** A trust manager that trusts the stand-in's certificate and, besides, what the JDK trusts. */
    X509TrustManager trustManager() {
        return new StubTrustManager(certificate);
    }

    /** What the JVM trusts besides; made only when a certificate that is not the stand-in's comes. */
    static X509TrustManager systemTrustManager() {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
            tmf.init((KeyStore) null);
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
        } catch (Exception e) {
            // only the stand-in is trusted then
        }
        return null;
    }

    void install(Map<String, String> saved) {
        String path = trustStorePath();
        put(saved, "javax.net.ssl.trustStore", path);
        put(saved, "javax.net.ssl.trustStorePassword", PASSWORD);
        put(saved, "javax.net.ssl.trustStoreType", "PKCS12");
        try {
            X509TrustManager tm = trustManager();
            SSLContext client = SSLContext.getInstance("TLS");
            client.init(null, new TrustManager[]{tm}, null);
            savedDefault = SSLContext.getDefault();
            savedHttpsFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
            SSLContext.setDefault(client);
            HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());

            provider = new StubProvider(this);
            Security.removeProvider(provider.getName());
            Security.addProvider(provider);
            savedAlgorithm = Security.getProperty("ssl.TrustManagerFactory.algorithm");
            Security.setProperty("ssl.TrustManagerFactory.algorithm", ALGORITHM);
        } catch (Exception e) {
            throw new IllegalStateException("trust for the stand-in", e);
        }
    }

    void uninstall() {
        try {
            if (savedDefault != null) {
                SSLContext.setDefault(savedDefault);
            }
            if (savedHttpsFactory != null) {
                HttpsURLConnection.setDefaultSSLSocketFactory(savedHttpsFactory);
            }
            if (provider != null) {
                Security.setProperty("ssl.TrustManagerFactory.algorithm", savedAlgorithm == null ? "PKIX" : savedAlgorithm);
                Security.removeProvider(provider.getName());
            }
        } catch (Exception e) {
            // leave as it is
        }
    }

    private static void put(Map<String, String> saved, String key, String value) {
        if (!saved.containsKey(key)) {
            saved.put(key, System.getProperty(key));
        }
        System.setProperty(key, value);
    }

    static final class StubTrustManager implements X509TrustManager {
        private final X509Certificate own;
        private X509TrustManager system;
        private boolean systemLoaded;

        StubTrustManager(X509Certificate own) {
            this.own = own;
        }

        private synchronized X509TrustManager system() {
            if (!systemLoaded) {
                systemLoaded = true;
                system = systemTrustManager();
            }
            return system;
        }

        private boolean isOwn(X509Certificate[] chain) {
            return chain != null && chain.length > 0 && chain[0].equals(own);
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            if (isOwn(chain)) {
                return;
            }
            if (system() == null) {
                throw new CertificateException("not the stand-in's certificate");
            }
            system().checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            if (isOwn(chain)) {
                own.checkValidity();
                return;
            }
            if (system() == null) {
                throw new CertificateException("not the stand-in's certificate");
            }
            system().checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[]{own};
        }
    }

    /** Offers the trust manager above as TrustManagerFactory algorithm "BackendStubPKIX". */
    static final class StubProvider extends Provider {
        static Tls current;

        StubProvider(Tls tls) {
            super("BackendStubTrust", "1.0", "trusts the back-end stand-in's certificate");
            current = tls;
            put("TrustManagerFactory." + ALGORITHM, StubTrustFactory.class.getName());
        }
    }

    public static final class StubTrustFactory extends TrustManagerFactorySpi {
        public StubTrustFactory() {
        }

        @Override
        protected void engineInit(KeyStore ks) {
        }

        @Override
        protected void engineInit(ManagerFactoryParameters spec) {
        }

        @Override
        protected TrustManager[] engineGetTrustManagers() {
            Tls tls = StubProvider.current;
            return new TrustManager[]{tls.trustManager()};
        }
    }
}
