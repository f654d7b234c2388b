/*
 * JBoss management interface to start, stop and flush JAAS caches, for one domain or all.
 */
package com.ericsson.neptune.jaas;

import org.jboss.ejb3.annotation.Management;

@Management
public interface IJBossJAASService
{
    void start() throws Exception;
    
    void stop();
    
    void flushCache(String domainName);
    
    void flushCache();
    
    void notifyFlushCache();
}
