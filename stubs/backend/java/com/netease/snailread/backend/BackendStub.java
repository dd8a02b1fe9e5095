package com.netease.snailread.backend;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLSocket;

/**
 * Stand-in for the app's servers (api.example, the login, crash-report, statistics, update and
 * content hosts, and the other hosts the code names): a small HTTP proxy on a free loopback port.
 * The JVM's proxy properties (http.proxyHost/Port, https.proxyHost/Port) point the app's OkHttp
 * and HttpURLConnection requests at it; https requests arrive as CONNECT tunnels, which it answers
 * with its own certificate (trusted through {@link Tls}). Every request is routed by host and path
 * to {@link Routes}, which answers from the in-memory {@link Store}. No request leaves the machine.
 *
 * <pre>
 *   BackendStub stub = BackendStub.start();   // port 0 = a free port; sets the proxy properties
 *   ...                                       // stub.store(), stub.getPort()
 *   stub.stop();                              // clears the properties again
 * </pre>
 * Alone: {@code java -cp <test classes>:<deps> com.netease.snailread.backend.BackendStub [port]}.
 */
public final class BackendStub {
    private static BackendStub running;

    private final Store store;
    private final Routes routes;
    private final ServerSocket server;
    private final ExecutorService pool;
    private final Tls tls;
    private final Map<String, String> savedProperties = new LinkedHashMap<>();
    private volatile boolean stopped;
    private boolean proxySet;
    /** Connections being served: closed on stop, so that no client keeps talking to a stopped stand-in. */
    private final java.util.Set<Socket> open = java.util.concurrent.ConcurrentHashMap.newKeySet();

    private BackendStub(int port) throws IOException {
        store = Store.seeded();
        routes = new Routes(store);
        tls = Tls.load();
        server = bind(port);
        final AtomicInteger count = new AtomicInteger();
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stub-" + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        });
        pool.execute(this::acceptLoop);
    }

    /**
     * Port 0 takes the port the last stand-in of this JVM had when it is free again (an engine
     * that read the proxy setting once keeps working across tests), else the first free port from
     * one between 20000 and 20900 that the process id picks: below the ports the system hands out
     * to outgoing connections, so that none of the app's own connections can hold the port between
     * two tests, and apart from other test JVMs', so that a JVM starting up does not take the port
     * that another JVM's stand-in has left free between two tests.
     */
    private static ServerSocket bind(int port) throws IOException {
        ServerSocket s = null;
        String last = System.getProperty("backend.stub.port");
        for (int p = last != null ? Integer.parseInt(last) : 20000 + (int) (ProcessHandle.current().pid() % 900); port == 0 && s == null && p < 21000; p++) {
            try {
                s = bindTo(p);
            } catch (IOException e) {
                // taken: the next one
            }
        }
        if (s == null) {
            s = bindTo(port);
        }
        System.setProperty("backend.stub.port", String.valueOf(s.getLocalPort()));
        return s;
    }

