/*
 * Returns the values fixed at construction: the same wait before every retry, the given exception
 * types, and retry statuses held in a list that starts empty. Because every attempt waits the same
 * time, the attempt number is ignored.
 */
package com.mirovio.neptune.common.http.retry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * A fixed number of retries with a fixed interval.
 */
public class SimpleRetryPolicy implements RetryPolicy {

    private final int maxAttempts;
    private final long interval;
    private final List<Class<?>> retryOnExceptions;
    private List<Integer> retryOnHttpStatus = new ArrayList<>();

    public SimpleRetryPolicy(int maxAttempts, long interval, Class<?>[] retryOnExceptions) {
        this.maxAttempts = maxAttempts;
        this.interval = interval;
        // A null array becomes an empty list, which RetryPolicy defines as retrying every
        // exception. Otherwise Arrays.asList gives a fixed-size list backed by the caller's array,
        // so later writes to that array show through.
        this.retryOnExceptions = retryOnExceptions == null ? new ArrayList<>() : Arrays.asList(retryOnExceptions);
    }

    @Override
    public int getMaxAttempts() {
        return maxAttempts;
    }

    @Override
    public Collection<Class<?>> getRetryOnExceptions() {
        return retryOnExceptions;
    }

    @Override
    public List<Integer> getRetryOnHttpStatus() {
        return retryOnHttpStatus;
    }

    @Override
    public void setRetryOnHttpStatus(List<Integer> retryOnHttpStatus) {
        // The list is stored as passed, without copying, and a null replaces the empty default.
        this.retryOnHttpStatus = retryOnHttpStatus;
    }

    @Override
    public void setCurrentAttempts(int currentAttempts) {
        // the interval is the same for every attempt
    }

    @Override
    public long getCalculateRetryInterval() {
        return interval;
    }
}
