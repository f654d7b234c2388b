/*
 * Stand-in for the JBoss AS 5 class of the same name, which no registry serves in a usable form.
 * Under TomEE the server's MBean server is the platform one, so that is what it locates.
 */
package org.jboss.mx.util;

import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;

public class MBeanServerLocator
{
    public static MBeanServer locateJBoss()
    {
        return ManagementFactory.getPlatformMBeanServer();
    }
}
