/*
 * Drives CommonHttpClient against two JDK servers on free loopback ports, one plain and one TLS,
 * and both hand each request to answer. answer records the request's headers, body and query and
 * picks a reply by path. The TLS server presents the certificate from the app.p12 resource.
 * putStores writes a password file, a key store and a trust store into two fixed folders, and only
 * the deeper folder's trust store holds that certificate; every path it creates is noted in added
 * and deleted in reverse at the end. The recording lists are static, shared by all tests and
 * cleared before each one, so index 0 is always the current test's first request.
 */
package com.mirovio.neptune.common.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mirovio.neptune.common.http.exception.RequestException;
import com.mirovio.neptune.common.http.filter.TitleWorkOrderContextFilter;
import com.mirovio.neptune.common.http.retry.SimpleRetryPolicy;
import com.mirovio.neptune.common.http.util.HttpMethod;
import com.mirovio.neptune.common.http.util.SSLUtil;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * CommonHttpClient against a JDK HTTP server on a free loopback port; host app points here
 * through the hosts file given to surefire.
 */
public class CommonHttpClientTest {

    private static HttpServer server;
    private static HttpsServer tls;
    private static String base;
    /** key and trust stores the test put at the fixed paths the client reads, and their folders */
    private static final List<Path> added = new ArrayList<>();
    /** what the server received: one entry per request */
    private static final List<Headers> headers = Collections.synchronizedList(new ArrayList<>());
    /**
     * Request bodies decoded as UTF-8, in arrival order; answer reads this list's size for /flaky
     * so that only the first request fails.
     */
    private static final List<String> bodies = Collections.synchronizedList(new ArrayList<>());
    /**
     * Raw query string of each request, null when the URL has none.
     */
    private static final List<String> queries = Collections.synchronizedList(new ArrayList<>());

    /**
     * Built with no retry policy and no authorization; tests that need either build their own
     * client.
     */
    private final CommonHttpClient client = new CommonHttpClient.CommonHttpClientBuilder().sslMode(SSLMode.ACCEPT_ALL).build();

