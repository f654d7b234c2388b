package com.sysavio.neptune.actionItems.cache;

/**
 * A named service that is started once it is registered.
 */
public interface Service
{
    String getServiceName();

    void start();
}