    private static ServerSocket bindTo(int port) throws IOException {
        ServerSocket s = new ServerSocket();
        s.setReuseAddress(true);
        try {
            s.bind(new java.net.InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        } catch (IOException e) {
            s.close();
            throw e;
        }
        return s;
    }

    /** Starts on a free loopback port and points the JVM's proxy settings at it. */
    public static synchronized BackendStub start() {
        return start(0, true);
    }

    /**
     * Starts a stand-in on the given port (0 = a free one). With setProxy, the JVM's proxy
     * properties and the TLS trust point at it until {@link #stop()}. A stand-in already running
     * in this class loader is stopped first.
     */
    public static synchronized BackendStub start(int port, boolean setProxy) {
        if (running != null) {
            running.stop();
        }
        try {
            BackendStub stub = new BackendStub(port);
            if (setProxy) {
                stub.installProxy();
            }
            running = stub;
            return stub;
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in could not start", e);
        }
    }

    /** The stand-in started last in this class loader, or null. */
    public static synchronized BackendStub running() {
        return running;
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public String getHost() {
        return "127.0.0.1";
    }

    public Store store() {
        return store;
    }

    public synchronized void stop() {
        if (stopped) {
            return;
        }
        stopped = true;
        try {
            server.close();
        } catch (IOException e) {
            // closing anyway
        }
        pool.shutdownNow();
        for (Socket s : open) {
            try {
                s.close();
            } catch (IOException e) {
                // closing anyway
            }
        }
        if (proxySet) {
            for (Map.Entry<String, String> e : savedProperties.entrySet()) {
                if (e.getValue() == null) {
                    System.clearProperty(e.getKey());
                } else {
                    System.setProperty(e.getKey(), e.getValue());
                }
            }
            tls.uninstall();
            proxySet = false;
        }
        synchronized (BackendStub.class) {
            if (running == this) {
                running = null;
            }
        }
    }

    private void installProxy() {
        String port = String.valueOf(getPort());
        setProperty("http.proxyHost", getHost());
        setProperty("http.proxyPort", port);
        setProperty("https.proxyHost", getHost());
        setProperty("https.proxyPort", port);
        // requests to the loopback itself (a test's own servers) still go direct
        setProperty("http.nonProxyHosts", "localhost|127.*|[::1]");
        tls.install(savedProperties);
        proxySet = true;
    }

    private void setProperty(String key, String value) {
        if (!savedProperties.containsKey(key)) {
            savedProperties.put(key, System.getProperty(key));
        }
        System.setProperty(key, value);
    }

    private void acceptLoop() {
        while (!stopped) {
            try {
                final Socket s = server.accept();
                pool.execute(() -> serve(s));
            } catch (IOException e) {
                if (stopped) {
                    return;
                }
            } catch (java.util.concurrent.RejectedExecutionException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        open.add(socket);
        try {
            socket.setSoTimeout(60_000);
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            String first = readLine(in);
            if (first == null) {
                return;
            }
            String[] parts = first.split(" ");
            if (parts.length >= 2 && parts[0].equalsIgnoreCase("CONNECT")) {
                readHeaders(in);
                String hostPort = parts[1];
                String host = hostPort.contains(":") ? hostPort.substring(0, hostPort.lastIndexOf(':')) : hostPort;
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                SSLSocket ssl = tls.wrap(socket, in);
                ssl.startHandshake();
                InputStream sin = new BufferedInputStream(ssl.getInputStream());
                OutputStream sout = ssl.getOutputStream();
                String line;
                while (!stopped && (line = readLine(sin)) != null) {
                    if (stopped || !handle(line, sin, sout, "https", host)) {
                        break;
                    }
                }
                ssl.close();
            } else {
                String line = first;
                while (!stopped && line != null) {
                    if (!handle(line, in, out, "http", null)) {
                        break;
                    }
                    line = readLine(in);
                }
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            open.remove(socket);
            try {
                socket.close();
            } catch (IOException e) {
                // closed
            }
        }
    }

    /** Serves one request; returns whether the connection stays open. */
    private boolean handle(String requestLine, InputStream in, OutputStream out, String scheme, String tunnelHost) throws IOException {
        if (requestLine.isEmpty()) {
            return true;
        }
        String[] parts = requestLine.split(" ");
        if (parts.length < 2) {
            return false;
        }
        String method = parts[0];
        String target = parts[1];
        Map<String, String> headers = readHeaders(in);
        String host = tunnelHost;
        if (target.startsWith("http://") || target.startsWith("https://")) {
            int schemeEnd = target.indexOf("://");
            scheme = target.substring(0, schemeEnd);
            int pathStart = target.indexOf('/', schemeEnd + 3);
            host = pathStart < 0 ? target.substring(schemeEnd + 3) : target.substring(schemeEnd + 3, pathStart);
            target = pathStart < 0 ? "/" : target.substring(pathStart);
        }
        if (host == null) {
            host = headerValue(headers, "host");
        }
        if (host != null && host.contains(":") && !host.startsWith("[")) {
            host = host.substring(0, host.indexOf(':'));
        }
        byte[] body = unzip(readBody(in, headers), headerValue(headers, "content-encoding"));
        Exchange ex = new Exchange(method, scheme, host, target, headers, body);
        try {
            // one request at a time: the store's records are plain JSON objects
            synchronized (store) {
                routes.handle(ex);
            }
        } catch (Exception e) {
            ex.status(500);
            ex.json("{\"code\":500,\"msg\":\"" + String.valueOf(e).replace("\"", "'") + "\"}");
            store.log("errors", ex.describe());
        }
        boolean close = "close".equalsIgnoreCase(headerValue(headers, "connection"));
        byte[] data = method.equalsIgnoreCase("HEAD") ? new byte[0] : ex.answer;
        StringBuilder sb = new StringBuilder();
        sb.append("HTTP/1.1 ").append(ex.status).append(' ').append(reason(ex.status)).append("\r\n");
        sb.append("Content-Type: ").append(ex.contentType).append("\r\n");
        sb.append("Content-Length: ").append(ex.answer.length).append("\r\n");
        for (Map.Entry<String, String> h : ex.answerHeaders.entrySet()) {
            sb.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
        }
        sb.append("Connection: ").append(close ? "close" : "keep-alive").append("\r\n\r\n");
        out.write(sb.toString().getBytes(StandardCharsets.ISO_8859_1));
        out.write(data);
        out.flush();
        return !close;
    }

    private static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 206: return "Partial Content";
            case 400: return "Bad Request";
            case 404: return "Not Found";
            case 500: return "Internal Server Error";
            default: return "Status";
        }
    }

    private static String headerValue(Map<String, String> headers, String name) {
        for (Map.Entry<String, String> e : headers.entrySet()) {
            if (e.getKey().equalsIgnoreCase(name)) {
                return e.getValue();
            }
        }
        return null;
    }

    private static Map<String, String> readHeaders(InputStream in) throws IOException {
        Map<String, String> headers = new LinkedHashMap<>();
        String line;
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            int c = line.indexOf(':');
            if (c > 0) {
                headers.put(line.substring(0, c).trim(), line.substring(c + 1).trim());
            }
        }
        return headers;
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        String te = headerValue(headers, "transfer-encoding");
        if (te != null && te.toLowerCase(Locale.ROOT).contains("chunked")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            while (true) {
                String sizeLine = readLine(in);
                if (sizeLine == null) {
                    break;
                }
                int semi = sizeLine.indexOf(';');
                int size = Integer.parseInt((semi < 0 ? sizeLine : sizeLine.substring(0, semi)).trim(), 16);
                if (size == 0) {
                    readHeaders(in); // trailers
                    break;
                }
                out.write(readN(in, size));
                readLine(in);
            }
            return out.toByteArray();
        }
        String cl = headerValue(headers, "content-length");
        if (cl != null) {
            int n = Integer.parseInt(cl.trim());
            return readN(in, n);
        }
        return new byte[0];
    }

    /** A body sent gzip- or deflate-compressed, as sent; unreadable data stays as it came. */
    private static byte[] unzip(byte[] body, String encoding) {
        if (encoding == null || body.length == 0) {
            return body;
        }
        try {
            if (encoding.toLowerCase(Locale.ROOT).contains("gzip")) {
                return Exchange.readAll(new java.util.zip.GZIPInputStream(new java.io.ByteArrayInputStream(body)));
            }
            if (encoding.toLowerCase(Locale.ROOT).contains("deflate")) {
                return Exchange.readAll(new java.util.zip.InflaterInputStream(new java.io.ByteArrayInputStream(body)));
            }
        } catch (IOException e) {
            // not compressed after all
        }
        return body;
    }

    private static byte[] readN(InputStream in, int n) throws IOException {
        byte[] data = new byte[n];
        int off = 0;
        while (off < n) {
            int r = in.read(data, off, n - off);
            if (r < 0) {
                throw new SocketException("body cut short");
            }
            off += r;
        }
        return data;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        boolean any = false;
        while ((c = in.read()) >= 0) {
            any = true;
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        if (!any) {
            return null;
        }
        return new String(line.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Runs the stand-in alone until killed. The optional argument is the port (default 0, a free
     * one). Point a JVM at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT
     * -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=PORT and trust its certificate
     * (stubs/backend/data/backend.p12, password "backend") with -Djavax.net.ssl.trustStore.
     */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        BackendStub stub = start(port, false);
        System.out.println("backend stand-in on 127.0.0.1:" + stub.getPort());
        System.out.println("use: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + stub.getPort()
                + " -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=" + stub.getPort()
                + " -Djavax.net.ssl.trustStore=" + stub.tls.trustStorePath()
                + " -Djavax.net.ssl.trustStorePassword=backend -Djavax.net.ssl.trustStoreType=PKCS12");
        Thread.currentThread().join();
    }
}
