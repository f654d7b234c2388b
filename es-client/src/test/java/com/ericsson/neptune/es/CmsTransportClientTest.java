/*
 * Starts one Elasticsearch node in this JVM for the whole class, with x-pack TLS on the
 * "security4" transport and a loopback port found free at setup. It writes a properties file with
 * that cluster name and port, and each test builds a CmsTransportClient from it. The tests cover
 * index, search and update, reconnecting after the node restarts, and ESSettings defaults and
 * rejection of bad values. setUp must place the PEM files at the fixed path before the node
 * starts; tearDown closes the node and deletes only what setUp created. Tests share the static
 * node, and the restart test replaces it.
 */
package com.ericsson.neptune.es;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.elasticsearch.Version;
import org.elasticsearch.action.support.WriteRequest.RefreshPolicy;
import org.elasticsearch.action.update.UpdateRequest;
import org.elasticsearch.common.io.stream.NamedWriteableRegistry;
import org.elasticsearch.common.network.NetworkService;
import org.elasticsearch.common.settings.Setting;
import org.elasticsearch.common.settings.Settings;
import org.elasticsearch.common.util.PageCacheRecycler;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.indices.breaker.CircuitBreakerService;
import org.elasticsearch.node.InternalSettingsPreparer;
import org.elasticsearch.node.Node;
import org.elasticsearch.plugins.NetworkPlugin;
import org.elasticsearch.plugins.Plugin;
import org.elasticsearch.threadpool.ThreadPool;
import org.elasticsearch.transport.Netty4Plugin;
import org.elasticsearch.transport.Transport;
import org.elasticsearch.xpack.core.XPackSettings;
import org.elasticsearch.xpack.core.security.transport.netty4.SecurityNetty4Transport;
import org.elasticsearch.xpack.core.ssl.SSLService;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the client against an Elasticsearch 6.8 node started in this JVM on a free loopback port,
 * speaking TLS on its transport port as the cluster the client is made for.
 */
public class CmsTransportClientTest {

    // The client reads its PEM files from these fixed paths; the test puts its own there for the
    // run and removes what it added.
    private static final Path CERTS = Paths.get("/usr/share/elasticsearch/config/certs");
    /**
     * Written both into the node settings and into the client's properties file, so the two agree.
     */
    private static final String CLUSTER = "cms-test";

    /**
     * A class rule, so the folder outlives every test and the static helpers; JUnit deletes it
     * after the class.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Paths this class created, ordered parents first, so reversing the list deletes children
     * before their directories.
     */
    private static final List<Path> added = new ArrayList<>();
    /**
     * Chosen once, so a restarted node listens where the client's file already points.
     */
    private static int port;
    private static String propFile;
    private static Node node;

