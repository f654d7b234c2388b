package com.mirovio.neptune.common.http.util;

/**
 * HTTP methods; the names are sent as they are.
 */
public enum HttpMethod {
    GET,
    POST,
    PUT,
    DELETE
}
