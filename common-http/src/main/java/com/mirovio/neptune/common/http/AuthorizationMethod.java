/*
 * Kinds of Authorization a request can carry, including none at all.
 */
package com.mirovio.neptune.common.http;

public enum AuthorizationMethod {
    NO_AUTHORIZATION,
    BASIC,
    ACCESS_TOKEN,
    BEARER
}
