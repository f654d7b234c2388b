/*
 * Checks MBeanInvoker.invokeOperation against the platform MBean server. An operation of a
 * registered standard MBean is invoked by object name, operation name, arguments and parameter
 * type names, and an unregistered name is expected to throw InstanceNotFoundException.
 */
package com.ericsson.neptune.jmx;

import static org.junit.Assert.assertEquals;

import java.lang.management.ManagementFactory;

import javax.management.InstanceNotFoundException;
import javax.management.ObjectName;

import org.junit.Test;

public class MBeanInvokerTest
{
    /**
     * A standard MBean pairs the class Greeter with the interface named GreeterMBean, and both
     * must be public for the server to register it.
     */
    public interface GreeterMBean
    {
        String greet(String name);
    }

    public static class Greeter implements GreeterMBean
    {
        public String greet(String name)
        {
            return "hello " + name;
        }
    }

    @Test
    public void invokesAnOperationOfARegisteredMBean() throws Exception
    {
        ObjectName name = new ObjectName("Neptune:service=Greeter");
        ManagementFactory.getPlatformMBeanServer().registerMBean(new Greeter(), name);
        try
        {
            // The signature holds java.lang.String, the type name the server uses to match the
            // greet operation.
            assertEquals("hello cms", new MBeanInvoker().invokeOperation(name.toString(), "greet", new Object[] { "cms" }, new String[] { String.class.getName() }));
        }
        finally
        {
            // Unregistered in finally, so a failed assertion does not leave the name registered
            // for later tests.
            ManagementFactory.getPlatformMBeanServer().unregisterMBean(name);
        }
    }

    @Test(expected = InstanceNotFoundException.class)
    public void anUnknownObjectNameFails() throws Exception
    {
        new MBeanInvoker().invokeOperation("Neptune:service=Unknown", "greet", new Object[0], new String[0]);
    }
}
