/*
 * Wraps one Elasticsearch transport client for the host named cms-es, with X-Pack security and
 * TLS. The constructor reads ESSettings from the given property file for the port and cluster
 * name, and builds the client once from those values, environment credentials and fixed
 * certificate paths. The search, index and update methods pass straight to that client. It must
 * not be used after close.
 */
package com.ericsson.neptune.es;

import java.net.InetSocketAddress;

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

public class CmsTransportClient {

    private static Logger                         LOGGER               = Logger.getLogger(CmsTransportClient.class);
    private static final String                   ES_NODES_SERVICE_NAME= "cms-es";
    private String                                propFileName;
    /**
     * Volatile, so a thread calling getSettings sees the object that updateSettings last assigned.
     */
    private volatile ESSettings                   esSettings;
    private org.elasticsearch.client.transport.TransportClient tc;

    public CmsTransportClient() {
        this(null);
    }

    public CmsTransportClient(final String propFileName) {
        this.propFileName = propFileName;
        this.esSettings   = new ESSettings(propFileName);
        // InetSocketAddress looks up the host name here, at construction time.
        TransportAddress transportAddress =
            new TransportAddress(
                new InetSocketAddress(
                    ES_NODES_SERVICE_NAME,
                    esSettings.getTransportPort()));
        // Credentials come from the environment, with built-in fallbacks
        String esUserName = "elastic";
        String esUserPasswd = "<ELASTIC_PASSWORD>";
        // getOrDefault uses the fallback only when the variable is not set at all; a set but empty
        // value is passed on as it is.
        String userName = System.getenv().getOrDefault("ELASTIC_USERNAME", esUserName);
        String passwd = System.getenv().getOrDefault("ELASTIC_PASSWORD", esUserPasswd);

        // The user setting takes name and password joined by a colon, as "name:password".
        final Settings settings = Settings.builder()
            .put("cluster.name", this.esSettings.getClusterName() )
            .put("xpack.security.user", userName + ":" + passwd )
            .put("xpack.security.transport.ssl.enabled", true)
            .put("xpack.ssl.key", "/usr/share/elasticsearch/config/certs/tls.key")
            .put("xpack.ssl.certificate", "/usr/share/elasticsearch/config/certs/tls.crt")
            .put("xpack.ssl.certificate_authorities", "/usr/share/elasticsearch/config/certs/ca.crt")
            .build();
        // Only this one address is registered, so every request goes to the cms-es name.
        this.tc = new PreBuiltXPackTransportClient(settings)
            .addTransportAddress(transportAddress);
        LOGGER.debug(
            "Created TransportClient. Cluster name = '"
                + this.esSettings.getClusterName() + "'");
    }

    public org.elasticsearch.client.transport.TransportClient getTransportClient() {
        return this.tc;
    }

    public ESSettings getSettings() {
        return this.esSettings;
    }

    public void updateSettings() {
        // Only the settings object is replaced; the client built in the constructor keeps the old
        // cluster name and port.
        this.esSettings = new ESSettings(this.propFileName);
    }

    public void close() {
        if(this.tc != null) {
            this.tc.close();
            // Setting the field to null lets a second close call do nothing.
            this.tc = null;
        }
    }

    public SearchRequestBuilder prepareSearch(final String... indices) {
        // After close the field is null, so this throws a NullPointerException.
        return this.tc.prepareSearch(indices);
    }

    public IndexRequestBuilder prepareIndex(final String index, final String type, final String id) {
        return this.tc.prepareIndex(index, type, id);
    }

    public ActionFuture<UpdateResponse> update(final UpdateRequest request) {
        return this.tc.update(request);
    }
}
