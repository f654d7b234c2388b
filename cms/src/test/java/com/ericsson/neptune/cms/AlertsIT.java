/*
 * Integration tests that reach the deployed program's beans and classes by reflection through
 * CmsServer, against a local HTTPS alarms server started once for the class. The server records
 * each request as "METHOD URI BODY" and answers with the status and body that the tests put into
 * two static volatile fields. Paths under /recover/ instead answer with the status named in the
 * path and no body. Setup also writes any missing client key store, trust store and password file
 * that the recovery service reads, and removes only those after the class. The tests share the
 * recorded requests and the answer fields.
 */
package com.ericsson.neptune.cms;

import static com.ericsson.neptune.cms.CmsServer.bean;
import static com.ericsson.neptune.cms.CmsServer.call;
import static com.ericsson.neptune.cms.CmsServer.create;
import static com.ericsson.neptune.cms.CmsServer.load;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Alert aggregation (Aggregator, JMS queue, AlertCmdMDBean, AlertsAggregationService), the cluster member and alert
 * recovery, against a local alarms server at https://app:8443 (app is this machine in the tests' hosts file).
 */
public class AlertsIT
{
    /**
     * Only files that setup creates here are listed in added, so files already on the machine are
     * kept.
     */
    private static final File KEYSTORES = new File("/var/lib/nobody");
    private static final List<File> added = new ArrayList<File>();
    /**
     * Copy-on-write, because the server's threads add to it while the test thread reads it.
     */
    private static final List<String> requests = new CopyOnWriteArrayList<String>();
    private static HttpsServer server;
    /**
     * Volatile, because the test thread sets these and a server thread reads them.
     */
    private static volatile int status;
    private static volatile String alarms;

