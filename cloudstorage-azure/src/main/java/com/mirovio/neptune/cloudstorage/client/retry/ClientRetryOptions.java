package com.mirovio.neptune.cloudstorage.client.retry;

/**
 * Retry settings handed to a cloud storage client. A null value leaves the storage SDK's default.
 */
public class ClientRetryOptions {
    private RetryPolicy retryPolicy;
    private Integer maxRetries;
    private Long retryDelayInMs;
    private Long maxRetryDelay;

    /**
     * @param maxRetryDelay the longest delay between two tries, in milliseconds
     */
    public ClientRetryOptions(RetryPolicy retryPolicy, Integer maxRetries, Long retryDelayInMs, Long maxRetryDelay) {
        this.retryPolicy = retryPolicy;
        this.maxRetries = maxRetries;
        this.retryDelayInMs = retryDelayInMs;
        this.maxRetryDelay = maxRetryDelay;
    }

    public RetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    public Integer getMaxRetries() {
        return maxRetries;
    }

    public Long getRetryDelayInMs() {
        return retryDelayInMs;
    }

    public Long getMaxRetryDelay() {
        return maxRetryDelay;
    }
}
