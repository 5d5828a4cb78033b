// Stand-in for the crash-report server https://www.crash-reports.example/epic-fail (not part of the engine "braza"):
// a local HTTPS proxy end point. A client whose https.proxyHost/https.proxyPort point here opens its CONNECT tunnel to
// this server, which then speaks TLS itself with a self-signed certificate for the report host (made at start with the
// JDK's keytool; reachThroughProxy() points the JVM's proxy and javax.net.ssl.trustStore here) and keeps the form
// fields of every POST.
// ActivationServer is the same end point for another host, with its own answer.
package braza;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class CrashReportServer implements Closeable {
    public static final String HOST = "www.crash-reports.example";
    private static final char[] PASSWORD = "crashreports".toCharArray();

    /** The form fields of each report received, in order. */
    public final List<Map<String, String>> reports = new CopyOnWriteArrayList<>();

    private final ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    private final SSLContext tls = SSLContext.getInstance("TLS");
    private final File trustStore;
    private final String host;

    public CrashReportServer(File dir) throws Exception {
        this(dir, HOST);
    }

    protected CrashReportServer(File dir, String host) throws Exception {
        this.host = host;
        File keys = new File(dir, host + "-server.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                "-dname", "CN=" + host, "-ext", "SAN=dns:" + host, "-storetype", "PKCS12",
                "-keystore", keys.getPath(), "-storepass", new String(PASSWORD)).inheritIO().start();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore server = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keys)) {
            server.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(server, PASSWORD);
        tls.init(kmf.getKeyManagers(), null, null);

        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry(host, server.getCertificate("server"));
        trustStore = new File(dir, host + "-trust.p12");
        try (OutputStream out = new FileOutputStream(trustStore)) {
            trusted.store(out, PASSWORD);
        }

        Thread accept = new Thread(this::serve, host);
        accept.setDaemon(true);
        accept.start();
    }

    /** Points this JVM's HTTPS at this end point (the proxy) and trusts its certificate. */
    public void reachThroughProxy() {
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(socket.getLocalPort()));
        System.setProperty("javax.net.ssl.trustStore", trustStore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    /** The body answered to a request, given its request line and form fields. */
    protected String answer(String requestLine, Map<String, String> form) {
        if (requestLine.startsWith("POST /epic-fail ")) {
            reports.add(form);
        }
        return "";
    }

    private void serve() {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                InputStream in = client.getInputStream();
                readHead(in);
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                client.getOutputStream().flush();
                try (SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(client, host, 443, false)) {
                    secure.setUseClientMode(false);
                    InputStream request = secure.getInputStream();
                    Map<String, String> head = readHead(request);
                    byte[] body = request.readNBytes(Integer.parseInt(head.getOrDefault("content-length", "0").trim()));
                    String reply = answer(head.get(""), form(new String(body, StandardCharsets.UTF_8)));
                    secure.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + reply.length()
                            + "\r\nConnection: close\r\n\r\n" + reply).getBytes(StandardCharsets.US_ASCII));
                    secure.getOutputStream().flush();
                }
            } catch (IOException | RuntimeException e) {
                // a broken request; the next one is served
            }
        }
    }

    /** The request line (under "") and the headers (lower-case names) up to the blank line. */
    private static Map<String, String> readHead(InputStream in) throws IOException {
        Map<String, String> head = new LinkedHashMap<>();
        for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
            int colon = line.indexOf(':');
            if (head.isEmpty()) {
                head.put("", line);
            } else if (colon > 0) {
                head.put(line.substring(0, colon).toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
        }
        return head;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) {
                throw new IOException("closed");
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString(StandardCharsets.UTF_8);
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
