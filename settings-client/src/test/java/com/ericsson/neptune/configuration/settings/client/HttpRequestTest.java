/*
 * Starts an HTTPS server once for all the tests, on a free loopback port, that answers every path
 * with 200 and the body {}. Before that it writes any of HttpRequest's client stores that are
 * missing. The test then reads through HttpRequest by two host names that reach that same server.
 * request() takes its port from server, so startServer must run first, and stopServer deletes only
 * the store files listed in added, leaving any stores already on the machine as they were.
 */
package com.ericsson.neptune.configuration.settings.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A certificate route over TLS against a JDK server on a loopback port that presents app's certificate; app and
 * watchpoint-app point here through the hosts file given to surefire.
 */
public class HttpRequestTest {

    // the password HttpRequest opens its stores with
    private static final char[] STORE_PASSWORD = "<KEY_STORE_PASSWORD>".toCharArray();
    /**
     * Store files this run wrote. Only these are deleted after the tests.
     */
    private static final List<Path> added = new ArrayList<>();
    private static HttpsServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The PKCS12 resource holds a key and certificate under the alias app, opened with
        // changeit. It is both the server's key and the certificate that goes into the trust
        // store.
        KeyStore app = KeyStore.getInstance("PKCS12");
        try (InputStream in = HttpRequestTest.class.getResourceAsStream("/app.p12")) {
            app.load(in, "changeit".toCharArray());
        }
        // the client certificate stores HttpRequest reads, when the machine has none: the trust store holds app's
        for (String name : new String[] {"client_auth_keystore.jks", "cms_truststore.jks"}) {
            Path file = Paths.get("/var/lib/nobody", name);
            if (!Files.exists(file)) {
                Files.createDirectories(file.getParent());
                KeyStore store = KeyStore.getInstance("JKS");
                // load(null, null) gives an empty store, which can then be filled and written out.
                store.load(null, null);
                if (name.startsWith("cms_")) {
                    // Only the cms_ trust store gets an entry; the key store is written empty.
                    store.setCertificateEntry("app", app.getCertificate("app"));
                }
                try (OutputStream out = Files.newOutputStream(file)) {
                    store.store(out, STORE_PASSWORD);
                }
                // Recorded only when this run created the file, so an existing store is never
                // deleted.
                added.add(file);
            }
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(app, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        // Null trust managers and random take the JDK defaults. Only the key side is set, which
        // makes the server present app's certificate.
        ssl.init(keys.getKeyManagers(), null, null);
        // Port 0 takes a free port, which request() reads back; backlog 0 takes the system
        // default.
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        // Every path, the settings path included, gets 200 and {} sent with its exact length.
        server.createContext("/", ex -> {
            byte[] reply = "{}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        server.start();
    }

    @AfterClass
    public static void stopServer() throws IOException {
        server.stop(0);
        for (Path file : added) {
            Files.deleteIfExists(file);
        }
    }

    @Test
    public void certificateRouteChecksTheHostName() throws IOException {
        // The name app matches the certificate, so the read returns the handler's body.
        assertEquals("{}", request("app").read());
        try {
            // The same server and certificate under another name must throw an IOException.
            // Reaching fail means the host name was not checked against the certificate.
            request("watchpoint-app").read();
            fail("app's certificate accepted for watchpoint-app");
        } catch (IOException expected) {
            // the name is not the certificate's
        }
    }

    private static HttpRequest request(String host) throws IOException {
        Credentials certificate = new Credentials();
        certificate.setUseSSLCert(true);
        // The host goes into the URL as given, so that name is the one the certificate is checked
        // against; the port is the one the server took.
        return new HttpRequest(new URL("https://" + host + ":" + server.getAddress().getPort() + "/cms/services/v1/settings/"))
                .accept("application/json").credentials(certificate);
    }
}
