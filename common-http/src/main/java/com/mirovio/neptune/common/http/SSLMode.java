package com.mirovio.neptune.common.http;

/**
 * CERT (also when no mode is set) sends the client certificate of this host; ACCEPT_ALL trusts every server.
 */
public enum SSLMode {
    CERT,
    ACCEPT_ALL
}
