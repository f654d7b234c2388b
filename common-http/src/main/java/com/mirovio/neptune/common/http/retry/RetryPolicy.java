package com.mirovio.neptune.common.http.retry;

import java.util.Collection;
import java.util.List;

/**
 * When and how often CommonHttpClient repeats a request.
 */
public interface RetryPolicy {

    /** retries after the first attempt */
    int getMaxAttempts();

    /** exceptions (and their subclasses) that are retried; empty means every exception */
    Collection<Class<?>> getRetryOnExceptions();

    /** HTTP statuses that are retried */
    List<Integer> getRetryOnHttpStatus();

    void setRetryOnHttpStatus(List<Integer> retryOnHttpStatus);

    void setCurrentAttempts(int currentAttempts);

    /** milliseconds to wait before the current attempt */
    long getCalculateRetryInterval();
}
