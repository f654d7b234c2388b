/*
 * Stand-in for the JBoss AS 5 naming client factory of the same name, which no registry serves in a usable form.
 * Under JBoss a plain name such as "queue/AlertCmdQueue" is a global name; under TomEE the host binds those names
 * as "java:/..." (cms's web.xml), so this factory, named by cms's jndi.properties, looks plain names up there.
 */
package org.jnp.interfaces;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

public class NamingContextFactory implements InitialContextFactory
{
    public Context getInitialContext(Hashtable<?, ?> environment) throws NamingException
    {
        return new InitialContext(true)
        {
            {
                // the environment the naming manager merged for this context, with the host's URL context factories
                myProps = new Hashtable<Object, Object>(environment);
            }

            @Override
            public Object lookup(String name) throws NamingException
            {
                return super.lookup(name.contains(":") ? name : "java:/" + name);
            }
        };
    }
}