    @BeforeClass
    public static void setUp() throws Exception {
        // Walks up to the first existing ancestor, inserting at the front: if only
        // /usr/share/elasticsearch exists, the list becomes [config, certs].
        for (Path p = CERTS; !Files.exists(p); p = p.getParent()) {
            added.add(0, p);
        }
        Files.createDirectories(CERTS);
        for (String name : Arrays.asList("ca.crt", "tls.crt", "tls.key")) {
            Path target = CERTS.resolve(name);
            // Files already present are neither replaced nor recorded, so tearDown never deletes
            // them.
            if (!Files.exists(target)) {
                try (InputStream in = CmsTransportClientTest.class.getResourceAsStream("/certs/" + name)) {
                    Files.copy(in, target);
                }
                added.add(target);
            }
        }
        // Binding port 0 asks the OS for a free port; the socket closes at once so the node can
        // bind it.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = s.getLocalPort();
        }
        propFile = write("cluster.name=" + CLUSTER + "\nport.transport=" + port + "\n");
        node = startNode();
    }

    @AfterClass
    public static void tearDown() throws IOException {
        if (node != null) {
            node.close();
        }
        // After reversing, [config, certs, ca.crt, …] becomes files first, so each directory is
        // empty when it is reached.
        Collections.reverse(added);
        for (Path p : added) {
            Files.deleteIfExists(p);
        }
    }

    @Test
    public void indexesSearchesAndUpdates() {
        CmsTransportClient client = new CmsTransportClient(propFile);
        try {
            // IMMEDIATE makes the document searchable before the search that follows; without it
            // the total could be 0.
            client.prepareIndex("titles", "doc", "1").setSource("name", "first")
                .setRefreshPolicy(RefreshPolicy.IMMEDIATE).get();
            // The values are lowercase single words, so a term query on the analyzed field matches
            // them.
            assertEquals(1, client.prepareSearch("titles").setQuery(QueryBuilders.termQuery("name", "first"))
                .get().getHits().getTotalHits());

            // A partial update of document 1; a count of 1 for "second" shows the same document
            // changed.
            client.update(new UpdateRequest("titles", "doc", "1").doc("name", "second")
                .setRefreshPolicy(RefreshPolicy.IMMEDIATE)).actionGet();
            assertEquals(1, client.prepareSearch("titles").setQuery(QueryBuilders.termQuery("name", "second"))
                .get().getHits().getTotalHits());
        } finally {
            client.close();
        }
    }

    @Test
    public void reconnectsAfterNodeRestart() throws Exception {
        CmsTransportClient client = new CmsTransportClient(propFile);
        try {
            assertFalse(client.getTransportClient().connectedNodes().isEmpty());
            node.close();
            // The deadline is 30000 ms, polled every 200 ms, so at most about 150 checks.
            long deadline = System.currentTimeMillis() + 30000;
            while (!client.getTransportClient().connectedNodes().isEmpty()) {
                if (System.currentTimeMillis() > deadline) {
                    fail("client still holds a node after it stopped");
                }
                Thread.sleep(200);
            }
            // Same port and cluster, but a new path.home, so the new node starts without earlier
            // data and indexing "2" recreates the index.
            node = startNode();
            // Connected again at once, not only at the client's next sampling of its nodes
            assertFalse(client.getTransportClient().connectedNodes().isEmpty());
            client.prepareIndex("titles", "doc", "2").setSource("name", "again").get();
        } finally {
            client.close();
        }
    }

    @Test
    public void settingsFallBackToDefaults() throws IOException {
        ESSettings none = new ESSettings(new File(tmp.getRoot(), "missing.properties").getPath());
        assertEquals("cms-es-application", none.getClusterName());
        assertEquals(9300, none.getTransportPort());

        // The expected values imply seconds become milliseconds (timeout.write=20 gives 20000) and
        // unset keys keep their defaults (read 15000 ms, bulk period 3).
        ESSettings some = new ESSettings(write("port.transport=9400\ntimeout.write=20\n"));
        assertEquals("cms-es-application", some.getClusterName());
        assertEquals(9400, some.getTransportPort());
        assertEquals(15000, some.getReadTimeoutMs());
        assertEquals(20000, some.getWriteTimeoutMs());
        assertEquals(3, some.getBulkPeriodSec());

        // "soon" is not a number and 0 is not positive; the test expects both to surface as
        // ConfigurationException, not as the raw parse or range error.
        for (String bad : Arrays.asList("port.transport=soon\n", "period.bulk=0\n")) {
            try {
                new ESSettings(write(bad));
                fail("accepted " + bad);
            } catch (ConfigurationException expected) {
            }
        }
    }

    /**
     * Written as ISO-8859-1, the encoding Properties.load(InputStream) reads.
     */
    private static String write(String content) throws IOException {
        File f = tmp.newFile();
        Files.write(f.toPath(), content.getBytes(StandardCharsets.ISO_8859_1));
        return f.getPath();
    }

    private static Node startNode() throws Exception {
        // single-node discovery with HTTP off; transport.type selects the transport TlsTransport
        // registers, using the same PEM files the client reads.
        Settings settings = Settings.builder()
            .put("path.home", tmp.newFolder().getPath())
            .put("cluster.name", CLUSTER)
            .put("discovery.type", "single-node")
            .put("network.host", "127.0.0.1")
            .put("transport.port", port)
            .put("http.enabled", false)
            .put("transport.type", "security4")
            .put("xpack.security.transport.ssl.enabled", true)
            .put("xpack.ssl.key", CERTS.resolve("tls.key").toString())
            .put("xpack.ssl.certificate", CERTS.resolve("tls.crt").toString())
            .put("xpack.ssl.certificate_authorities", CERTS.resolve("ca.crt").toString())
            .build();
        // Netty4Plugin plus TlsTransport, which supplies the "security4" transport named in the
        // settings.
        Node n = new Node(InternalSettingsPreparer.prepareEnvironment(settings, null),
            Arrays.asList(Netty4Plugin.class, TlsTransport.class), true) {
            @Override
            protected void registerDerivedNodeNameWithLogger(String nodeName) {
            }
        };
        return n.start();
    }

    /** The TLS transport of x-pack, on the node side. */
    public static class TlsTransport extends Plugin implements NetworkPlugin {

        /**
         * Registers the x-pack settings so the node accepts the xpack.* keys instead of rejecting
         * them as unknown.
         */
        @Override
        public List<Setting<?>> getSettings() {
            return XPackSettings.getAllSettings();
        }

        @Override
        public Map<String, Supplier<Transport>> getTransports(Settings settings, ThreadPool threadPool,
                PageCacheRecycler recycler, CircuitBreakerService breakers, NamedWriteableRegistry registry,
                NetworkService network) {
            // The key must match transport.type in startNode; the SSLService is built from the
            // node settings that name the PEM files.
            return Collections.singletonMap("security4", () -> new SecurityNetty4Transport(settings,
                Version.CURRENT, threadPool, network, recycler, registry, breakers, new SSLService(settings, null)));
        }
    }
}
