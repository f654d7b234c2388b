package com.mirovio.neptune.cloudstorage.client.retry;

/**
 * How the delay between retries grows.
 */
public enum RetryPolicy {
    EXPONENTIAL,
    FIXED
}
