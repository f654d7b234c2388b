/*
 * Enumerates error kinds; ACCESS_TOKEN_VALIDATION_FAILED is its only constant.
 */
package com.mirovio.neptune.azurevideoindexer.constant;

public enum ErrorType {
    ACCESS_TOKEN_VALIDATION_FAILED
}
