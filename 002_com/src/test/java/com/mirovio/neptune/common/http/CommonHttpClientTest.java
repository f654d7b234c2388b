package com.mirovio.neptune.common.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.mirovio.neptune.common.http.exception.RequestException;
import com.mirovio.neptune.common.http.filter.TitleWorkOrderContextFilter;
import com.mirovio.neptune.common.http.retry.SimpleRetryPolicy;
import com.mirovio.neptune.common.http.util.HttpMethod;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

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
    private static String base;
    /** what the server received: one entry per request */
    private static final List<Headers> headers = Collections.synchronizedList(new ArrayList<>());
    private static final List<String> bodies = Collections.synchronizedList(new ArrayList<>());
    private static final List<String> queries = Collections.synchronizedList(new ArrayList<>());

    private final CommonHttpClient client = new CommonHttpClient.CommonHttpClientBuilder().sslMode(SSLMode.ACCEPT_ALL).build();

    @BeforeClass
    public static void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", CommonHttpClientTest::answer);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Before
    public void clear() {
        headers.clear();
        bodies.clear();
        queries.clear();
    }

    private static void answer(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        headers.add(ex.getRequestHeaders());
        bodies.add(body);
        queries.add(ex.getRequestURI().getQuery());
        String path = ex.getRequestURI().getPath();
        int status = 200;
        String reply = ex.getRequestMethod() + " " + body;
        if (path.equals("/empty")) {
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
        ex.getResponseHeaders().add("X-Method", ex.getRequestMethod());
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    @Test
    public void methodsGiveStatusHeadersAndBody() {
        for (HttpMethod method : HttpMethod.values()) {
            String body = method == HttpMethod.POST || method == HttpMethod.PUT ? "{\"a\":\"\u00e5\"}" : null;
            ResponseEntity response = client.sendHttpRequest(base + "/echo", body, method, null);
            client.validateResponse(response);
            assertEquals(200, response.getStatusCode());
            assertEquals(method.name(), response.getResponseHeaders().get("X-method"));
            assertEquals(method.name() + " " + (body == null ? "" : body), response.getBody());
        }
        assertEquals("GET ", new String(client.sendHttpRequestReturnBytes(base + "/echo", null, HttpMethod.GET, null).getBytes(), StandardCharsets.UTF_8));
    }

    @Test
    public void noContentGivesEmptyBodyAndErrorStatusIsRaised() {
        ResponseEntity empty = client.sendHttpRequest(base + "/empty", null, HttpMethod.DELETE, null);
        assertEquals(204, empty.getStatusCode());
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
        SimpleRetryPolicy policy = new SimpleRetryPolicy(3, 10, new Class[] {Exception.class});
        policy.setRetryOnHttpStatus(Arrays.asList(500, 502, 503));
        CommonHttpClient retrying = new CommonHttpClient.CommonHttpClientBuilder().sslMode(SSLMode.ACCEPT_ALL).retryPolicy(policy).build();
        ResponseEntity response = retrying.sendHttpRequest(base + "/flaky", "payload", HttpMethod.POST, null);
        assertEquals(200, response.getStatusCode());
        assertEquals(Arrays.asList("payload", "payload"), bodies);
    }

    @Test
    public void refusedConnectionIsRetriedThenRaised() throws IOException {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        int[] attempts = new int[1];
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
        assertEquals("Basic YWRtaW46c2VjcmV0", headers.get(0).getFirst("Authorization"));
        assertEquals("Bearer tok1", headers.get(1).getFirst("Authorization"));
        assertNull(headers.get(2).getFirst("Authorization"));
        assertEquals("a=1&access_token=tok2", queries.get(2));
    }

    @Test
    public void filteredContextGoesOutOnCallToApp() throws Exception {
        Map<String, String> incoming = Map.of("titleId", "T1", "workOrderId", "W1", "parentWorkOrderId", "PW1", "parentId", "P1");
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {HttpServletRequest.class}, (p, m, a) -> m.getName().equals("getHeader") ? incoming.get(a[0]) : null);
        HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {HttpServletResponse.class}, (p, m, a) -> null);
        new TitleWorkOrderContextFilter().doFilter(request, response, (req, res) -> client.sendHttpRequest(
                "http://app:" + server.getAddress().getPort() + "/echo", null, HttpMethod.GET, null));
        Headers sent = headers.get(0);
        incoming.forEach((name, value) -> assertEquals(name, value, sent.getFirst(name)));
    }

    @Test
    public void wpclRoundTrip() {
        Map<String, String> reply = client.sendWPCLRequest(base + "/wpcl", "uid-7", "key", "status", Map.of("p", "1"));
        assertEquals("OK", reply.get("status"));
        assertEquals("uid-7", reply.get("uid"));
        assertEquals("application/json", headers.get(0).getFirst("Content-Type"));
    }
}
