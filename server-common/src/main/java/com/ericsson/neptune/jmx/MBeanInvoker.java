package com.ericsson.neptune.jmx;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.ReflectionException;

import org.jboss.mx.util.MBeanServerLocator;

/**
 * This class is a convenience class which prevents objects other than MBeans
 * from having to import and use JBoss classes for finding a JBossAS server.
 */
public class MBeanInvoker
{
    public Object invokeOperation(String objName, String name, Object[] arguments, String[] signature) throws MalformedObjectNameException, InstanceNotFoundException, ReflectionException,
            MBeanException
    {
        ObjectName mbean = new ObjectName(objName);
        MBeanServer mbs = MBeanServerLocator.locateJBoss();
        
        return (mbs == null) ? null : mbs.invoke(mbean, name, arguments, signature);
    }
    
}
