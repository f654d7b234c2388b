/*
 * Runs NeptuneWSFilter.doFilter once per test against a local HTTP or HTTPS server that acts as
 * the token provider and answers its validate path with a fixed JSON body. The filter is
 * configured through a temporary properties file that holds the provider's validate URL. Its
 * servlet arguments are dynamic proxies, and the calls made on the response and on the chain are
 * recorded in seen. Each test then asserts which way the request went.
 */
package com.ericsson.neptune.rest.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * The filter's Bearer sign-in against a provider on a loopback port that answers validation with the given body.
 */
public class NeptuneWSFilterTest
{
    /**
     * Records calls as "methodName firstArgument" for the response and as "chain" for the chain.
     * It starts empty in each test because JUnit creates a new instance for every test method.
     */
    private final List<String> seen = new ArrayList<String>();

    /**
     * Builds a JDK dynamic proxy for one interface and routes every call to handler, whose return
     * value becomes the result of the call.
     */
    private static <T> T proxy(Class<T> type, java.lang.reflect.InvocationHandler handler)
    {
        return type.cast(java.lang.reflect.Proxy.newProxyInstance(NeptuneWSFilterTest.class.getClassLoader(), new Class<?>[] { type }, handler));
    }

    /**
     * Registers the fixed reply, starts the provider, writes the URL file, then initialises and
     * runs a new filter. The finally stops the server and deletes the file even when the filter
     * throws.
     */
    private void filter(HttpServer provider, String scheme, String validation) throws Exception
    {
        byte[] body = validation.getBytes(StandardCharsets.UTF_8);
        provider.createContext("/provider/oauth/validate", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        provider.start();
        File urls = File.createTempFile("providerUrls", ".properties");
        try
        {
            // The callers bind to port 0 so the system picks a free port, which is why the URL is
            // built from the port actually bound.
            Files.write(urls.toPath(), Collections.singletonList("neptune_sso_oauth2_provider_validate_url=" + scheme + "://localhost:"
                    + provider.getAddress().getPort() + "/provider/oauth/validate"));
            NeptuneWSFilter filter = new NeptuneWSFilter();
            // Every FilterConfig method answers with the file path, whichever parameter the filter
            // asks for.
            filter.init(proxy(FilterConfig.class, (p, m, a) -> urls.getPath()));
            // The request answers every getHeader with a Bearer token and everything else with
            // null. The response logs each call with its first argument, and the chain logs only
            // that it was reached.
            filter.doFilter(proxy(HttpServletRequest.class, (p, m, a) -> "getHeader".equals(m.getName()) ? "Bearer abc" : null),
                    proxy(HttpServletResponse.class, (p, m, a) -> seen.add(m.getName() + " " + a[0])),
                    proxy(FilterChain.class, (p, m, a) -> seen.add("chain")));
        }
        finally
        {
            provider.stop(0);
            urls.delete();
        }
    }

    @Test
    public void aTokenThatTheProviderRejectsGetsAnErrorAndGoesNoFurther() throws Exception
    {
        filter(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0), "http", "{\"error_code\":1,\"error_message\":\"Invalid Token\"}");
        // Exactly one recorded call, a 401 error, and the chain is never invoked.
        assertEquals(Collections.singletonList("sendError 401"), seen);
    }

    @Test
    public void anHttpsProviderIsTrustedOnItsOwnConnectionOnly() throws Exception
    {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = getClass().getResourceAsStream("/app.p12"))
        {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        // The server presents the key from the app.p12 test resource. Passing null trust managers
        // and a null random source leaves those to the JSSE defaults.
        ssl.init(keys.getKeyManagers(), null, null);
        HttpsServer provider = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        provider.setHttpsConfigurator(new HttpsConfigurator(ssl));
        // The JVM-wide HTTPS defaults are captured before the run so the assertions below can
        // check that the filter left them as they were.
        SSLSocketFactory sockets = HttpsURLConnection.getDefaultSSLSocketFactory();
        HostnameVerifier hosts = HttpsURLConnection.getDefaultHostnameVerifier();

        // the provider's own certificate, for another host name, is taken for the validation
        filter(provider, "https", "{\"user_name\":\"admin\",\"expires_in\":3600}");
        // A valid reply lets the request through to the chain with no error sent.
        assertEquals(Collections.singletonList("chain"), seen);
        assertSame(sockets, HttpsURLConnection.getDefaultSSLSocketFactory());
        assertSame(hosts, HttpsURLConnection.getDefaultHostnameVerifier());
    }
}
