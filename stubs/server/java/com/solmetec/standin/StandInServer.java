// Stand-in for the app's backend, which can't be had: the HTTP proxy on 127.0.0.1 that the app reaches it through.
package com.solmetec.standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * An HTTP proxy on 127.0.0.1 that is the app's backend. It answers {@code CONNECT host:443} with
 * 200 and then speaks TLS on that socket with a certificate for the app's hosts, serving
 * HTTP/1.1 inside the tunnel; it also answers plain proxied {@code GET http://host/path}. Every
 * request goes to {@link Backend}, which routes it by host and path.
 */
public final class StandInServer {
    private static final String STORE_PASSWORD = "standin";
    private static final String STORE_NAME = "standin-backend-v2.p12";
    /**
     * The hosts the certificate is for: the app's API hosts, its absolute upload/danmaku URLs and
     * the two API hosts its dev screen offers.
     */
    private static final String[] CERT_NAMES = {
        "*.comicapp.example", "comicapp.example", "*.service.example", "*.cdn.example",
        "*.comics.example", "member.example", "comment.example", "static.example", "images.example",
        "api.mirror-host.example", "api.primary-host.example",
    };
    private static final int IDLE_MILLIS = 15_000;
    private static final int MAX_HEAD = 64 * 1024;
    private static final int MAX_BODY = 16 * 1024 * 1024;

    private final ServerSocket serverSocket;
    private final ThreadPoolExecutor pool;
    private final Set<Socket> sockets = ConcurrentHashMap.newKeySet();
    private final Backend backend;
    private final File keyStore;
    private final SSLSocketFactory tls;
    private final Thread acceptor;
    private volatile boolean stopped;

    private StandInServer(int port, File keyStoreDir) throws IOException {
        this.backend = Backend.load();
        this.keyStore = ensureKeyStore(keyStoreDir);
        this.tls = serverContext(keyStore).getSocketFactory();
        this.serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        this.pool = new ThreadPoolExecutor(0, 64, 30, TimeUnit.SECONDS, new SynchronousQueue<>(), r -> {
            Thread t = new Thread(r, "standin-connection");
            t.setDaemon(true);
            return t;
        });
        this.acceptor = new Thread(this::acceptLoop, "standin-acceptor");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Starts on 127.0.0.1 at the given port (0 = any free port), keystore in java.io.tmpdir. */
    public static StandInServer start(int port) {
        return start(port, null);
    }

    /** Starts on 127.0.0.1; the certificate keystore is made in (or reused from) keyStoreDir. */
    public static StandInServer start(int port, File keyStoreDir) {
        try {
            return new StandInServer(port, keyStoreDir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    /** The data and rules, with the test-only hooks. */
    public Backend backend() {
        return backend;
    }

    /** The PKCS12 keystore (password "standin") holding the certificate; also the trust store. */
    public File keyStoreFile() {
        return keyStore;
    }

    /**
     * Points this JVM at the stand-in: the standard proxy properties go to 127.0.0.1:port (OkHttp
     * and HttpURLConnection read them through the default ProxySelector), http.nonProxyHosts is
     * cut down to the localhost exclusions (so no other entry can send an app host around the
     * proxy, while 127.0.0.1 stays direct), and the trust store becomes the stand-in's keystore.
     * Call it before the first TLS connection, as the JDK keeps its default SSL context once made.
     */
    public void useForThisJvm() {
        String port = String.valueOf(port());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port);
        System.setProperty("http.nonProxyHosts", "localhost|127.*|[::1]");
        System.setProperty("javax.net.ssl.trustStore", keyStore.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    /** Stops accepting, closes every open connection and ends the worker threads. */
    public void stop() {
        stopped = true;
        try {
            serverSocket.close();
        } catch (IOException ignored) {
            // closing anyway
        }
        for (Socket s : sockets) {
            closeQuietly(s);
        }
        pool.shutdownNow();
        try {
            pool.awaitTermination(2, TimeUnit.SECONDS);
            acceptor.join(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Starts on the port given (or any free port), prints the port on stdout and serves until killed. */
    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        StandInServer server = start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.err.println("stand-in backend on 127.0.0.1:" + server.port()
                + " (trust store " + server.keyStoreFile() + ", password " + STORE_PASSWORD + ")");
        System.out.println(server.port());
        System.out.flush();
        new java.util.concurrent.CountDownLatch(1).await();
    }

    private void acceptLoop() {
        while (!stopped) {
            Socket socket;
            try {
                socket = serverSocket.accept();
            } catch (IOException e) {
                if (stopped) {
                    return;
                }
                continue;
            }
            sockets.add(socket);
            try {
                pool.execute(() -> serve(socket));
            } catch (RejectedExecutionException e) {
                sockets.remove(socket);
                closeQuietly(socket);
            }
        }
    }

    /** One client connection: plain proxy requests, or a CONNECT followed by TLS requests. */
    private void serve(Socket raw) {
        Socket socket = raw;
        try {
            raw.setSoTimeout(IDLE_MILLIS);
            InputStream in = new BufferedInputStream(raw.getInputStream());
            OutputStream out = raw.getOutputStream();
            String tunnelHost = null;
            while (!stopped) {
                Head head = readHead(in);
                if (head == null) {
                    return;
                }
                // A CONNECT gets 200 at once for any host and port, and no connection to that host
                // is ever opened. The stub ends the TLS itself with its own certificate, where an
                // HTTP proxy would pass the tunnel's bytes on to the named host unread. Only the
                // first CONNECT on a connection is handled this way; a later one arrives inside
                // the tunnel and goes to Backend as an ordinary request.
                if (head.method.equals("CONNECT") && tunnelHost == null) {
                    tunnelHost = head.target.replaceFirst(":\\d+$", "");
                    out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                    byte[] early = new byte[in.available()];
                    int n = in.read(early, 0, early.length);
                    SSLSocket ssl = (SSLSocket) tls.createSocket(raw,
                            new ByteArrayInputStream(early, 0, Math.max(n, 0)), true);
                    ssl.setUseClientMode(false);
                    ssl.startHandshake();
                    socket = ssl;
                    sockets.add(ssl);
                    in = new BufferedInputStream(ssl.getInputStream());
                    out = ssl.getOutputStream();
                    continue;
                }
                byte[] body = readBody(in, out, head);
                String host = tunnelHost;
                String target = head.target;
                if (target.startsWith("http://") || target.startsWith("https://")) {
                    URI uri = URI.create(target);
                    host = uri.getHost();
                    target = uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
                } else if (host == null) {
                    host = head.headers.getOrDefault("host", "localhost").replaceFirst(":\\d+$", "");
                }
                if (target.isEmpty()) {
                    target = "/";
                }
                Reply reply = backend.handle(new Request(head.method, host, target, head.headers, body));
                boolean close = "close".equalsIgnoreCase(head.headers.get("connection"))
                        || "HTTP/1.0".equals(head.version);
                writeReply(out, reply, close, head.method.equals("HEAD"));
                if (close) {
                    return;
                }
            }
        } catch (SocketTimeoutException | SocketException e) {
            // idle or closed by the client
        } catch (IOException | RuntimeException e) {
            if (!stopped) {
                System.err.println("stand-in backend: connection failed: " + e);
            }
        } finally {
            sockets.remove(raw);
            sockets.remove(socket);
            closeQuietly(socket);
            closeQuietly(raw);
        }
    }

    private static final class Head {
        String method;
        String target;
        String version;
        final Map<String, String> headers = new LinkedHashMap<>();
    }

    private static Head readHead(InputStream in) throws IOException {
        String line = readLine(in);
        while (line != null && line.isEmpty()) {
            line = readLine(in); // tolerate stray CRLF between requests
        }
        if (line == null) {
            return null;
        }
        String[] parts = line.split(" ");
        if (parts.length < 3) {
            throw new IOException("bad request line: " + line);
        }
        Head head = new Head();
        head.method = parts[0].toUpperCase(Locale.ROOT);
        head.target = parts[1];
        head.version = parts[2];
        int total = line.length();
        for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
            total += h.length();
            if (total > MAX_HEAD) {
                throw new IOException("request head too large");
            }
            int colon = h.indexOf(':');
            if (colon > 0) {
                head.headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
            }
        }
        return head;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                line.write(c);
            }
            if (line.size() > MAX_HEAD) {
                throw new IOException("line too long");
            }
        }
        if (c == -1 && line.size() == 0) {
            return null;
        }
        return line.toString(StandardCharsets.UTF_8);
    }

    private static byte[] readBody(InputStream in, OutputStream out, Head head) throws IOException {
        if ("100-continue".equalsIgnoreCase(head.headers.get("expect"))) {
            out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
        }
        // Only a Transfer-Encoding of exactly "chunked" is decoded. A list such as "gzip, chunked"
        // falls through to the Content-Length branch, unlike HTTP/1.1, where chunked may come last
        // after other codings.
        if ("chunked".equalsIgnoreCase(head.headers.get("transfer-encoding"))) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            while (true) {
                String sizeLine = readLine(in);
                if (sizeLine == null) {
                    throw new IOException("truncated chunked body");
                }
                int size = Integer.parseInt(sizeLine.split(";")[0].trim(), 16);
                if (size == 0) {
                    for (String trailer = readLine(in); trailer != null && !trailer.isEmpty(); trailer = readLine(in)) {
                        // trailers are ignored
                    }
                    return body.toByteArray();
                }
                if (body.size() + size > MAX_BODY) {
                    throw new IOException("body too large");
                }
                body.write(in.readNBytes(size));
                readLine(in);
            }
        }
        int length = Integer.parseInt(head.headers.getOrDefault("content-length", "0").trim());
        if (length < 0 || length > MAX_BODY) {
            throw new IOException("bad content length " + length);
        }
        byte[] body = in.readNBytes(length);
        if (body.length < length) {
            throw new IOException("truncated body");
        }
        return body;
    }

    private static void writeReply(OutputStream out, Reply reply, boolean close, boolean headOnly) throws IOException {
        String reason = reply.status == 200 ? "OK" : reply.status == 404 ? "Not Found" : "Error";
        String head = "HTTP/1.1 " + reply.status + " " + reason + "\r\n"
                + "Content-Type: " + reply.contentType + "\r\n"
                + "Content-Length: " + reply.body.length + "\r\n"
                + "Cache-Control: no-cache\r\n"
                + "Connection: " + (close ? "close" : "keep-alive") + "\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        if (!headOnly) {
            out.write(reply.body);
        }
        out.flush();
    }

    /**
     * Makes the keystore with the JDK's keytool once; later starts (and other JVMs) reuse it while
     * it loads, so a test JVM and the start command trust the same certificate.
     */
    private static File ensureKeyStore(File dir) throws IOException {
        File folder = dir != null ? dir : new File(System.getProperty("java.io.tmpdir"));
        Files.createDirectories(folder.toPath());
        File file = new File(folder, STORE_NAME);
        if (file.isFile() && loads(file)) {
            return file;
        }
        File tmp = new File(folder, STORE_NAME + "." + ProcessHandle.current().pid() + ".tmp");
        Files.deleteIfExists(tmp.toPath());
        StringBuilder san = new StringBuilder("SAN=");
        for (int i = 0; i < CERT_NAMES.length; i++) {
            san.append(i == 0 ? "" : ",").append("dns:").append(CERT_NAMES[i]);
        }
        String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        ProcessBuilder pb = new ProcessBuilder(keytool, "-genkeypair", "-alias", "standin",
                "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=*.comicapp.example, OU=Stand-in backend, O=Stand-in",
                "-ext", san.toString(), "-ext", "BC=ca:true",
                "-storetype", "PKCS12", "-keystore", tmp.getPath(),
                "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD, "-noprompt");
        pb.redirectErrorStream(true);
        Process process = pb.start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (!process.waitFor(60, TimeUnit.SECONDS) || process.exitValue() != 0) {
                throw new IOException("keytool failed: " + output);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("interrupted while running keytool", e);
        }
        try {
            Files.move(tmp.toPath(), file.toPath());
        } catch (FileAlreadyExistsException e) {
            // another JVM made it meanwhile: use theirs if it loads, so both trust the same key
            if (loads(file)) {
                Files.deleteIfExists(tmp.toPath());
                return file;
            }
            Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    private static boolean loads(File file) {
        try (InputStream in = new FileInputStream(file)) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, STORE_PASSWORD.toCharArray());
            return ks.isKeyEntry("standin");
        } catch (Exception e) {
            return false;
        }
    }

    private static SSLContext serverContext(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, STORE_PASSWORD.toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, STORE_PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("cannot read the stand-in keystore " + file, e);
        }
    }

    private static void closeQuietly(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
            // already closed
        }
    }
}
