/*
 * Names two access token types, ACCOUNT and VIDEO, as constants.
 */
package com.mirovio.neptune.azurevideoindexer.model.token;

/**
 * AccessTokenType
 */
public enum AccessTokenType {
    ACCOUNT,
    VIDEO
}