    @BeforeClass
    public static void startAlarmsServer() throws Exception
    {
        // The bundled PKCS12 store supplies the server's key, and its certificate also goes into
        // the trust store written below.
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = AlertsIT.class.getResourceAsStream("/app.p12"))
        {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        // Null trust managers and random source select the defaults; the server asks no client
        // certificate.
        ssl.init(keys.getKeyManagers(), null, null);
        // Bound to a fixed loopback port, so starting fails if another process holds it.
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 8443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
            String path = exchange.getRequestURI().getPath();
            // a recovery command answers with the status its path names
            int code = path.startsWith("/recover/") ? Integer.parseInt(path.substring(9)) : status;
            byte[] answer = path.startsWith("/recover/") ? new byte[0] : alarms.getBytes(StandardCharsets.UTF_8);
            // A length of -1 means no body, whereas 0 would mean a chunked body. An empty alarms
            // string therefore also answers without a body.
            exchange.sendResponseHeaders(code, answer.length == 0 ? -1 : answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();

        // the internal client certificate stores the recovery service's HTTP client reads, when the machine has none:
        // no client certificate, and a trust store that holds the alarms server's
        KEYSTORES.mkdirs();
        for (String name : new String[] { "client_auth_keystore.jks", "cms_truststore.jks" })
        {
            File file = new File(KEYSTORES, name);
            if (!file.exists())
            {
                KeyStore store = KeyStore.getInstance("JKS");
                // Loading from null makes an empty store.
                store.load(null, null);
                if (name.startsWith("cms_"))
                {
                    store.setCertificateEntry("app", keyStore.getCertificate("app"));
                }
                try (OutputStream out = new FileOutputStream(file))
                {
                    store.store(out, "changeit".toCharArray());
                }
                // Tracked only when created here, so cleanup never deletes a file the machine
                // already had.
                added.add(file);
            }
        }
        File pass = new File(KEYSTORES, "keystore.pass");
        if (!pass.exists())
        {
            Files.write(pass.toPath(), "changeit".getBytes(StandardCharsets.UTF_8));
            added.add(pass);
        }
    }

    @AfterClass
    public static void stopAlarmsServer()
    {
        // Stops without waiting for open exchanges.
        server.stop(0);
        added.forEach(File::delete);
    }

    private static Object aggregationService() throws Exception
    {
        return bean("cms/AlertsAggregationService/local", "com.sysavio.neptune.alerts.service.IAlertsAggregationService");
    }

    /** One poll of the providers, as the aggregation service's timer runs it. */
    private static List<?> pollWith(int answerStatus, String answer) throws Exception
    {
        status = answerStatus;
        alarms = answer;
        // Runs one aggregator pass directly instead of waiting for the timer, then reads what the
        // aggregation service holds.
        call(create("com.ericsson.neptune.alerts.ejb.Aggregator", 30000, 100), "run");
        return (List<?>) call(aggregationService(), "getAlerts");
    }

    @Test
    public void aPollPutsTheProvidersAlertsInTheAggregationService() throws Exception
    {
        // Two alerts go in, and both come out in the order of the answer.
        List<?> alerts = pollWith(200, "[{\"id\":\"a1\",\"severity\":\"critical\"},{\"id\":\"a2\",\"severity\":\"minor\"}]");

        assertEquals("[Alert{id=a1, severity=critical}, Alert{id=a2, severity=minor}]", alerts.toString());
        String request = requests.get(requests.size() - 1);
        // The last request must be a GET for the alarms with a startTime of a form-encoded date at
        // midnight and an empty body after the final space.
        assertTrue(request, request.matches("GET /workflow/alarms\\?startTime=\\d{4}-\\d\\d-\\d\\d\\+00%3A00%3A00 "));
    }

    @Test
    public void anEmptyOrFailingAnswerLeavesTheAlertsAsTheyWere() throws Exception
    {
        // Stores one alert first, so the next polls can show that it survives.
        assertEquals(1, pollWith(200, "[{\"id\":\"b1\"}]").size());

        // the command handler replies with a null body when the fetch fails
        assertEquals("[Alert{id=b1}]", pollWith(500, "").toString());
        // An empty body with status 200 also keeps the alerts; only an explicit empty array clears
        // them.
        assertEquals("[Alert{id=b1}]", pollWith(200, "").toString());
        assertEquals("[]", pollWith(200, "[]").toString());
    }

    @Test
    public void theSingleMemberIsMasterAndGivesDistinctIds() throws Exception
    {
        // The cluster service is built from the properties file at that path; a single member must
        // report itself master.
        Object clusterService = call(load("com.ericsson.cms.neptune.cluster.Cluster"), "getService", "conf/neptune/cluster.properties");
        assertEquals(true, load("com.ericsson.cms.neptune.cluster.service.IClusterService").getMethod("isMaster").invoke(clusterService));

        Class<?> cluster = load("com.sysavio.neptune.actionItems.cache.Cluster");
        assertEquals(true, call(cluster, "isMaster"));
        // Two ids generated for the same key differ.
        assertNotEquals(call(cluster, "generateId", "alert"), call(cluster, "generateId", "alert"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void recoveryPostsEachCommandOptionAndSkipsTheOthers() throws Exception
    {
        Object recovery = bean("cms/AlertsRecoveryService/local", "com.sysavio.neptune.alerts.service.IAlertsRecoveryService");
        String option = "com.ericsson.neptune.alerts.entity.RecoveryOption";
        // Looks up the enum constant by name in the program's class loader.
        Object command = call(load("com.ericsson.neptune.alerts.entity.RecoveryOptionType"), "valueOf", "Command");
        // A relative path still reaches the local server, as the recorded POST below shows; the
        // map becomes the JSON body.
        Object restart = create(option, command, "/recover/200", Collections.singletonMap("action", "restart"));
        Object accepted = create(option, command, "https://app:8443/recover/202", Collections.emptyMap());
        // An option without a type is skipped.
        Object untyped = create(option, null, "/recover/200", Collections.emptyMap());

        // The future yields the answer status as a string.
        assertEquals("200", ((Future<String>) call(recovery, "recover", restart)).get());
        assertTrue(requests.contains("POST /recover/200 {\"action\":\"restart\"}"));
        assertNull(call(recovery, "recover", untyped));

        // recoverAll drops skipped options: three go in, and two futures come out in input order,
        // with statuses 200 then 202.
        List<Future<String>> results = (List<Future<String>>) call(recovery, "recoverAll", Arrays.asList(restart, untyped, accepted));
        assertEquals(2, results.size());
        assertEquals("200", results.get(0).get());
        assertEquals("202", results.get(1).get());
    }
}
