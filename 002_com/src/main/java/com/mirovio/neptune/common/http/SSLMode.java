package com.mirovio.neptune.common.http;

/**
 * CERT sends the client certificate of this host; any other mode trusts every server.
 */
public enum SSLMode {
    CERT,
    ACCEPT_ALL
}
