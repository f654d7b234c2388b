/*
 * Holds Elasticsearch connection and timing values: cluster name, transport and HTTP ports, read
 * and write timeouts in seconds, and a bulk period in seconds. The no-argument constructor sets
 * built-in defaults. The file constructor starts from those defaults and overrides them from a
 * Java properties file. A null path or a missing file keeps every default, while any failure to
 * read or parse the file raises ConfigurationException. Only the constructors assign fields, so
 * callers that need new values build a new instance.
 */
package com.ericsson.neptune.es;

import java.io.File;
import java.io.FileReader;
import java.util.Properties;

/**
 * ElasticSearch settings.
 */
public class ESSettings {

    private static final String DEFAULT_CLUSTER_NAME = "cms-es-application";

    private static final int DEFAULT_TRANSPORT_PORT = 9300;
    private static final int DEFAULT_HTTP_PORT = 9200;

    private static final int DEFAULT_READ_TIMEOUT = 15;
    private static final int DEFAULT_WRITE_TIMEOUT = 15;

    private static final int DEFAULT_BULK_PERIOD = 3;

    private String clusterName;

    private int transportPort;
    private int httpPort;

    private int readTimeoutSec;
    private int writeTimeoutSec;

    private int bulkPeriodSec;

    public ESSettings() {
        this.clusterName = DEFAULT_CLUSTER_NAME;

        this.transportPort = DEFAULT_TRANSPORT_PORT;
        this.httpPort = DEFAULT_HTTP_PORT;

        this.readTimeoutSec = DEFAULT_READ_TIMEOUT;
        this.writeTimeoutSec = DEFAULT_WRITE_TIMEOUT;

        this.bulkPeriodSec = DEFAULT_BULK_PERIOD;
    }

    public ESSettings(String propFileName) {
        // Defaults go in first, so the early returns for a null path or a missing file still leave
        // every field set.
        this();

        if (propFileName == null) {
            return;
        }

        File file = new File(propFileName);
        if (!file.exists()) {
            return;
        }

        FileReader rd = null;
        try {
            rd = new FileReader(file);
            Properties props = new Properties();
            props.load(rd);

            // Keys are read as "cluster.name", "port.transport", "port.http", "timeout.read",
            // "timeout.write" and "period.bulk", each with its matching default passed along.
            clusterName = PropsUtil.readString(props, "cluster.name", DEFAULT_CLUSTER_NAME);
            transportPort = PropsUtil.readPositiveInt(props, "port.transport", DEFAULT_TRANSPORT_PORT);
            httpPort = PropsUtil.readPositiveInt(props, "port.http", DEFAULT_HTTP_PORT);
            readTimeoutSec = PropsUtil.readPositiveInt(props, "timeout.read", DEFAULT_READ_TIMEOUT);
            writeTimeoutSec = PropsUtil.readPositiveInt(props, "timeout.write", DEFAULT_WRITE_TIMEOUT);
            bulkPeriodSec = PropsUtil.readPositiveInt(props, "period.bulk", DEFAULT_BULK_PERIOD);

        } catch (Exception ex) {
            // A single catch turns I/O and parsing failures into ConfigurationException, keeping
            // the cause and naming the file.
            throw new ConfigurationException(
                    "Could not read ElasticSearch settings from " + propFileName, ex);
        } finally {
            close(rd);
        }
    }

    public String getClusterName() {
        return clusterName;
    }

    public int getTransportPort() {
        return transportPort;
    }

    public int getHttpPort() {
        return httpPort;
    }

    public int getReadTimeoutSec() {
        return readTimeoutSec;
    }

    public int getWriteTimeoutSec() {
        return writeTimeoutSec;
    }

    public long getReadTimeoutMs() {
        // The 1000L literal makes the product a long, so the default 15 seconds gives 15000 ms and
        // large second values cannot overflow int.
        return readTimeoutSec * 1000L;
    }

    public long getWriteTimeoutMs() {
        return writeTimeoutSec * 1000L;
    }

    public int getBulkPeriodSec() {
        return bulkPeriodSec;
    }

    /**
     * Errors on close are swallowed so they never replace an exception already thrown by the
     * constructor.
     */
    private void close(FileReader rd) {
        if (rd == null) {
            return;
        }
        try {
            rd.close();
        } catch (Exception ignored) {
        }
    }
}
