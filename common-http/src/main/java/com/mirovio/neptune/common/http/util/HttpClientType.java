package com.mirovio.neptune.common.http.util;

/**
 * CERT: client certificate for the internal host; EXTERNAL_CERT: client certificate for other
 * hosts; TRUST_ALL: no client certificate, every server trusted.
 */
public enum HttpClientType {
    TRUST_ALL,
    CERT,
    EXTERNAL_CERT
}