    @BeforeClass
    public static void startServer() throws IOException {
        // Binding port 0 on the loopback address lets the system pick a free port, and a backlog
        // of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", CommonHttpClientTest::answer);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** A TLS server with app's self-signed certificate; app's trust store does not hold it, that of other hosts does. */
    @BeforeClass
    public static void startTlsServer() throws Exception {
        // The resource holds the server key and certificate under the alias app, which putStores
        // later reads back as the trusted certificate.
        KeyStore app = KeyStore.getInstance("PKCS12");
        try (InputStream in = CommonHttpClientTest.class.getResourceAsStream("/app.p12")) {
            app.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(app, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        // Only key managers are given, so the server presents app's certificate and does not ask
        // the client for one.
        ssl.init(keys.getKeyManagers(), null, null);
        tls = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        tls.setHttpsConfigurator(new HttpsConfigurator(ssl));
        tls.createContext("/", CommonHttpClientTest::answer);
        tls.start();
        // The outer folder gets stores with no trusted entry, and the ct folder below it gets a
        // trust store holding app's certificate.
        putStores(Paths.get("/var/lib/nobody"), null);
        putStores(Paths.get("/var/lib/nobody/ct"), app.getCertificate("app"));
    }

    /**
     * Creates dir and any missing parents, and writes the password file and each store only where
     * it is absent. Each created path is recorded so stopServer deletes exactly those paths and
     * leaves anything that already existed.
     */
    private static void putStores(Path dir, Certificate trusted) throws Exception {
        int created = added.size();
        // Walking up from dir and inserting every missing folder at the same index leaves the
        // topmost missing folder first and dir last, so after the reversal in stopServer, dir is
        // deleted before its parents.
        for (Path p = dir; !Files.exists(p); p = p.getParent()) {
            added.add(created, p);
        }
        Files.createDirectories(dir);
        Path pass = dir.resolve("keystore.pass");
        // An existing password file is kept and not recorded; either way, the stores below are
        // written with the password read back from the file through SSLUtil, so they match its
        // contents.
        if (!Files.exists(pass)) {
            Files.write(pass, "changeit".getBytes(StandardCharsets.UTF_8));
            added.add(pass);
        }
        for (String name : Arrays.asList("client_auth_keystore.jks", "cms_truststore.jks")) {
            if (!Files.exists(dir.resolve(name))) {
                KeyStore store = KeyStore.getInstance("JKS");
                // Loading from null gives an empty store.
                store.load(null, null);
                // Only the trust store receives the certificate; the client key store is always
                // left empty.
                if (trusted != null && name.startsWith("cms")) {
                    store.setCertificateEntry("app", trusted);
                }
                try (OutputStream out = Files.newOutputStream(dir.resolve(name))) {
                    store.store(out, SSLUtil.getStorePassword(pass.toString()).toCharArray());
                }
                added.add(dir.resolve(name));
            }
        }
    }

    @AfterClass
    public static void stopServer() throws IOException {
        server.stop(0);
        tls.stop(0);
        // Reversing makes files go before their folder and inner folders before outer ones, so
        // each created folder has lost the files this test added by the time it is deleted.
        Collections.reverse(added);
        for (Path p : added) {
            Files.deleteIfExists(p);
        }
    }

    @Before
    public void clear() {
        headers.clear();
        bodies.clear();
        queries.clear();
    }

    private static void answer(HttpExchange ex) throws IOException {
        // The body is read and recorded before the path is examined, so even /empty requests
        // appear in the lists.
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        headers.add(ex.getRequestHeaders());
        bodies.add(body);
        queries.add(ex.getRequestURI().getQuery());
        String path = ex.getRequestURI().getPath();
        int status = 200;
        String reply = ex.getRequestMethod() + " " + body;
        if (path.equals("/empty")) {
            // A length of -1 sends the 204 with no body at all.
            ex.sendResponseHeaders(204, -1);
            ex.close();
            return;
        } else if (path.equals("/missing")) {
            status = 404;
        } else if (path.equals("/flaky") && bodies.size() == 1) {
            status = 503;
        } else if (path.equals("/wpcl")) {
            // echoes the uid of the JSON payload
            reply = "{\"status\":\"OK\",\"uid\":\"" + body.replaceAll(".*\"uid\":\"([^\"]*)\".*", "$1") + "\"}";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        // The JDK Headers class keeps only the first letter of a name in upper case, which is why
        // the test looks the header up as X-method.
        ex.getResponseHeaders().add("X-Method", ex.getRequestMethod());
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    @Test
    public void methodsGiveStatusHeadersAndBody() {
        for (HttpMethod method : HttpMethod.values()) {
            // Only POST and PUT carry a body; the non-ASCII letter checks that the body travels
            // out and back as UTF-8.
            String body = method == HttpMethod.POST || method == HttpMethod.PUT ? "{\"a\":\"\u00e5\"}" : null;
            ResponseEntity response = client.sendHttpRequest(base + "/echo", body, method, null);
            client.validateResponse(response);
            assertEquals(200, response.getStatusCode());
            assertEquals(method.name(), response.getResponseHeaders().get("X-method"));
            assertEquals(method.name() + " " + (body == null ? "" : body), response.getBody());
        }
        // The byte variant must give the same echo: the method, a space and no body.
        assertEquals("GET ", new String(client.sendHttpRequestReturnBytes(base + "/echo", null, HttpMethod.GET, null).getBytes(), StandardCharsets.UTF_8));
    }

    @Test
    public void noContentGivesEmptyBodyAndErrorStatusIsRaised() {
        ResponseEntity empty = client.sendHttpRequest(base + "/empty", null, HttpMethod.DELETE, null);
        assertEquals(204, empty.getStatusCode());
        // The 204 reply carries no body, and the client must report it as an empty string.
        assertEquals("", empty.getBody());
        ResponseEntity missing = client.sendHttpRequest(base + "/missing", null, HttpMethod.GET, null);
        assertEquals(404, missing.getStatusCode());
        try {
            client.validateResponse(missing);
            fail("404 accepted");
        } catch (RequestException expected) {
            // status >= 400
        }
    }

    @Test
    public void retriesStatusNamedByPolicyWithTheSameBody() {
        // Only the listed statuses trigger a retry; /flaky answers 503 once and 200 afterwards.
        SimpleRetryPolicy policy = new SimpleRetryPolicy(3, 10, new Class[] {Exception.class});
        policy.setRetryOnHttpStatus(Arrays.asList(500, 502, 503));
        CommonHttpClient retrying = new CommonHttpClient.CommonHttpClientBuilder().sslMode(SSLMode.ACCEPT_ALL).retryPolicy(policy).build();
        ResponseEntity response = retrying.sendHttpRequest(base + "/flaky", "payload", HttpMethod.POST, null);
        assertEquals(200, response.getStatusCode());
        // Exactly two recorded bodies show one retry, and show that the same body was sent again.
        assertEquals(Arrays.asList("payload", "payload"), bodies);
    }

    @Test
    public void refusedConnectionIsRetriedThenRaised() throws IOException {
        int closedPort;
        // Binding to port 0 and closing the socket at once leaves a loopback port with nothing
        // listening, so the connection is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        int[] attempts = new int[1];
        // The override captures the last attempt count the client reports, which must reach 2
        // before the RequestException escapes.
        SimpleRetryPolicy policy = new SimpleRetryPolicy(2, 10, new Class[] {Exception.class}) {
            @Override
            public void setCurrentAttempts(int currentAttempts) {
                attempts[0] = currentAttempts;
            }
        };
        CommonHttpClient retrying = new CommonHttpClient.CommonHttpClientBuilder().sslMode(SSLMode.ACCEPT_ALL).retryPolicy(policy).build();
        try {
            retrying.sendHttpRequest("http://127.0.0.1:" + closedPort + "/x", null, HttpMethod.GET, null);
            fail("refused connection gave a response");
        } catch (RequestException expected) {
            assertEquals(2, attempts[0]);
        }
    }

    @Test
    public void authorizationReachesServer() {
        new CommonHttpClient.CommonHttpClientBuilder().sslMode(SSLMode.ACCEPT_ALL).authorizationMethod(AuthorizationMethod.BASIC)
                .userName("admin").password("secret").build().sendHttpRequest(base + "/echo", null, HttpMethod.GET, null);
        new CommonHttpClient.CommonHttpClientBuilder().sslMode(SSLMode.ACCEPT_ALL).authorizationMethod(AuthorizationMethod.BEARER)
                .accessToken("tok1").build().sendHttpRequest(base + "/echo", null, HttpMethod.GET, null);
        new CommonHttpClient.CommonHttpClientBuilder().sslMode(SSLMode.ACCEPT_ALL).authorizationMethod(AuthorizationMethod.ACCESS_TOKEN)
                .accessToken("tok2").build().sendHttpRequest(base + "/echo?a=1", null, HttpMethod.GET, null);
        // The expected Basic value is the fixed string for admin and secret; BEARER sends the
        // token as Bearer tok1.
        assertEquals("Basic YWRtaW46c2VjcmV0", headers.get(0).getFirst("Authorization"));
        assertEquals("Bearer tok1", headers.get(1).getFirst("Authorization"));
        // ACCESS_TOKEN sends no Authorization header; instead, the token is appended to the
        // existing query after an ampersand, which gives a=1&access_token=tok2.
        assertNull(headers.get(2).getFirst("Authorization"));
        assertEquals("a=1&access_token=tok2", queries.get(2));
    }

    @Test
    public void filteredContextGoesOutOnCallToApp() throws Exception {
        Map<String, String> incoming = Map.of("titleId", "T1", "workOrderId", "W1", "parentWorkOrderId", "PW1", "parentId", "P1");
        // The proxy's getHeader answers from the incoming map, and every other method returns
        // null.
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {HttpServletRequest.class}, (p, m, a) -> m.getName().equals("getHeader") ? incoming.get(a[0]) : null);
        HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {HttpServletResponse.class}, (p, m, a) -> null);
        // The chain is a lambda that makes the outgoing call while the filter is active; the host
        // name app must resolve to loopback for the call to reach the plain server.
        new TitleWorkOrderContextFilter().doFilter(request, response, (req, res) -> client.sendHttpRequest(
                "http://app:" + server.getAddress().getPort() + "/echo", null, HttpMethod.GET, null));
        Headers sent = headers.get(0);
        // Each of the four incoming headers must arrive at the server with the same name and
        // value.
        incoming.forEach((name, value) -> assertEquals(name, value, sent.getFirst(name)));
    }

    @Test
    public void wpclRoundTrip() {
        // The /wpcl handler copies the uid from the JSON payload into its reply, so the returned
        // map checks both the request body and the parsing of the reply.
        Map<String, String> reply = client.sendWPCLRequest(base + "/wpcl", "uid-7", "key", "status", Map.of("p", "1"));
        assertEquals("OK", reply.get("status"));
        assertEquals("uid-7", reply.get("uid"));
        assertEquals("application/json", headers.get(0).getFirst("Content-Type"));
    }

    @Test
    public void clientWithoutSslModeChecksTheServer() {
        // A client made with the plain constructor has no SSL mode set, and it must still reject
        // the self-signed certificate.
        CommonHttpClient noMode = new CommonHttpClient();
        noMode.setAuthorizationMethod(AuthorizationMethod.NO_AUTHORIZATION);
        assertRefused(noMode, "https://app:" + tls.getAddress().getPort() + "/echo");
    }

    @Test
    public void certModeTrustsTheTrustStoreOnly() {
        // Reaching the server by the name app still fails in CERT mode, because the trust store
        // the client reads does not hold app's certificate.
        assertRefused(new CommonHttpClient.CommonHttpClientBuilder().sslMode(SSLMode.CERT).build(),
                "https://app:" + tls.getAddress().getPort() + "/echo");
    }

    @Test
    public void certModeChecksTheHostName() {
        // trusted certificate of app, reached by another name
        assertRefused(new CommonHttpClient.CommonHttpClientBuilder().sslMode(SSLMode.CERT).build(),
                "https://127.0.0.1:" + tls.getAddress().getPort() + "/echo");
    }

    /**
     * Passes only if the request fails with a RequestException whose cause's cause is an
     * SSLException, which shows the refusal came from TLS and not from the connection.
     */
    private static void assertRefused(CommonHttpClient client, String url) {
        try {
            client.sendHttpRequest(url, null, HttpMethod.GET, null);
            fail(url + " accepted");
        } catch (RequestException expected) {
            assertTrue(expected.getCause().getCause() instanceof SSLException);
        }
    }
}
