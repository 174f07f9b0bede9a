package standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import javax.net.ssl.ExtendedSSLSession;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SNIHostName;
import javax.net.ssl.SNIServerName;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Stands in for the payment networks' gateway servers (every host in {@link #HOSTS}), which can't be
 * reached from here. One server on a loopback address answers each network's own wire format; each
 * answer is computed from the request by {@link Verdict} (approved when the card passes the Luhn check,
 * or a cheque/ACH account number is present, and the amount is at most 1000.00; declined otherwise;
 * a follow-up naming an earlier transaction needs no card),
 * with an authorisation code and a transaction id made per request. The plug-in reaches it unchanged:
 * a hosts file sends the gateway host names here and a trust store makes its certificate trusted.
 *
 * <h3>Start</h3>
 * {@code java -cp <classes> standin.GatewayStandIn <dir>} prints one line "ready" on standard output
 * once it listens and serves until killed (it logs one line per request on standard error). Tests
 * call {@link #start(File)} in-process and {@link #stop()} at the end. The plug-in's JVM needs, from
 * its start (the JDK fixes its name service at the first lookup), e.g. through surefire's argLine:
 * <pre>
 * -Djdk.net.hosts.file=&lt;dir&gt;/hosts -Djavax.net.ssl.trustStore=&lt;dir&gt;/truststore.jks
 * </pre>
 *
 * <h3>Files written into dir</h3>
 * <ul>
 * <li>{@code hosts}: the hosts file for -Djdk.net.hosts.file. Every gateway host name (as the code
 *     writes it and in lower case) maps to the stand-in's address; localhost and this machine's own
 *     name (which several gateways look up) map to 127.0.0.1. Written anew at every start.</li>
 * <li>{@code standin.p12}: the server's key store (PKCS12, password "changeit", alias "standin"):
 *     one self-signed certificate whose SANs name localhost and every gateway host, made with the
 *     JDK's keytool. Kept across starts while its SANs still name every host.</li>
 * <li>{@code standin.crt}: that certificate in PEM form (e.g. for curl --cacert).</li>
 * <li>{@code truststore.jks}: a trust store holding it, for -Djavax.net.ssl.trustStore (JKS,
 *     password "changeit"; readable without one). Copied to {@code jssecacerts} in the plug-in's
 *     preferences folder it serves the plug-in's own trust store setting as well.</li>
 * </ul>
 *
 * <h3>Ports</h3>
 * 443, 1402 and 43924 HTTPS; 1401 plain HTTP; 5050 and 6050 TLS (raw); 1129 and 1139 TLS with a
 * client certificate (raw); 9070 plain (raw). A port without a handler accepts (TLS: completes the
 * handshake) and closes. Every connection is closed after one answer (several gateways read to
 * EOF); HTTP answers say "Connection: close". The ports are bound on 127.0.0.1, or on the next
 * loopback address 127.0.0.x whose ports are all free, so that two stand-ins (e.g. of two test runs)
 * can run at once; {@link #address()} tells which. A restart in the same dir tries the address of
 * the last start first, since a running JVM keeps a name's address for 30 seconds.
 *
 * <h3>Registration API</h3>
 * Each wire-format family is one file with a {@code static void register(GatewayStandIn)}, called
 * from {@link #start(File)} before the ports are bound:
 * <ul>
 * <li>{@link #http(String, String, Http)}: answers the HTTP requests (on 443, 1402, 43924, 1401) whose
 *     Host header (port dropped, any case; the TLS server name when there is no Host header) and
 *     path (without the query) match. The {@link Http} handler gets a {@link Request} (method, host,
 *     path, query, headers, body, {@link Request#form()}) and returns a {@link Reply} (status 200
 *     unless set, Content-Type text/plain unless set by {@link Reply#header}). A request nothing
 *     answers gets 404. The host also goes into the hosts file and the certificate.</li>
 * <li>{@link #raw(int, boolean, boolean, Raw)}: serves every connection to a port with the
 *     {@link Raw} handler, over TLS or plain, with or without a client certificate (any is
 *     accepted); it replaces the port's default. The handler reads the request and writes its answer
 *     on the socket; the stand-in closes the connection after it returns (if the handler has not).</li>
 * </ul>
 * Shared helpers (form decoding, Luhn, amount limit, AVS, tags) are in {@link Verdict}.
 * Networks here: {@link DelimitedReplies}, {@link PairReplies}, {@link TagReplies}, {@link SdkReplies},
 * {@link TelvofenReplies} and RALBENOR (standin.ralbenor.RalbeNorAgentServer).
 */
public final class GatewayStandIn {

    /**
     * Every gateway host name the plug-in and its SDKs connect to, as they write it (the hosts file
     * is case-sensitive).
     */
    static final String[] HOSTS = {
        "secure.authorize.net", "www.eProcessingNetwork.com", "www.eProcessingNetwork.Com",
        "cart.bamart.com", "www.gochargeit.com", "secure.selectpayment.com", "wwws.echo-inc.com",
        "secure.iongate.com", "bluepay.onlinedatacorp.com", "www.paymentsgateway.net",
        "merchant.ematters.com.au", "efsnet.concordebiz.com", "testefsnet.concordebiz.com",
        "www2.viaklix.com", "select.worldpay.com", "secure.nelix.com", "www.skipjackic.com",
        "developer.skipjackic.com", "w1.mercurypay.com", "www3.moneris.com", "esqa.moneris.com",
        "payflow.verisign.com", "test-payflow.verisign.com", "etrans.milerex.com", "secure.linkpt.net",
        "staging.linkpt.net", "secure.psigate.com", "vault.safepay.com.au", "www.securepay.com.au",
        "xml.surepay.com", "xml.test.surepay.com", "gateway.example", "xml.gateway.example",
        "xml.test.gateway.example", "mars.transaction.ralbenor.com", "testserver.ralbenor.com"};

    private static final char[] PASSWORD = "changeit".toCharArray();

    /** Answers one HTTP request. */
    public interface Http {
        Reply answer(Request request) throws Exception;
    }

    /** Serves one connection to a raw port: reads the request, writes the answer. */
    public interface Raw {
        void serve(Socket socket) throws Exception;
    }

    /** An HTTP request as read off the wire. */
    public static final class Request {
        public final int port;
        public final String method, host, path, query, body;
        /** Header names match ignoring case. */
        public final Map<String, String> headers;

        Request(int port, String method, String host, String path, String query, Map<String, String> headers, String body) {
            this.port = port;
            this.method = method;
            this.host = host;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        /** The URL-decoded fields of the query (GET) or of the body (other methods). */
        public Map<String, String> form() {
            return Verdict.form("GET".equals(method) ? query : body);
        }
    }

    /** An HTTP answer. */
    public static final class Reply {
        int status = 200;
        final String body;
        final Map<String, String> headers = new LinkedHashMap<>();

        public Reply(String body) {
            this.body = body;
            headers.put("Content-Type", "text/plain");
        }

        public Reply status(int status) {
            this.status = status;
            return this;
        }

        public Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    private static final class Port {
        final boolean tls, clientAuth;
        final Raw handler;

        Port(boolean tls, boolean clientAuth, Raw handler) {
            this.tls = tls;
            this.clientAuth = clientAuth;
            this.handler = handler;
        }
    }

    private final Map<String, Http> handlers = new ConcurrentHashMap<>();
    private final Map<Integer, Port> ports = new TreeMap<>();
    private final Set<String> names = new TreeSet<>();
    private final List<ServerSocket> servers = new ArrayList<>();
    private final Set<Socket> open = ConcurrentHashMap.newKeySet();
    private SSLContext tls, tlsClientAuth;
    private InetAddress address;

    private GatewayStandIn() {
        names.addAll(Arrays.asList(HOSTS));
        for (int port : new int[] {443, 1402, 43924}) raw(port, true, false, this::serveHttp);
        raw(1401, false, false, this::serveHttp);
        raw(5050, true, false, null);
        raw(6050, true, false, null);
        raw(1129, true, true, null);
        raw(1139, true, true, null);
        raw(9070, false, false, null);
    }

    /** Writes the files into dir (made if missing), binds every port and serves until {@link #stop()}. */
    public static GatewayStandIn start(File dir) throws Exception {
        GatewayStandIn s = new GatewayStandIn();
        DelimitedReplies.register(s);
        PairReplies.register(s);
        TagReplies.register(s);
        s.raw(9070, false, false, standin.ralbenor.RalbeNorAgentServer::serve);
        SdkReplies.register(s);
        TelvofenReplies.register(s);
        dir.mkdirs();
        s.makeKeys(dir);
        s.listen(lastOctet(new File(dir, "hosts")));
        s.writeHosts(dir);
        return s;
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("usage: java standin.GatewayStandIn <dir>");
            System.exit(2);
        }
        GatewayStandIn s = start(new File(args[0]));
        log("listening on " + s.address.getHostAddress() + " ports " + s.ports.keySet());
        System.out.println("ready");
        System.out.flush();
        Thread.currentThread().join();
    }

    /** Answers HTTP requests for host (any case) and path (without the query). */
    public void http(String host, String path, Http handler) {
        names.add(host);
        handlers.put(host.toLowerCase(Locale.ROOT) + path, handler);
    }

    /** Serves every connection to port with handler (null: accept and close). */
    public void raw(int port, boolean tls, boolean clientAuth, Raw handler) {
        ports.put(port, new Port(tls, clientAuth, handler));
    }

    /** The loopback address the gateway host names map to. */
    public InetAddress address() {
        return address;
    }

    /** Closes every port and open connection. */
    public void stop() {
        for (ServerSocket ss : servers) close(ss);
        for (Socket c : open) close(c);
    }

    private void makeKeys(File dir) throws Exception {
        Set<String> sans = new TreeSet<>();
        for (String n : names) sans.add(n.toLowerCase(Locale.ROOT));
        sans.add("localhost");
        File p12 = new File(dir, "standin.p12");
        if (!sans.equals(sans(p12)) || !new File(dir, "truststore.jks").exists()) {
            for (String f : new String[] {"standin.p12", "standin.crt", "truststore.jks"}) new File(dir, f).delete();
            StringBuilder san = new StringBuilder("SAN=");
            for (String n : sans) san.append(san.length() > 4 ? ",dns:" : "dns:").append(n);
            keytool(dir, "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=Gateway stand-in", "-ext", san.toString(),
                "-keystore", "standin.p12", "-storetype", "PKCS12", "-storepass", "changeit", "-keypass", "changeit");
            keytool(dir, "-exportcert", "-rfc", "-alias", "standin", "-file", "standin.crt",
                "-keystore", "standin.p12", "-storetype", "PKCS12", "-storepass", "changeit");
            keytool(dir, "-importcert", "-noprompt", "-alias", "standin", "-file", "standin.crt",
                "-keystore", "truststore.jks", "-storetype", "JKS", "-storepass", "changeit");
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(p12)) {
            ks.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD);
        // Client-certificate ports ask for a certificate and take any the client shows.
        TrustManager anyClient = new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        };
        tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        tlsClientAuth = SSLContext.getInstance("TLS");
        tlsClientAuth.init(kmf.getKeyManagers(), new TrustManager[] {anyClient}, null);
    }

    /** The DNS names of the stand-in certificate in p12, empty when it is missing or unreadable. */
    private static Set<String> sans(File p12) {
        Set<String> s = new TreeSet<>();
        try (InputStream in = new FileInputStream(p12)) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, PASSWORD);
            for (List<?> n : ((X509Certificate) ks.getCertificate("standin")).getSubjectAlternativeNames()) {
                s.add(String.valueOf(n.get(1)));
            }
        } catch (Exception e) {
            s.clear();
        }
        return s;
    }

    private static void keytool(File dir, String... args) throws Exception {
        List<String> cmd = new ArrayList<>();
        cmd.add(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString());
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        if (p.waitFor() != 0) throw new IOException("keytool " + args[0] + " failed: " + out);
    }

    private void listen(int first) throws IOException {
        for (int i = first; address == null; i++) {
            InetAddress a = InetAddress.getByAddress(new byte[] {127, 0, 0, (byte) i});
            try {
                for (Map.Entry<Integer, Port> e : ports.entrySet()) {
                    Port p = e.getValue();
                    ServerSocket ss = p.tls ? (p.clientAuth ? tlsClientAuth : tls).getServerSocketFactory().createServerSocket()
                        : new ServerSocket();
                    servers.add(ss);
                    ss.setReuseAddress(true);
                    ss.bind(new InetSocketAddress(a, e.getKey()), 50);
                    if (p.clientAuth) ((SSLServerSocket) ss).setNeedClientAuth(true);
                }
                address = a;
            } catch (BindException e) {
                stop();
                servers.clear();
                if (i == first + 15) throw e;
            }
        }
        for (ServerSocket ss : servers) {
            Thread t = new Thread(() -> accept(ss), "standin-" + ss.getLocalPort());
            t.setDaemon(true);
            t.start();
        }
    }

    /** The last part of the address a hosts file from an earlier start gave, else 1. */
    private static int lastOctet(File hosts) {
        try {
            List<String> lines = Files.readAllLines(hosts.toPath());
            String a = lines.get(lines.size() - 1).split(" ")[0];
            return Integer.parseInt(a.substring(a.lastIndexOf('.') + 1));
        } catch (Exception e) {
            return 1;
        }
    }

    private void writeHosts(File dir) throws IOException {
        StringBuilder b = new StringBuilder("127.0.0.1 localhost\n127.0.0.1 " + machineName() + "\n");
        Set<String> all = new TreeSet<>(names);
        for (String n : names) all.add(n.toLowerCase(Locale.ROOT));
        for (String n : all) b.append(address.getHostAddress()).append(' ').append(n).append('\n');
        Files.writeString(new File(dir, "hosts").toPath(), b);
    }

    /** This machine's name as InetAddress.getLocalHost() asks for it, read without a name lookup. */
    private static String machineName() {
        try {
            Process p = new ProcessBuilder("hostname").redirectErrorStream(true).start();
            String n = new String(p.getInputStream().readAllBytes()).trim();
            if (p.waitFor() == 0 && !n.isEmpty()) return n;
        } catch (Exception e) {
            // read below
        }
        try {
            return Files.readString(Paths.get("/etc/hostname")).trim();
        } catch (IOException e) {
            return System.getenv().getOrDefault("HOSTNAME", "localhost");
        }
    }

    private void accept(ServerSocket ss) {
        Port p = ports.get(ss.getLocalPort());
        while (!ss.isClosed()) {
            try {
                Socket c = ss.accept();
                open.add(c);
                Thread t = new Thread(() -> serve(c, p), "standin-" + ss.getLocalPort() + "-connection");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // closed by stop(), or one failed accept
            }
        }
    }

    /** Runs the port's handler, then closes: output first, so a client reading to EOF ends, then the rest. */
    private void serve(Socket c, Port p) {
        try {
            c.setSoTimeout(60000);
            if (c instanceof SSLSocket) ((SSLSocket) c).startHandshake();
            if (p.handler != null) p.handler.serve(c);
            if (c.isClosed()) return;
            c.getOutputStream().flush();
            c.shutdownOutput();
            c.setSoTimeout(2000);
            InputStream in = c.getInputStream();
            byte[] b = new byte[4096];
            while (!c.isInputShutdown() && in.read(b) >= 0) {
                // unread request bytes (e.g. a trailing CRLF) are read off so that closing sends no reset
            }
        } catch (SocketTimeoutException e) {
            // the client kept its end open; closed below
        } catch (Exception e) {
            log(c.getLocalPort() + ": " + e);
        } finally {
            close(c);
            open.remove(c);
        }
    }

    private void serveHttp(Socket s) throws IOException {
        InputStream in = new BufferedInputStream(s.getInputStream());
        String line = line(in);
        if (line == null || line.isEmpty()) return;
        String[] rl = line.split(" ");
        Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (String h = line(in); h != null && !h.isEmpty(); h = line(in)) {
            int colon = h.indexOf(':');
            if (colon > 0) headers.put(h.substring(0, colon).trim(), h.substring(colon + 1).trim());
        }
        byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("Content-Length", "0").trim()));
        String host = headers.containsKey("Host") ? headers.get("Host") : serverName(s);
        host = host.replaceFirst(":[0-9]*$", "").toLowerCase(Locale.ROOT);
        String target = rl.length > 1 ? rl[1] : "/";
        int q = target.indexOf('?');
        Request r = new Request(s.getLocalPort(), rl[0], host, q < 0 ? target : target.substring(0, q),
            q < 0 ? null : target.substring(q + 1), headers, new String(body, StandardCharsets.UTF_8));
        Http h = handlers.get(host + r.path);
        Reply reply;
        try {
            reply = h != null ? h.answer(r) : new Reply("No stand-in answers " + host + r.path).status(404);
        } catch (Exception e) {
            reply = new Reply("Stand-in failure: " + e).status(500);
        }
        log(r.port + " " + r.method + " " + host + r.path + " -> " + reply.status);
        byte[] b = reply.body.getBytes(StandardCharsets.UTF_8);
        StringBuilder head = new StringBuilder(rl.length > 2 ? rl[2] : "HTTP/1.0");
        head.append(' ').append(reply.status).append(reply.status == 200 ? " OK" : " Error").append("\r\n");
        for (Map.Entry<String, String> e : reply.headers.entrySet()) {
            head.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
        }
        head.append("Content-Length: ").append(b.length).append("\r\nConnection: close\r\n\r\n");
        OutputStream out = s.getOutputStream();
        out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
        out.write(b);
        out.flush();
    }

    /** The server name the TLS client asked for, "" when none. */
    private static String serverName(Socket s) {
        if (s instanceof SSLSocket) {
            SSLSession session = ((SSLSocket) s).getSession();
            if (session instanceof ExtendedSSLSession) {
                for (SNIServerName n : ((ExtendedSSLSession) session).getRequestedServerNames()) {
                    if (n instanceof SNIHostName) return ((SNIHostName) n).getAsciiName();
                }
            }
        }
        return "";
    }

    /** One line without its CR LF or LF; null at the end of the stream. */
    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') b.write(c);
        if (c < 0 && b.size() == 0) return null;
        return b.toString(StandardCharsets.ISO_8859_1).replaceFirst("\r$", "");
    }

    private static void close(java.io.Closeable c) {
        try {
            c.close();
        } catch (IOException e) {
            // already closed
        }
    }

    static void log(String message) {
        System.err.println("standin: " + message);
    }
}
