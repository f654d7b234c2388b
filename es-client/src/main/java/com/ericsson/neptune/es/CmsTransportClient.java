/*
 * Wraps one Elasticsearch TransportClient that connects over TLS with X-Pack credentials to the
 * host "cms-es", taking the cluster name and transport port from an ESSettings loaded from an
 * optional properties file. The request helpers for search, index and update all go through
 * getTransportClient, which re-registers the node address whenever no node is connected.
 * updateSettings swaps in freshly read settings without rebuilding the client, so only the
 * transport port affects later reconnects; the cluster name and credentials stay as set at
 * construction. close releases the client and clears the field.
 */
package com.ericsson.neptune.es;

import java.net.InetSocketAddress;
import java.util.Collections;

import org.apache.log4j.Logger;
import org.elasticsearch.action.ActionFuture;
import org.elasticsearch.action.index.IndexRequestBuilder;
import org.elasticsearch.action.search.SearchRequestBuilder;
import org.elasticsearch.action.update.UpdateRequest;
import org.elasticsearch.action.update.UpdateResponse;
import org.elasticsearch.client.transport.TransportClient;
import org.elasticsearch.common.settings.Settings;
import org.elasticsearch.common.transport.TransportAddress;
import org.elasticsearch.xpack.client.PreBuiltXPackTransportClient;

/**
 * CMS ElasticSearch Cluster client.
 *
 * It updates Elasticsearch settings on the fly without recreating TransportClient.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public class CmsTransportClient {

    private static Logger LOGGER = Logger.getLogger(CmsTransportClient.class);

    private static final String ES_NODES_SERVICE_NAME = "cms-es";

    private String propFileName;
    // Volatile so that a settings object replaced by updateSettings on one thread is seen by
    // getTransportClient on another.
    private volatile ESSettings esSettings;

    private TransportClient tc;

    public CmsTransportClient() {
        this(null);
    }

    public CmsTransportClient(String propFileName) {
        this.propFileName = propFileName;
        esSettings = new ESSettings(propFileName);

        TransportAddress transportAddress =
            new TransportAddress(new InetSocketAddress(ES_NODES_SERVICE_NAME, esSettings.getTransportPort()));

        // Credentials come from the ELASTIC_USERNAME and ELASTIC_PASSWORD environment variables,
        // with fallbacks when they are unset, and are joined as "user:password" for
        // xpack.security.user.
        String userName = System.getenv().getOrDefault("ELASTIC_USERNAME", "elastic");
        String passwd = System.getenv().getOrDefault("ELASTIC_PASSWORD", "<password>");

        Settings settings = Settings.builder()
            .put("cluster.name", esSettings.getClusterName())
            .put("xpack.security.user", userName + ":" + passwd)
            .put("xpack.security.transport.ssl.enabled", true)
            .put("xpack.ssl.key", "/usr/share/elasticsearch/config/certs/tls.key")
            .put("xpack.ssl.certificate", "/usr/share/elasticsearch/config/certs/tls.crt")
            .put("xpack.ssl.certificate_authorities", "/usr/share/elasticsearch/config/certs/ca.crt")
            .build();

        // No extra plugins are passed; the single address registered here is the one
        // getTransportClient rebuilds later.
        this.tc = new PreBuiltXPackTransportClient(settings, Collections.emptyList())
            .addTransportAddress(transportAddress);

        LOGGER.debug("Created TransportClient. Cluster name = '" + esSettings.getClusterName() + "'");
    }

    public TransportClient getTransportClient() {

        // Re-register the node address when no node is connected
        if (tc.connectedNodes().size() == 0) {
            // A new InetSocketAddress resolves the host name again, so a node that has moved can
            // be reached at its current address.
            TransportAddress transportAddress =
                new TransportAddress(new InetSocketAddress(ES_NODES_SERVICE_NAME,
                    esSettings.getTransportPort()));
            // Removing before adding drops the stale entry, so the client registers the address
            // afresh and tries to connect again.
            tc.removeTransportAddress(transportAddress);
            tc.addTransportAddress(transportAddress);
        }
        return tc;
    }

    public ESSettings getSettings() {
        return esSettings;
    }

    public void updateSettings() {
        esSettings = new ESSettings(propFileName);
    }

    public void close() {
        // The null check makes a second close a no-op.
        if (tc != null) {
            tc.close();
            tc = null;
        }
    }

    public SearchRequestBuilder prepareSearch(String... indices) {
        return getTransportClient().prepareSearch(indices);
    }

    public IndexRequestBuilder prepareIndex(String index, String type, String id) {
        return getTransportClient().prepareIndex(index, type, id);
    }

    public ActionFuture<UpdateResponse> update(UpdateRequest request) {
        return getTransportClient().update(request);
    }

}
